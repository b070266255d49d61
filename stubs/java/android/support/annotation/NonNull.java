package android.support.annotation;

/** Stand-in for the Android support library's NonNull annotation. */
public @interface NonNull {
}
