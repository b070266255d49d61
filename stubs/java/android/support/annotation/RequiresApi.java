package android.support.annotation;

/** Stand-in for the Android support library's RequiresApi annotation. */
public @interface RequiresApi {
    /**
     * Unlike the library's annotation, there is no value element, and api has no default.
     */
    int api();
}
