package android.support.v4.app;

/**
 * Stand-in for the Android support library's FragmentManager: opens transactions on the
 * framework's fragment manager.
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
