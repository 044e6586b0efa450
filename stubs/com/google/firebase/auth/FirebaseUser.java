// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth), which no registry here serves.
// One in-memory account of the FirebaseAuth stand-in; verification e-mails are only counted. Only the
// members the app calls, plus the test hook verificationEmailsSent().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    String password;
    boolean emailVerified;
    private String displayName;
    private int verificationEmails;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> sendEmailVerification() {
        verificationEmails++;
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request built without setDisplayName clears the name here, while the library leaves an
        // unset field unchanged.
        displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!email.equals(credential.email) || !password.equals(credential.password)) {
            return Tasks.forException(new IllegalArgumentException("The password is invalid."));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        // Never needs a recent sign-in, unlike the library, which can fail with
        // FirebaseAuthRecentLoginRequiredException.
        if (newPassword == null || newPassword.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("The password is too weak."));
        }
        password = newPassword;
        return Tasks.forResult(null);
    }

    /** Test hook: how many verification e-mails were "sent" to this user. */
    public int verificationEmailsSent() {
        return verificationEmails;
    }
}
