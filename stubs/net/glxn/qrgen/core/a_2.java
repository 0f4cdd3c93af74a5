package net.glxn.qrgen.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Stand-in for QRGen's obfuscated AbstractQRCode: encodes text with the subclass's zxing writer.
 */
public abstract class a_2 {

    /**
     * Width and height of the matrix in pixels.
     */
    protected static final int SIZE = 125;

    protected Writer c;

    /**
     * Encodes the text as a QR code of SIZE x SIZE.
     */
    protected BitMatrix b(String text) throws WriterException {
        return c.encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
    }
}
