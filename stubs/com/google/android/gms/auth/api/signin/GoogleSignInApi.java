// Stand-in for Google sign-in's client (Google Play services), which needs the Play services app
// that no machine here has; a real game build supplies the real one.
// The sign-in intent asks the account picker for the client ID's token; the picker answers with
// an intent whose extras "email" and "idToken" hold the chosen account, or with none when the user
// cancels.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions();
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.email);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("email")) {
            return new GoogleSignInResult(null);
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("idToken"));
        return new GoogleSignInResult(signedIn);
    }

    /** Like the real client, it needs a connected GoogleApiClient. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        signedIn = null;
        return new PendingResult<Status>(new Status(true));
    }
}
