/*
 * Checks that the guide can show only until it has been shown once, and that its start button
 * finishes it and opens the package's ".MAIN" screen.
 */
package com.valtavo.base.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valtavo.base.R;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideActivityTest extends AppTestCase {

    @Test
    public void guideShowsOnceAndItsButtonOpensTheMainScreen() {
        // canShowGuide() turns false as soon as the guide activity has been set up.
        assertTrue(GuideActivity.canShowGuide());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertFalse(GuideActivity.canShowGuide());

        guide.findViewById(R.id.btnGuideStart).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(app().getPackageName() + ".MAIN", shadowOf(guide).getNextStartedActivity().getAction());
    }
}
