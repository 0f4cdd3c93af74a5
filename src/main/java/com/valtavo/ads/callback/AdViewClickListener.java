/*
 * Marks click listeners for ad views and adds no methods of its own.
 */
package com.valtavo.ads.callback;

import android.view.View;

public interface AdViewClickListener extends View.OnClickListener {
}
