package net.glxn.qrgen.android;

import android.graphics.Bitmap;

import com.google.zxing.common.BitMatrix;

/**
 * Utility methods for converting QR BitMatrix objects into bitmaps.
 */
public class MatrixToImageWriter {

    /**
     * One shared options instance, reused by every single-argument call.
     */
    private static final MatrixToImageConfig DEFAULT_CONFIG = new MatrixToImageConfig();

    /**
     * Converts a qr matrix to a Bitmap using the default options.
     *
     * @param matrix the qr matrix
     * @return a Bitmap based on the default options
     */
    public static Bitmap toBitmap(BitMatrix matrix) {
        // The shared default config is only read here, never changed.
        return toBitmap(matrix, DEFAULT_CONFIG);
    }

    /**
     * Converts a qr matrix to a Bitmap using the provided options.
     *
     * @param matrix  the qr matrix
     * @param options the qr options
     * @return a Bitmap based on the given options
     */
    public static Bitmap toBitmap(BitMatrix matrix, MatrixToImageConfig options) {
        // Colours are read once, not for each pixel.
        int onColor = options.getPixelOnColor();
        int offColor = options.getPixelOffColor();
        int width = matrix.getWidth();
        // One bitmap pixel per matrix module: a 21 by 21 matrix gives a 21 by 21 bitmap, with no
        // scaling or border added here.
        int height = matrix.getHeight();

        // Row-major buffer: (x, y) sits at y * width + x, e.g. width 21 puts (3, 2) at 45.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The row offset is worked out once per row rather than once per pixel.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? onColor : offColor;
            }
        }
        // The pixel format comes from the options, so it decides how the chosen colours are
        // stored.
        Bitmap bitmap = Bitmap.createBitmap(width, height, options.getBitmapConfig());
        // Stride equals width because the buffer's rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
