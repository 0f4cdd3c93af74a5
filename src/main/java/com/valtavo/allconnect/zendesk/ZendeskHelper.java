package com.valtavo.allconnect.zendesk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.AppUtils;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.utils.ClientIdProvider;

/**
 * Support contact by e-mail: a feedback ticket, or a report that carries logs.
 */
public class ZendeskHelper {

    /**
     * Opens a feedback mail to the support address with the app version and the client id
     * (the id the tester list names).
     */
    public static void openTicket(Activity activity) {
        // The body starts with two blank lines, so the version and client id sit below whatever
        // the user types.
        String body = "\n\n--\nversion: " + AppUtils.getAppVersionCode()
                + "\nclient id: " + ClientIdProvider.getClientId();
        sendMail(activity, activity.getString(R.string.feedback_mail_subject), body);
    }

    /**
     * Lets the user pick a mail app for a mail to the support address.
     */
    static void sendMail(Activity activity, String subject, String body) {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser is titled with the mail subject.
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
