/*
 * Checks that ExitingActivity shows the app icon and name, ignores Back, and finishes 1200 ms
 * after its start.
 */
package com.valtavo.base.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.base.R;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExitingActivityTest extends AppTestCase {

    @Test
    public void showsTheAppIgnoresBackAndClosesAfterTheDelay() {
        // The start lies somewhere in [before, after]. Idling to before + 1199 stays under 1200 ms
        // after any start in that range, while after + 1200 is at or past 1200 ms after every one.
        long before = SystemClock.uptimeMillis();
        ExitingActivity activity = Robolectric.buildActivity(ExitingActivity.class).setup().get();
        long after = SystemClock.uptimeMillis();
        assertNotNull(((ImageView) activity.findViewById(R.id.ivIcon)).getDrawable());
        assertEquals(app().getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        activity.onBackPressed();
        idle(before + 1199 - after);
        assertFalse(activity.isFinishing());
        idle(after + 1200 - SystemClock.uptimeMillis());
        assertTrue(activity.isFinishing());
    }
}
