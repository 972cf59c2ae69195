// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth): the local account
// of this install (see GoogleSignInApi). Its address and ID token are made from the account's
// local id and are plainly local: no Google server issued them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getEmail() {
        return "local-" + id.substring(0, 8) + "@localhost";
    }

    public String getIdToken() {
        return "local." + id;
    }
}
