package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services client, which cannot be had here. The app only declares
 * a field of this type and never uses it.
 */
public abstract class GoogleApiClient {
}
