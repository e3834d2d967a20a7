// Stand-in for Google Play services' games sign-in (the Play services app is not rebuilt): the
// sign-in screen answers with an account id and name in the two extras below; the last account
// read is remembered as the signed-in one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.EXTRA_ACCOUNT_ID";
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.EXTRA_ACCOUNT_NAME";

    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            // 12501: sign-in cancelled (no account in the answer).
            return Task.forException(new ApiException(12501));
        }
        signedIn = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ACCOUNT_NAME));
        return Task.forResult(signedIn);
    }
}
