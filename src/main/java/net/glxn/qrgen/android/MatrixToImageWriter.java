package net.glxn.qrgen.a;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

/**
 * Utility methods for converting QR BitMatrix objects into bitmaps.
 */
public class b_2 {

    /**
     * One shared options instance, reused by every single-argument call.
     */
    private static final a_2 a = new a_2();

    /**
     * Converts a qr matrix to a Bitmap using the default options.
     *
     * @param matrix the qr matrix
     * @return a Bitmap based on the default options
     */
    public static Bitmap a(BitMatrix matrix) {
        return a(matrix, a);
    }

    /**
     * Converts a qr matrix to a Bitmap using the provided options.
     *
     * @param matrix  the qr matrix
     * @param options the qr options
     * @return a Bitmap based on the given options
     */
    public static Bitmap a(BitMatrix matrix, a_2 options) {
        int onColor = options.a();
        int offColor = options.b();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // Row-major buffer: (x, y) sits at y * width + x, e.g. width 21 puts (3, 2) at 45.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? onColor : offColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, options.c());
        // Stride equals width because the buffer's rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
