package net.glxn.qrgen.a;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

import net.glxn.qrgen.core.exception.QRGenerationException;

/**
 * Build a QR Code image from an input text.
 */
public class c extends net.glxn.qrgen.core.a_2 {

    protected final String a;

    /**
     * Only stores the text; encoding waits until a() is called.
     */
    protected c(String text) {
        this.a = text;
        this.c = new com.google.zxing.qrcode.QRCodeWriter();
    }

    /**
     * Construct a QR code builder from the given input text.
     *
     * @param text the input text to generate into a QR Code
     * @return the builder for creating the QR Code image
     */
    public static c a(String text) {
        return new c(text);
    }

    /**
     * Construct a Bitmap QR Code for the given input text - with default options.
     *
     * @return a Bitmap representation of the input text
     */
    public Bitmap a() {
        try {
            // Encodes the text with b, then renders it with default bitmap options.
            return b_2.a(b(a));
        } catch (WriterException e) {
            // a() declares no checked exceptions, so WriterException must be wrapped here.
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
    }
}
