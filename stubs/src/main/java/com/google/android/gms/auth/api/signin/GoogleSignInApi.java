// Plain stand-in for Google Sign-In's GoogleSignInApi (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * getSignInIntent gives an Intent for the action "com.google.android.gms.auth.GOOGLE_SIGN_IN";
 * no activity here answers it. getSignInResultFromIntent reads the intent a sign-in service hands
 * back, with these String extras:
 * <ul>
 * <li>"email" - GoogleSignInAccount.getEmail()</li>
 * <li>"id" - GoogleSignInAccount.getId()</li>
 * <li>"idToken" - GoogleSignInAccount.getIdToken()</li>
 * </ul>
 * With "idToken" present the result is a success (status 0) holding that account; otherwise,
 * a null intent included, it is a failure with status 12501 (sign-in cancelled) and no account.
 */
public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>() {
        };
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("idToken") == null) {
            return new GoogleSignInResult(null, new Status(12501));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("id"), data.getStringExtra("idToken"));
        return new GoogleSignInResult(account, new Status(0));
    }
}
