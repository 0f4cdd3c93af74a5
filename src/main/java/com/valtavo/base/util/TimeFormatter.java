package com.valtavo.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
    /**
     * The locale is fixed when the class loads; later locale changes are not picked up.
     */
    public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Formats with DEFAULT_FORMAT, e.g. "2024-05-01 13:45:10".
     */
    public static String format(long millis) {
        return DEFAULT_FORMAT.format(new Date(millis));
    }
}
