package net.glxn.qrgen.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Stand-in for QRGen's AbstractQRCode (obfuscated name; the real class in core 2.0 would also ask
 * for file and stream output, which nothing here has): encodes text with the subclass's zxing
 * writer.
 */
public abstract class a_2 {

    /**
     * Width and height of the matrix in pixels.
     */
    protected static final int SIZE = 125;

    protected Writer qrWriter;

    /**
     * Encodes the text as a QR code of SIZE x SIZE.
     */
    protected BitMatrix createMatrix(String text) throws WriterException {
        // Always SIZE and no hints, while QRGen lets both be set.
        return qrWriter.encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
    }
}
