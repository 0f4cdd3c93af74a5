package net.mitezo.free.proxy.vpngerman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.github.shadowsocks.bg.SSVpnService;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.logic.VpnStateService;

/**
 * Plays the system's part for the app under Robolectric: creates the services the app starts and
 * delivers their intents, answers binds with the created services' binders, and lets the main
 * looper's time pass. The app's singletons are dropped after each test, so the next test's App
 * starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private final Map<Class<?>, Service> services = new HashMap<>();
    private int startId;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the services that the screens and AllStateService bind, engines first, and answers
     * their binds.
     */
    protected void bindSystemServices() {
        service(VpnStateService.class);
        service(SSVpnService.class);
        service(AllStateService.class);
        service(LoadDataService.class);
    }

    /**
     * The one instance of a service class, created on first use, with its binder answering binds.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Service> T service(Class<T> serviceClass) {
        Service service = services.get(serviceClass);
        if (service == null) {
            service = Robolectric.buildService(serviceClass).create().get();
            services.put(serviceClass, service);
            Intent intent = new Intent(app(), serviceClass);
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    intent.getComponent(), service.onBind(intent));
        }
        return (T) service;
    }

    /**
     * Delivers every intent started so far, and those the deliveries start, to its service.
     */
    protected void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(serviceClass).onStartCommand(intent, 0, ++startId);
        }
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void dropSingletons() throws ReflectiveOperationException {
        setStatic(VpnManager.class, "instance");
        setStatic(AdCacheManager.class, "instance");
        setStatic(EventBus.class, "defaultInstance");
    }

    private static void setStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
