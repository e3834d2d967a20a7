// Stand-in for Google Play services' sign-in client (the Play services app is not rebuilt): it
// works on the account remembered by GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.signedIn == null) {
            // 4: sign-in required (no remembered account).
            return Task.forException(new ApiException(4));
        }
        return Task.forResult(GoogleSignIn.signedIn);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedIn = null;
        return Task.forResult(null);
    }
}
