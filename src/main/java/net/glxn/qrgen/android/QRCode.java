package net.glxn.qrgen.android;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

import net.glxn.qrgen.core.exception.QRGenerationException;

/**
 * Build a QR Code image from an input text.
 */
public class QRCode extends net.glxn.qrgen.core.a_2 {

    protected final String text;

    /**
     * Only stores the text; encoding waits until bitmap() is called.
     */
    protected QRCode(String text) {
        this.text = text;
        this.qrWriter = new com.google.zxing.qrcode.QRCodeWriter();
    }

    /**
     * Construct a QR code builder from the given input text.
     *
     * @param text the input text to generate into a QR Code
     * @return the builder for creating the QR Code image
     */
    public static QRCode from(String text) {
        return new QRCode(text);
    }

    /**
     * Construct a Bitmap QR Code for the given input text - with default options.
     *
     * @return a Bitmap representation of the input text
     */
    public Bitmap bitmap() {
        try {
            // Encodes the text with createMatrix, then renders it with default bitmap options.
            return MatrixToImageWriter.toBitmap(createMatrix(text));
        } catch (WriterException e) {
            // bitmap() declares no checked exceptions, so WriterException must be wrapped here.
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
    }
}
