package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Android support library's AppCompatDialog: the framework's Dialog.
 */
public class AppCompatDialog extends Dialog {

    public AppCompatDialog(Context context) {
        super(context);
    }

    public AppCompatDialog(Context context, int theme) {
        super(context, theme);
    }
}
