/*
 * Shows the family apps from AdCacheManager's FamilyAdsConfig, with this app left out. The first
 * remaining entry fills a header block, and the rest fill a horizontal RecyclerView. Tapping the
 * header or an item launches that app if it is installed, or else opens its store page through
 * InstallTimeStore. initViews closes the screen when the config is missing, the list is empty, or
 * only this app is listed. onResume rebinds the list rows.
 */
package com.valtavo.ads.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.squareup.picasso.Picasso;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.R;
import com.valtavo.ads.adapter.FamilyAdapter;
import com.valtavo.ads.bean.ContentAdsBean;
import com.valtavo.ads.bean.FamilyAdsConfig;
import com.valtavo.ads.helper.InstallTimeStore;
import com.valtavo.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FamilyProductActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the entries after the primary one; the adapter gets this same list, so indexes match.
     */
    private List<ContentAdsBean> familyList = new ArrayList<>();
    private RecyclerView recyclerView;
    private FamilyAdapter familyAdapter;
    private ContentAdsBean primaryProduct;

    /**
     * The layout resource is handed to BaseActivity.
     */
    public FamilyProductActivity() {
        super(R.layout.activity_product_family);
    }

    /**
     * remove self from list
     */
    private void removeSelf(List<ContentAdsBean> list) {
        // Removes entries through the iterator so the passed list is changed in place. Null
        // entries are kept, and any entry with this app's package name is dropped.
        Iterator<ContentAdsBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ContentAdsBean next = iterator.next();
            if (next != null && TextUtils.equals(Utils.getApp().getPackageName(), next.getPackageName())) {
                iterator.remove();
            }
        }
    }

    private void setPrimaryProductInfo() {
        // This runs only after initViews has checked the list, but it still guards against a null
        // primary.
        if (primaryProduct == null) {
            return;
        }
        ImageView primaryIcon = findViewById(R.id.iv_primary_icon);
        Picasso.with(this).load(primaryProduct.getIcon()).into(primaryIcon);

        TextView primaryTitle = findViewById(R.id.tv_primary_title);
        primaryTitle.setText(primaryProduct.getTitle());

        TextView primaryDesc = findViewById(R.id.tv_primary_desc);
        primaryDesc.setText(primaryProduct.getDesc());

        TextView primaryCallToAction = findViewById(R.id.primary_call_to_action);
        // The button label shows the install state at the moment this runs.
        boolean appInstalled = AppUtils.isAppInstalled(primaryProduct.getPackageName());
        primaryCallToAction.setText(appInstalled ? R.string.call_to_action_text_use : R.string.call_to_action_text);

        // These six views share onClick, which handles them all alike.
        primaryIcon.setOnClickListener(this);
        primaryTitle.setOnClickListener(this);
        primaryDesc.setOnClickListener(this);
        primaryCallToAction.setOnClickListener(this);

        findViewById(R.id.app_install_info_layout).setOnClickListener(this);
        findViewById(R.id.iv_primary_image).setOnClickListener(this);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FamilyProductActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each early finish() is followed by a return, so no views are set up.
        FamilyAdsConfig familyAdsConfig = AdCacheManager.getInstance().getFamilyAdsConfig();
        if (familyAdsConfig == null) {
            finish();
            return;
        }

        List<ContentAdsBean> tempFamilyList = familyAdsConfig.getFamilyList();

        if (tempFamilyList == null || tempFamilyList.isEmpty()) {
            finish();
            return;
        }

        removeSelf(tempFamilyList);
        // the list may hold only this app
        if (tempFamilyList.isEmpty()) {
            finish();
            return;
        }
        // After removal, index 0 is the primary product, which is shown in the header rather than
        // in the list.
        primaryProduct = tempFamilyList.get(0);
        setPrimaryProductInfo();

        try {
            // With a single entry, subList(1, 1) is empty and the list stays empty.
            familyList.addAll(tempFamilyList.subList(1, tempFamilyList.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        familyAdapter = new FamilyAdapter(familyList);
        familyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // The position is read from familyList, the same list the adapter shows.
                    ContentAdsBean contentAdsBean = familyList.get(position);
                    boolean appInstalled = AppUtils.isAppInstalled(contentAdsBean.getPackageName());
                    if (appInstalled) {
                        AppUtils.launchApp(contentAdsBean.getPackageName());
                    } else {
                        // Rows open the store with the application context, while the header uses
                        // this activity.
                        InstallTimeStore.openInStore(Utils.getApp(), contentAdsBean.getPackageName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(familyAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.primary_call_to_action || id == R.id.app_install_info_layout || id == R.id.iv_primary_icon
                || id == R.id.tv_primary_desc || id == R.id.tv_primary_title || id == R.id.iv_primary_image) {
            // primaryProduct is non-null here, because these listeners are set only after the null
            // check in setPrimaryProductInfo.
            boolean appInstalled = AppUtils.isAppInstalled(primaryProduct.getPackageName());
            if (appInstalled) {
                AppUtils.launchApp(primaryProduct.getPackageName());
            } else {
                InstallTimeStore.openInStore(FamilyProductActivity.this, primaryProduct.getPackageName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null when initViews finished early.
        if (familyAdapter != null) {
            familyAdapter.notifyDataSetChanged();
        }
    }
}
