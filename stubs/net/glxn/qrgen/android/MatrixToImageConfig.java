package net.glxn.qrgen.android;

import android.graphics.Bitmap;

/**
 * Stand-in for QRGen's Android bitmap options: black on white, ARGB_8888.
 */
public class MatrixToImageConfig {

    /**
     * The colour of set modules.
     */
    public int getPixelOnColor() {
        // Fixed here, while QRGen takes both colours in the constructor.
        return 0xFF000000;
    }

    /**
     * The colour of unset modules.
     */
    public int getPixelOffColor() {
        return 0xFFFFFFFF;
    }

    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }
}
