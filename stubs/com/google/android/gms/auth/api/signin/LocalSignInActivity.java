// Stand-in for the sign-in screen of Google Play services (play-services-auth). It signs the user
// in as the local account of this install at once: the first sign-in creates the account (a
// random id), later ones reuse it. It answers RESULT_OK with the account id, which
// GoogleSignInApi.getSignInResultFromIntent reads.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class LocalSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(GoogleSignInApi.PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(GoogleSignInApi.ACCOUNT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(GoogleSignInApi.ACCOUNT_ID, id).apply();
        }
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignInApi.ACCOUNT_ID, id));
        finish();
    }
}
