package net.mitezo.free.proxy.vpngerman;

import static org.junit.Assert.assertTrue;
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

import com.lzy.okgo.OkGo;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.logic.VpnStateService;

/**
 * Plays the system's part for the app under Robolectric: creates the services the app starts and
 * delivers their intents, answers binds with the created services' binders, and lets the main
 * looper's time pass; stands the network in with servers on this machine. The app's singletons
 * are dropped after each test, so the next test's App starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * One instance per service class, filled by service() and destroyed in endTest, so a test's
     * screens and engines all share the same service objects.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * The intents delivered to services, in order.
     */
    protected final List<Intent> delivered = new ArrayList<>();
    /**
     * Local servers and sockets of the current test, closed first in endTest.
     */
    private final List<Closeable> opened = new ArrayList<>();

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
            // create() runs onCreate before the binder is taken, so onBind sees a created service.
            service = Robolectric.buildService(serviceClass).create().get();
            services.put(serviceClass, service);
            Intent intent = new Intent(app(), serviceClass);
            // Registers the binder for this explicit component, so the app's bindService calls for
            // this class are answered with it.
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    intent.getComponent(), service.onBind(intent));
        }
        return (T) service;
    }

    /**
     * Delivers every intent started so far, and those the deliveries start, to its service.
     * Robolectric lists binds among the starts; those are left out.
     */
    protected void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // A started intent must name its component; the service is created on its first start
            // if nothing has bound it yet.
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            // A start with neither action nor extras, to a service whose onBind gives a binder, is
            // taken as a bind and not delivered.
            if (intent.getAction() != null || intent.getExtras() != null || service.onBind(intent) == null) {
                delivered.add(intent);
                // The start id is the 1-based count of deliveries so far in the test, so every
                // delivery gets a distinct id.
                service.onStartCommand(intent, 0, delivered.size());
            }
        }
    }

    /**
     * Runs started services and the main looper until done holds, for at most a few seconds of
     * real time, as the engines answer from their own threads.
     */
    protected void until(BooleanSupplier done) throws Exception {
        // 200 rounds of 20 ms looper time and 10 ms real sleep give about 2 s of real time and 4 s
        // of looper time. The sleep lets the engines' threads post their answers.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            runStartedServices();
            idle(20);
            Thread.sleep(10);
        }
        // Fails the test if done is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    protected void idle(long millis) {
        // Runs the main looper's tasks that fall due within millis; idle(0) runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Until a test asks for a local server, every request of the app fails here, so none leaves
     * this machine.
     */
    @Before
    public void keepRequestsOnThisMachine() {
        // The interceptor throws before any connection is made; localHttpServer replaces this
        // client.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("no network in tests: " + chain.request().url());
        }).build());
    }

    /**
     * A local HTTP server that every request of the app reaches: OkGo's client sends each request,
     * whatever its URL, to this server with the URL's path and query.
     */
    protected MockWebServer localHttpServer() throws IOException {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        opened.add(server);
        // The scheme is forced to http, so https URLs reach the plain server too; only host, port
        // and scheme change.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http")
                        .host(server.getHostName()).port(server.getPort()).build()).build())).build());
        return server;
    }

    /**
     * A TCP port on 127.0.0.1 that accepts connections until the test ends.
     */
    protected int openPort() throws IOException {
        // Bound to the loopback address only, with a backlog of 50.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        opened.add(socket);
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    // Each connection is accepted and closed at once. Closing the socket in
                    // endTest makes accept throw, which ends this loop.
                    socket.accept().close();
                }
            } catch (IOException closed) {
                // the test has ended
            }
        });
        // A daemon thread, so an acceptor still waiting never keeps the test JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
        return socket.getLocalPort();
    }

    @After
    public void endTest() throws IOException, ReflectiveOperationException {
        // Servers and sockets close before the services end, which also ends the acceptor threads.
        for (Closeable closeable : opened) {
            closeable.close();
        }
        // The system ends the services, so they leave no listeners behind for the next test.
        for (Service service : services.values()) {
            // The services sit in a HashMap, so they end in no set order.
            service.onDestroy();
        }
        // Nulls the singleton fields, so the next getInstance builds fresh ones. If a field is
        // renamed, getDeclaredField throws and the teardown fails.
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
