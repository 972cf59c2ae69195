// Stand-in for Google Play services' GoogleSignInApi (play-services-auth). There are no Google
// accounts here: the user signs in as one local account of this install. Interactive sign-in
// opens LocalSignInActivity, which creates that account the first time and remembers it; silent
// sign-in succeeds only once the account has been signed in that way.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {

    static final String PREFS = "local_google_sign_in";
    static final String ACCOUNT_ID = "account_id";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), LocalSignInActivity.class);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        String id = client.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(ACCOUNT_ID, null);
        return new OptionalPendingResult<>(new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id)));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(ACCOUNT_ID);
        return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id));
    }
}
