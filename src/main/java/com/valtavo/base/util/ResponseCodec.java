package com.valtavo.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Server data is stored and sent as Base64 of its UTF-8 text; decode undoes encode.
 */
public class ResponseCodec {

    public static String encode(String text) {
        // NO_WRAP omits line breaks, keeping the encoded value on a single line.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
