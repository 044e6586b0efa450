// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth), which no registry here serves:
// an e-mail/password pair for FirebaseUser.reauthenticate of the in-memory stand-in.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
