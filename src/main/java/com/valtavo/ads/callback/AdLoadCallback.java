/*
 * Reports a load's start, its failure with a code, or the loaded ad.
 */
package com.valtavo.ads.callback;

import com.valtavo.ads.bean.AdObject;

public interface AdLoadCallback {

    void onStart();

    void onFailed(int errCode);

    void onLoaded(AdObject adObj);
}
