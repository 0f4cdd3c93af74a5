package android.support.v4.app;

/**
 * Stand-in for the Android support library's FragmentTransaction: a framework transaction of the
 * support fragments' carriers. The animations are view animations; the enter one plays on each
 * fragment's view as it appears.
 */
public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;
    private int enterAnim;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Applies to the fragments added or replaced after this call.
     */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        enterAnim = enter;
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        // Pop and exit animations are ignored in this stub; the library plays all four.
        return setCustomAnimations(enter, exit);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, Fragment.Carrier.of(fragment, enterAnim));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, Fragment.Carrier.of(fragment, enterAnim));
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
