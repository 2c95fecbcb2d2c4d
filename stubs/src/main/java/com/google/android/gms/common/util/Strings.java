// Plain stand-in for Google Play services' Strings utility (play-services-basement).
package com.google.android.gms.common.util;

public class Strings {

    private Strings() {
    }

    public static boolean isEmptyOrWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
