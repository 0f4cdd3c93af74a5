/*
 * Called when an ad is clicked; no details are passed.
 */
package com.valtavo.ads.callback;

public interface AdClickListener {
    void onAdClicked();
}
