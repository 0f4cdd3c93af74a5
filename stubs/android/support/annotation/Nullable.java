package android.support.annotation;

/**
 * Stand-in for the Android support library's Nullable annotation: marks a value that may be null.
 */
public @interface Nullable {
}
