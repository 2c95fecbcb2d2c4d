// Plain stand-in for Google Play services' ConnectionResult (play-services-basement).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
