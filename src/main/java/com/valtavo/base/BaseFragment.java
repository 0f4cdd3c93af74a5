package com.valtavo.base;

import android.support.v4.app.Fragment;

/**
 * isResumed is true between onResume and onPause.
 */
public class BaseFragment extends Fragment {
    /**
     * Starts false, so it stays false until the first onResume.
     */
    protected boolean isResumed;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }
}
