/*
 * Shows RoundDialog, SingleRoundDialog and SelectServerPingTimeoutDialog on a bare Activity and
 * checks the texts they display and the order of their callbacks. listen() records each callback
 * in events, together with whether the dialog was still showing at that moment. This shows that OK
 * and cancel buttons close the dialog before the button listener runs, and that a cancel listener
 * follows after the looper runs. Once the activity is finishing, showDialog no longer displays
 * anything and cancel() has no effect, but the OK button still closes.
 */
package com.valtavo.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valtavo.allconnect.dialog.SelectServerPingTimeoutDialog;
import com.valtavo.base.R;

import java.util.ArrayList;
import java.util.List;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DialogsTest extends AppTestCase {

    /**
     * Callback records in the order they ran; tests compare their toString().
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void okDismissesAndCancelOrOutsideCancelsBeforeTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonBaseSafeDialog round = listen(RoundDialog.showDialog(activity, R.string.title_faq, R.string.app_name));
        CommonBaseSafeDialog single = listen(SingleRoundDialog.showDialog(activity, R.string.title_privacy));
        assertEquals(app().getString(R.string.title_faq), text(round, R.id.tv_dialog_title));
        assertEquals(app().getString(R.string.app_name), text(round, R.id.tv_dialog_sub_title));
        assertEquals(app().getString(R.string.title_privacy), text(single, R.id.tv_dialog_title));

        round.findViewById(R.id.action_ok_btn).performClick();
        // Clicking the single dialog's root view acts as a touch outside: it reports a cancel
        // click and then cancels.
        single.findViewById(R.id.dialog_root_view).performClick();
        // Dialog delivers its cancel listener through a posted message, so "cancelled" appears
        // only once the main looper runs.
        idle(0);
        assertEquals("[ok shown=false, cancel shown=false, cancelled]", events.toString());

        events.clear();
        // The four-argument overload with string texts; its cancel button reports onCancelClick
        // and then the cancel listener.
        listen(RoundDialog.showDialog(activity, "a", "b", true)).findViewById(R.id.action_cancel_btn).performClick();
        idle(0);
        assertEquals("[cancel shown=false, cancelled]", events.toString());
    }

    @Test
    public void nothingShowsOrCancelsOnceTheActivityIsFinishingButADismissCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog shown = SingleRoundDialog.showDialog(activity, R.string.title_faq);
        activity.finish();

        assertFalse(RoundDialog.showDialog(activity, "a", "b").isShowing());
        // The activity is finishing, so cancel() leaves the dialog up; only the OK button closes
        // it.
        shown.cancel();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.action_ok_btn).performClick();
        assertFalse(shown.isShowing());
    }

    @Test
    public void pingTimeoutDialogShowsServerOrCountryTextsAndReportsEachButtonOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog server = listen(new SelectServerPingTimeoutDialog(activity, SelectServerPingTimeoutDialog.TYPE_SERVER));
        Dialog country = listen(new SelectServerPingTimeoutDialog(activity, SelectServerPingTimeoutDialog.TYPE_COUNTRY));
        server.show();
        country.show();

        assertEquals(app().getString(R.string.selected_server_ping_timeout_title), text(server, R.id.tv_dialog_title));
        assertEquals(app().getString(R.string.selected_server_ping_timeout_tips), text(server, R.id.tv_dialog_sub_title));
        assertEquals(app().getString(R.string.selected_country_ping_timeout_title), text(country, R.id.tv_dialog_title));
        assertEquals(app().getString(R.string.selected_country_ping_timeout_tips), text(country, R.id.tv_dialog_sub_title));

        // One button per dialog. These dialogs report the button once, with no cancel listener
        // call after the cancel button.
        server.findViewById(R.id.action_ok_btn).performClick();
        country.findViewById(R.id.action_cancel_btn).performClick();
        idle(0);
        assertEquals("[ok shown=false, cancel shown=false]", events.toString());
    }

    /**
     * Records each button callback with isShowing() read at the time of the callback, and a cancel
     * as "cancelled".
     */
    private CommonBaseSafeDialog listen(final CommonBaseSafeDialog dialog) {
        dialog.setOnCancelListener(d -> events.add("cancelled"));
        dialog.setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOkClick() {
                events.add("ok shown=" + dialog.isShowing());
            }

            @Override
            public void onCancelClick() {
                events.add("cancel shown=" + dialog.isShowing());
            }
        });
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
