/*
 * Binds a two-level server list in which country rows sit above the server rows that belong to
 * them, and each kind of row has its own layout. Every bind reads the current server from
 * VpnManager, so the radio button is checked on the row that matches it. Load and ping figures are
 * coloured on three-step scales. The radio button on both row types is registered as a child click
 * target. The selection forwarders pass a choice on to the registered ServerCallback, or do
 * nothing if none is set.
 */
package net.mitezo.free.proxy.vpngerman.config;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.CountryBean;
import com.valtavo.allconnect.bean.ServerBean;

import java.util.List;

import net.mitezo.free.proxy.vpngerman.R;

public class ServerListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
   /**
    * View type ids: each id is paired with its layout in the constructor and picks the branch in
    * convert.
    */
   public static final int TYPE_COUNTRY = 0;
    public static final int TYPE_CITY = 1;            //city
    /**
     * Receiver for the selection forwarders. It stays null until setServerCallback is called, and
     * while null every selection is dropped.
     */
    private ServerCallback serverCallback;

    public ServerListAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_COUNTRY, R.layout.server_item);
        addItemType(TYPE_CITY, R.layout.server_sub_item);
    }

    /**
     * Bounds are inclusive. For example, 30 maps to color_best, 45 and 60 to color_good, and 61 to
     * color_bad.
     */
    private int calcUsageTextColor(int usage) {
        if (usage <= 30) {
            return Utils.getApp().getResources().getColor(R.color.color_best);
        } else if (usage <= 60) {
            return Utils.getApp().getResources().getColor(R.color.color_good);
        } else {
            return Utils.getApp().getResources().getColor(R.color.color_bad);
        }
    }

    /**
     * Bounds are inclusive. For example, 200 ms gives color_best, 400 ms gives color_good and 401
     * ms gives color_bad.
     */
    private int calcPingTimeTextColor(long pingTime) {
        if (pingTime <= 200) {
            return Utils.getApp().getResources().getColor(R.color.color_best);
        } else if (pingTime <= 400) {
            return Utils.getApp().getResources().getColor(R.color.color_good);
        } else {
            return Utils.getApp().getResources().getColor(R.color.color_bad);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Read again on every bind, so refreshing the rows after the current server changes moves
        // the check mark.
        ServerBean serverBean = VpnManager.getInstance().getCurrentServer();
        switch (helper.getItemViewType()) {
            case TYPE_COUNTRY:
                CountryBean country = (CountryBean) item;
                // The count is the number of server rows under this country. A country with 3
                // servers fills the title format with its name and 3.
                helper.setText(R.id.item_country_name, Utils.getApp().getString(R.string.country_item_title, country.getCountryName(), country.getSubItems().size()));
                helper.setText(R.id.item_server_load, country.getLoad() + "%");
                helper.setTextColor(R.id.item_server_load, calcUsageTextColor(country.getLoad()));

                long pingTime = country.getDelayTime();
                helper.setText(R.id.item_ping_time, pingTime + "ms");
                helper.setTextColor(R.id.item_ping_time, calcPingTimeTextColor(pingTime));
                helper.setImageBitmap(R.id.item_regionFlag, country.getCountryFlag());

                TextView countryNameTv = helper.getView(R.id.item_country_name);
                Drawable drawable;
                if (country.isExpanded()) {
                    drawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_up);
                } else {
                    drawable = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_down);
                }
                // setCompoundDrawables draws a drawable at its own bounds, so without these bounds
                // the arrow would be drawn at zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                countryNameTv.setCompoundDrawables(null, null, drawable, null);

                // A country row is checked when the current server's country name equals this
                // row's name. TextUtils.equals tolerates null names. When no server is current,
                // every country row is unchecked.
                if (serverBean != null && TextUtils.equals(serverBean.getCountryName(), country.getCountryName())) {
                    helper.setChecked(R.id.item_radio_button, true);
                } else {
                    helper.setChecked(R.id.item_radio_button, false);
                }
                break;
            case TYPE_CITY:
                ServerBean city = (ServerBean) item;
                helper.setText(R.id.item_country_name, city.getAliaName());
                helper.setText(R.id.item_server_load, city.getLoad() + "%");
                helper.setTextColor(R.id.item_server_load, calcUsageTextColor(city.getLoad()));
                helper.setText(R.id.item_ping_time, city.getDelayTime() + "ms");
                helper.setTextColor(R.id.item_ping_time, calcPingTimeTextColor(city.getDelayTime()));
                helper.setImageBitmap(R.id.item_regionFlag, city.getCountryFlag());

                // Both host and alias name must match. Two entries that share a host but differ in
                // alias are therefore not checked together.
                if (serverBean != null && TextUtils.equals(serverBean.getHost(), city.getHost())
                        && TextUtils.equals(serverBean.getAliaName(), city.getAliaName())) {
                    helper.setChecked(R.id.item_radio_button, true);
                } else {
                    helper.setChecked(R.id.item_radio_button, false);
                }
                break;
            // For an unknown view type the method returns before the click registration below, so
            // such rows get no radio click.
            default:
                return;
        }
        // Routes radio button taps on both row types to the adapter's child click listener.
        helper.addOnClickListener(R.id.item_radio_button);
    }

    public void onSelectCountry(CountryBean countryBean) {
        if (serverCallback != null) {
            serverCallback.onSelectCountry(countryBean);
        }
    }

    public void onSelectServer(ServerBean city) {
        if (serverCallback != null) {
            serverCallback.onSelectServer(city);
        }
    }

    //选择国家
    public interface ServerCallback {
        void onSelectCountry(CountryBean countryBean);

        //选择区域
        void onSelectServer(ServerBean city);
    }

    public void setServerCallback(ServerCallback serverCallback) {
        this.serverCallback = serverCallback;
    }
}
