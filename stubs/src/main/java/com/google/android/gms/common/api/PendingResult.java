// Plain stand-in for Google Play services' PendingResult (play-services-basement); nothing waits on it here.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
}
