/*
 * Application startup: registers a local certificate keystore provider when the class loads, then
 * onCreate sets up crash reporting, the utility context and a logger that suppresses all output.
 * It imports a certificate once, gated by a stored flag, builds an HTTP client with 10-second
 * timeouts and one retry, turns analytics tracking off, and loads built-in VPN servers and the ad
 * SDK from bundled config.
 */
package net.mitezo.free.proxy.vpngerman.app;

import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.base.BaseApplication;
import com.valtavo.base.config.ConfigReader;

import io.fabric.sdk.android.Fabric;

import java.security.Security;
import java.util.concurrent.TimeUnit;

import net.mitezo.free.proxy.vpngerman.R;

import okhttp3.OkHttpClient;

import org.strongswan.android.security.CertificateUtils;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class App extends BaseApplication {

    public static final String HAS_IMPORT_CER = "has_import_cer";

    static {
        // The static block runs when the class loads, before onCreate, so the provider is
        // registered before the certificate import below.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Utils.init(this);
        // Installs an adapter whose isLoggable() always returns false.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        // The flag defaults to false and is stored only after the import returns, so the import
        // repeats on later launches until it completes once.
        if (!SPUtils.getInstance().getBoolean(HAS_IMPORT_CER, false)) {
            CertificateUtils.importMyCertificate(this);
            SPUtils.getInstance().put(HAS_IMPORT_CER, true);
        }


        //初始化网络请求
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
            OkGo.getInstance().init(this)
                    .setRetryCount(1)
                    .setOkHttpClient(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AnalyticsTracker.enabled = false;

        VpnManager.getInstance().loadBuiltInServers(false, ConfigReader.readConfig("server"));
        // 初始化广告 SDK
        AdCacheManager.getInstance().init(false, ConfigReader.readConfig("audience_init.json"),
                1,
                ContextCompat.getColor(this, R.color.colorWhite));
    }
}
