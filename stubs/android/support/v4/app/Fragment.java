package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * Stand-in for the Android support library's Fragment. The framework's fragment manager runs a
 * {@link Carrier} for it, and the carrier hands each lifecycle callback on.
 */
public class Fragment {

    private Bundle arguments;
    private Carrier carrier;

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /**
     * Null until the fragment is added and after it is detached.
     */
    public final FragmentActivity getActivity() {
        return carrier == null ? null : (FragmentActivity) carrier.getActivity();
    }

    public Context getContext() {
        return carrier == null ? null : carrier.getContext();
    }

    public final boolean isAdded() {
        return carrier != null && carrier.isAdded();
    }

    /**
     * Throws IllegalStateException when the fragment is not attached, as the library does.
     */
    public final String getString(int resId, Object... formatArgs) {
        if (carrier == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return carrier.getString(resId, formatArgs);
    }

    /**
     * These lifecycle methods are empty, so an override that skips super goes unnoticed here,
     * while the support library throws SuperNotCalledException.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Started through the carrier, so the result comes back to this fragment.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // With no carrier this throws NullPointerException, unlike the support library, which
        // throws IllegalStateException for a fragment not attached to an activity.
        carrier.startActivityForResult(intent, requestCode);
    }

    /**
     * The framework fragment that carries one support fragment. The framework recreates it with
     * the no-arg constructor; it then makes its support fragment again from the class name and
     * arguments kept in its own arguments.
     */
    public static class Carrier extends android.app.Fragment {

        private static final String KEY_CLASS = "support_fragment_class";
        private static final String KEY_ARGS = "support_fragment_args";

        private Fragment fragment;
        private int enterAnim;

        public Carrier() {
        }

        static Carrier of(Fragment fragment, int enterAnim) {
            Carrier carrier = new Carrier();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_CLASS, fragment.getClass().getName());
            bundle.putBundle(KEY_ARGS, fragment.arguments);
            carrier.setArguments(bundle);
            carrier.fragment = fragment;
            carrier.enterAnim = enterAnim;
            fragment.carrier = carrier;
            return carrier;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(getArguments().getString(KEY_CLASS))
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Unable to recreate fragment", e);
                }
                fragment.arguments = getArguments().getBundle(KEY_ARGS);
                fragment.carrier = this;
            }
            fragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = fragment.onCreateView(inflater, container, savedInstanceState);
            if (view != null && enterAnim != 0) {
                view.startAnimation(AnimationUtils.loadAnimation(getContext(), enterAnim));
                enterAnim = 0;
            }
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment.onPause();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            fragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            fragment.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
