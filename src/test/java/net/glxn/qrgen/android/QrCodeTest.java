/*
 * Renders text with QRCode and checks every module of the bitmap against ZXing's matrix for the
 * same text at error correction level L.
 */
package net.glxn.qrgen.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;

public class QrCodeTest extends AppTestCase {

    @Test
    public void bitmapModulesMatchZxingsMatrix() throws Exception {
        String text = "vpn://127.0.0.1:1194?mode=udp";
        Bitmap bitmap = QRCode.from(text).bitmap();
        ByteMatrix matrix = Encoder.encode(text, ErrorCorrectionLevel.L).getMatrix();

        int left = bitmap.getWidth();
        int right = 0;
        int top = bitmap.getHeight();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The outermost opaque black pixels mark the symbol's edges; quiet-zone pixels are
                // not black, so they are skipped.
                if (bitmap.getPixel(x, y) == 0xFF000000) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                }
            }
        }
        // Whole pixels per module; for example, a 210-pixel-wide symbol with a 21-module matrix
        // gives 10.
        int module = (right - left + 1) / matrix.getWidth();
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Samples the centre pixel of each module: black where the matrix holds 1, white
                // where it does not.
                assertEquals(matrix.get(x, y) == 1 ? 0xFF000000 : 0xFFFFFFFF,
                        bitmap.getPixel(left + x * module + module / 2, top + y * module + module / 2));
            }
        }
    }
}
