package biz.teltaren.librivox;

/**
 * Google sign-in callback
 */

class GoogleCallback implements com.google.android.gms.common.api.ag {
    final GoogleAccountActivity activity;

    GoogleCallback(GoogleAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.google.android.gms.common.api.af result) {
        // Passes the sign-in result on to the activity.
        onSignInResult((com.google.android.gms.auth.api.signin.c) result);
    }

    public void onSignInResult(com.google.android.gms.auth.api.signin.c result) {
        activity.onSignInResult(result);
    }
}
