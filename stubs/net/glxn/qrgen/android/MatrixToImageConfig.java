package net.glxn.qrgen.a;

import android.graphics.Bitmap;

/**
 * Stand-in for QRGen's obfuscated Android bitmap options: black on white, ARGB_8888.
 */
public class a_2 {

    /**
     * The colour of set modules.
     */
    public int a() {
        return 0xFF000000;
    }

    /**
     * The colour of unset modules.
     */
    public int b() {
        return 0xFFFFFFFF;
    }

    public Bitmap.Config c() {
        return Bitmap.Config.ARGB_8888;
    }
}
