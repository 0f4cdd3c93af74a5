/*
 * Binds each ContentAdsBean into an item_product_layout row for a BaseQuickAdapter list: the title
 * as text, the icon loaded by Picasso from the bean's icon value, and a call-to-action label that
 * changes when the bean's package is already installed. Six child views are registered for
 * item-child clicks, so what a tap does is decided by the list's child-click listener.
 */
package com.valtavo.ads.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.valtavo.ads.R;
import com.valtavo.ads.bean.ContentAdsBean;

import java.util.List;

public class FamilyAdapter extends BaseQuickAdapter<ContentAdsBean, BaseViewHolder> {

    public FamilyAdapter(List<ContentAdsBean> data) {
        super(R.layout.item_product_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentAdsBean item) {
        // Any exception while binding is printed and swallowed, so one bad item leaves a partly
        // filled row rather than breaking the whole list.
        try {
            helper.setText(R.id.tv_app_name, item.getTitle());
            ImageView imgIcon = helper.getView(R.id.iv_app_icon);
            Picasso.with(Utils.getApp())
                    .load(item.getIcon())
                    .into(imgIcon);

            // An installed package shows the call_to_action_text_use string; otherwise the plain
            // call_to_action_text string is shown.
            if (AppUtils.isAppInstalled(item.getPackageName())) {
                helper.setText(R.id.call_to_action, R.string.call_to_action_text_use);
            } else {
                helper.setText(R.id.call_to_action, R.string.call_to_action_text);
            }

            helper.addOnClickListener(R.id.tv_app_name);
            helper.addOnClickListener(R.id.iv_app_icon);
            helper.addOnClickListener(R.id.call_to_action);
            helper.addOnClickListener(R.id.tv_free_marker);
            helper.addOnClickListener(R.id.stars_layout);
            helper.addOnClickListener(R.id.tv_store_marker);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
