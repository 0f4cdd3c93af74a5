package com.valtavo.base.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryUtils {
    /**
     * There is no flag art, so each country shows a solid rectangle in a colour worked out from
     * its code: the same code always gets the same colour.
     */
    private static final Map<String, Bitmap> placeholderFlags = new HashMap<>();

    /**
     * Each code's bitmap is made once, then returned from the map on later calls.
     */
    public static Bitmap getCountryFlag(String countryCode) {
        Bitmap flag = placeholderFlags.get(countryCode);
        if (flag == null) {
            // String.valueOf turns null into "null", so a null code gets a colour too; floorMod
            // keeps negative hashes in 0..359, e.g. hash 3 gives 411, hue 51.
            float hue = Math.floorMod(String.valueOf(countryCode).hashCode() * 137, 360);
            flag = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            flag.eraseColor(Color.HSVToColor(new float[]{hue, 0.5f, 0.85f}));
            placeholderFlags.put(countryCode, flag);
        }
        return flag;
    }

    /**
     * The country's name in the device language, e.g. "DE" gives "Germany".
     */
    public static String getCountryName(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry();
    }
}
