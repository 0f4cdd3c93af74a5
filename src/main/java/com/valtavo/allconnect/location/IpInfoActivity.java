/*
 * Looks up geolocation data for an IP address from the ipinfo.io JSON service and shows it beside
 * an embedded Google Maps page. initViews reads the optional server IP and ad layout type from the
 * launching intent and binds the views. It then loads an uncentered map and calls refresh and
 * showNativeAd. refresh fetches the JSON with OkGo and parses it into ipBean with fastjson.
 * updateViews then fills the text fields and recenters the map on the bean's loc. ipBean is the
 * shared state: updateViews and startGoogleMap do nothing until a fetch has parsed. The toolbar
 * refresh item repeats the lookup.
 */
package com.valtavo.allconnect.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.fragment.SmallNativeAdFragment;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.bean.IPBean;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.utils.CountryUtils;

public class IpInfoActivity extends BaseActivity {
    /**
     * Neither startActivity helper puts this extra, so launches through them look up the device's
     * own public address.
     */
    public static final String KEY_SERVER_IP = "key_server_ip";

    public static final String IP_INFO_DEFAULT_URL = "http://ipinfo.io/json";
    public static final String IP_INFO_URL = "http://ipinfo.io/%s/json";

    /**
     * The %s receives the loc string, a latitude,longitude pair. For example, loc 48.85,2.35 gives
     * center=48.85,2.35&zoom=12.
     */
    public static final String GOOGLE_MAP_URL = "https://www.google.com/maps/@?api=1&map_action=map&center=%s&zoom=12";
    public static final String GOOGLE_MAP_PKG = "com.google.android.apps.maps";

    /**
     * This is the uncentered map that shows until a lookup succeeds.
     */
    public static final String MAP_DEFAULT_URL = "https://www.google.com/maps/@?api=1&map_action=map";

    private WebView webView;
    private IPBean ipBean;
    private String ip;
    private ImageView ivCountryFlag;
    private TextView tvIP;
    private TextView tvCity;
    private TextView tvRegion;
    private TextView tvCountry;
    private TextView tvPostal;
    private TextView tvLat;
    private TextView tvLng;

    public IpInfoActivity() {
        super(R.layout.activity_ip_info);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, IpInfoActivity.class);
        context.startActivity(intent);

    }

    public static final String AD_LAYOUT_TYPE = "ad_layout_type";
    private FrameLayout adContainer;
    private int adLayoutType;
    private View maskView;
    /**
     * Only the ad layout type is passed; initViews reads it back with the card layout as the
     * default.
     */
    public static void startActivity(Context context, int layoutType) {
        Intent intent = new Intent(context, IpInfoActivity.class);
        intent.putExtra(AD_LAYOUT_TYPE, layoutType);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        ip = getIntent().getStringExtra(KEY_SERVER_IP);
        // Defaults to the card layout when the launching intent did not set it.
        adLayoutType = getIntent().getIntExtra(AD_LAYOUT_TYPE, SmallNativeAdFragment.LAYOUT_TYPE_CARD);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        ivCountryFlag = (ImageView) findViewById(R.id.ivCountryFlag);
        tvIP = (TextView) findViewById(R.id.tvIP);
        tvLat = (TextView) findViewById(R.id.tvLat);
        tvLng = (TextView) findViewById(R.id.tvLng);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        tvCountry = (TextView) findViewById(R.id.tvCountry);
        tvPostal = (TextView) findViewById(R.id.tvPostal);
        adContainer = (FrameLayout) findViewById(R.id.adContainer);
        maskView = findViewById(R.id.maskView);
        // Tapping the map overlay opens the location in the Google Maps app
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleMap();
            }
        });
        // Without the Maps app the overlay is hidden, because startGoogleMap aims its intent at
        // that package only.
        if (!AppUtils.isAppInstalled(GOOGLE_MAP_PKG)) {
            maskView.setVisibility(View.GONE);
        }

        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


                // This defers to the default handling, so pages keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("tavo", "progress = " + newProgress);

            }
        });
        // The uncentered map is loaded first; updateViews replaces it with a centered URL once
        // data arrives.
        webView.loadUrl(MAP_DEFAULT_URL);
       refresh();
        showNativeAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_server_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item reports as handled, but only refresh triggers any work.
        if (item.getItemId() == R.id.refresh) {
            refresh();
        }

        return true;
    }

    private void refresh() {
        // A null or empty ip falls back to the caller's own address.
        String url = (!TextUtils.isEmpty(ip)) ? String.format(IP_INFO_URL,ip):IP_INFO_DEFAULT_URL;

        // onStart and onFinish bracket the request with the progress dialog. There is no error
        // override here, so the views change only in onSuccess.
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The try also covers updateViews. An exception while filling the views is printed
                // and stops the remaining updates. ipBean is replaced only when parsing succeeds.
                try {
                    ipBean = JSON.parseObject(response.body(), IPBean.class);
                    updateViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateViews() {
        if (ipBean != null) {
            // For loc 48.85,2.35 this gives a map URL ending center=48.85,2.35&zoom=12.
            String url = String.format(GOOGLE_MAP_URL,ipBean.getLoc());
            Logger.d("url = " + url);
            webView.loadUrl(String.format(url, ipBean.getLoc()));
            tvIP.setText(ipBean.getIp());
            // The country field from ipinfo goes to CountryUtils twice, once for the flag bitmap
            // and once for the display name.
            Bitmap bitmap = CountryUtils.getCountryFlag(ipBean.getCountry());
            String countryName = CountryUtils.getCountryName(ipBean.getCountry());
            ivCountryFlag.setImageBitmap(bitmap);
            tvCountry.setText(countryName);
            tvPostal.setText(ipBean.getPostal());
            tvCity.setText(ipBean.getCity());
            tvRegion.setText(ipBean.getRegion());
            // loc is split at the comma, with index 0 as latitude and 1 as longitude, so
            // 48.85,2.35 shows 48.85 and 2.35. A loc with no comma throws here, and the catch in
            // onSuccess absorbs it after the earlier fields are already set.
            String[] locs = ipBean.getLoc().split(",");
            tvLat.setText(locs[0]);
            tvLng.setText(locs[1]);

        }
    }

    private void startGoogleMap() {
        // Before a lookup has parsed, a tap on the overlay does nothing.
        if (ipBean != null) {
            Uri gmmIntentUri = Uri.parse(String.format(GOOGLE_MAP_URL,ipBean.getLoc()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage(GOOGLE_MAP_PKG);
            // If nothing in the Maps package resolves the intent, the tap does nothing instead of
            // throwing.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        }
    }

    private void showNativeAd() {
        try {
            // With ads disabled, the container keeps whatever visibility the layout gives it.
            if (!AdCacheManager.isAdShowEnabled()) {
                return;
            }

            adContainer.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment gets the cached ad theme and the layout type read from the intent.
            SmallNativeAdFragment fragment = SmallNativeAdFragment
                    .newInstance(AdCacheManager.getInstance().getAdTheme(),adLayoutType);

            transaction.setCustomAnimations(R.anim.fab_slide_in_from_right_acc_dec,
                    R.anim.fab_slide_out_to_left_acc_dec);
            transaction.replace(R.id.adContainer, fragment);
            // This commit goes through even if the activity state was already saved. Any exception
            // in this method is only printed.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
