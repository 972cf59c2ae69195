/*
 * Adapts the generic Play services result callback to sign-in: each result is cast to a sign-in
 * result and handed to the activity's onSignInResult.
 */
package biz.teltaren.librivox;

/**
 * Google sign-in callback
 */

class GoogleCallback implements com.google.android.gms.common.api.ResultCallback {
    final GoogleAccountActivity activity;

    GoogleCallback(GoogleAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        onSignInResult((com.google.android.gms.auth.api.signin.GoogleSignInResult) result);
    }

    public void onSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        activity.onSignInResult(result);
    }
}
