// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth), which no registry here serves.
// The app only checks whether the sign-in/sign-up task succeeded, so it has no members.
package com.google.firebase.auth;

public interface AuthResult {
}
