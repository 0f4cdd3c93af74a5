package android.support.annotation;

/**
 * Stand-in for the Android support library's NonNull annotation: marks a value that is never null.
 */
public @interface NonNull {
}
