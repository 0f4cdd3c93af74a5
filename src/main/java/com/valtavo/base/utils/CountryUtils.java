package com.valtavo.base.utils;

import android.graphics.Bitmap;

import java.util.Locale;

public class CountryUtils {
    /**
     * There is no flag art, so every country shows the same solid grey rectangle.
     */
    private static final int FLAG_COLOR = 0xFFB0BEC5;
    private static Bitmap placeholderFlag;

    public static Bitmap getCountryFlag(String countryCode) {
        if (placeholderFlag == null) {
            placeholderFlag = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            placeholderFlag.eraseColor(FLAG_COLOR);
        }
        return placeholderFlag;
    }

    /**
     * The country's name in the device language, e.g. "DE" gives "Germany".
     */
    public static String getCountryName(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry();
    }
}
