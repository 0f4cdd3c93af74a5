/*
 * A round, coloured status view for the connect button: one centred white label sits on an oval
 * GradientDrawable. Each public setter hands setLook a string and colour resource pair for one
 * connection look. Looks don't stack, so whichever setter ran last decides both the text and the
 * colour, and a new view starts on the default look.
 */
package net.mitezo.free.proxy.vpngerman.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.mitezo.free.proxy.vpngerman.R;

/**
 * Round status face of the connect button: each look of the connection shows its own text on its
 * own background colour. Taps are handled by the fragment, not here.
 */
public class ConnectButton extends FrameLayout {

    private final TextView label;
    /**
     * Kept as a field so setLook can recolour the same oval in place instead of building a new
     * drawable for each look.
     */
    private final GradientDrawable background = new GradientDrawable();

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        setBackground(background);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Without this call the label would be empty and the oval uncoloured until the owner
        // picked a look.
        setDefault();
    }

    /**
     * Text and background always change together here, so the two never show different looks.
     */
    private void setLook(int textRes, int colorRes) {
        label.setText(textRes);
        background.setColor(getContext().getColor(colorRes));
    }

    public void setDefault() {
        setLook(R.string.connect_button_default, R.color.connect_button_default_bg);
    }

    public void setDisable() {
        setLook(R.string.connect_button_disable, R.color.connect_button_disable_bg);
    }

    public void setConnecting() {
        setLook(R.string.connect_button_connecting, R.color.connect_button_connecting_bg);
    }

    public void setConnected() {
        setLook(R.string.connect_button_connected, R.color.connect_button_connected_bg);
    }

    public void setDisconnecting() {
        setLook(R.string.connect_button_disconnecting, R.color.connect_button_disconnecting_bg);
    }

    public void setTesting() {
        setLook(R.string.connect_button_testing, R.color.connect_button_testing_bg);
    }

    public void setSelecting() {
        setLook(R.string.connect_button_selecting, R.color.connect_button_selecting_bg);
    }

    public void setLoading() {
        setLook(R.string.connect_button_loading, R.color.connect_button_loading_bg);
    }
}
