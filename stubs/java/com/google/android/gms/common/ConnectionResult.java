package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult: the type only. */
public class ConnectionResult {
}
