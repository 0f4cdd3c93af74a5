package com.valtavo.ads;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.callback.AdLoadCallback;
import com.valtavo.ads.config.AdPlaceBean;

import java.util.ArrayList;
import java.util.List;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

/**
 * Ads configs written in short form: a source is "name format unit [json fields]".
 */
public abstract class AdTestCase extends AppTestCase {

    protected final List<Object> results = new ArrayList<>();

    protected static String place(String id, String fields, String... sources) {
        List<String> list = new ArrayList<>();
        for (String source : sources) {
            // Two spaces of padding guarantee four parts when the unit and fields are left out, so
            // parts[3] is blank or the extra fields. "fb nav " yields an empty unit.
            String[] parts = (source + "  ").split(" ", 4);
            // The extra fields come after adStatus and adWeight, so they can replace those
            // defaults.
            list.add("{adSourceName:'" + parts[0] + "',adFormatType:'" + parts[1] + "',adPlaceID:'"
                    + parts[2] + "',adStatus:1,adWeight:1," + parts[3] + "}");
        }
        // parsed into maps, so a field given again replaces the default
        return JSON.parseObject("{adPlaceID:'" + id + "',adStatus:1,cacheMode:1," + fields + ",adSources:["
                + String.join(",", list) + "]}").toJSONString();
    }

    protected static AdCacheManager ads() {
        return AdCacheManager.getInstance();
    }

    protected void useConfig(String... places) {
        // The config is read from this preference, so it must be written before
        // loadConfigFromCache.
        SPUtils.getInstance().put("key_ads_config_2", "{ads:[" + String.join(",", places) + "]}");
        ads().loadConfigFromCache();
    }

    /** Loads one place with its own loader, as the show methods do; results gets each report. */
    protected void load(String placeJson) {
        new SyncAdLoader(app(), JSON.parseObject(placeJson, AdPlaceBean.class)).setCallback(callback()).start();
        // Lets queued work run, so results holds every report when load returns.
        idle(0);
    }

    protected AdLoadCallback callback() {
        return new AdLoadCallback() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onFailed(int errorCode) {
                results.add(errorCode);
            }

            @Override
            public void onLoaded(AdObject ad) {
                results.add(ad);
            }
        };
    }
}
