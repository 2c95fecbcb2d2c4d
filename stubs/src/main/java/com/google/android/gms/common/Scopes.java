// Plain stand-in for Google Play services' Scopes (play-services-basement).
package com.google.android.gms.common;

public final class Scopes {

    public static final String PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    private Scopes() {
    }
}
