package biz.teltaren.librivox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the user in with Google and registers the account with the server (GoogleLoginTask).
 * An account already signed in on this device is taken without asking; otherwise, unless the
 * extra "silent" is true, the sign-in screen lets the user pick one. Ends with RESULT_OK once
 * the server knows the account.
 */
public class GoogleAccountActivity extends AppCompatActivity {

    static final int SIGN_IN = 9001;

    GoogleApiClient client;
    boolean silent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        silent = getIntent().getBooleanExtra("silent", false);
        client = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API).build();
        client.connect();
        if (savedInstanceState == null) {
            Auth.GoogleSignInApi.silentSignIn(client).setResultCallback(new GoogleCallback(this));
        }
    }

    @Override
    protected void onDestroy() {
        client.disconnect();
        super.onDestroy();
    }

    void onSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            new GoogleLoginTask(this).execute(result.getSignInAccount());
        } else if (!silent) {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), SIGN_IN);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGN_IN) {
            // Once the sign-in screen was shown, a failure ends the sign-in
            silent = true;
            onSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }
}
