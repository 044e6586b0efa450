// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), which no registry here serves.
// Not the real sign-in service: a plain in-memory one. Accounts live in this process only; e-mails
// (verification, password reset) are only counted, never sent. Only the members the app calls, plus
// test hooks (markEmailVerified, passwordResetEmailsSent, clearAll) that only tests call.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final Map<String, FirebaseUser> accounts = new LinkedHashMap<>();
    private FirebaseUser currentUser;
    private int passwordResetEmails;
    private int nextUid = 1;

    public static FirebaseAuth getInstance() {
        // Needs no FirebaseApp, unlike the library, which throws IllegalStateException when the
        // default app is not initialized.
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Every failure here is an IllegalArgumentException in an already finished task. The
        // library's task finishes later and fails with FirebaseAuthException subclasses such as
        // FirebaseAuthWeakPasswordException.
        if (email == null || !email.contains("@") || accounts.containsKey(email)) {
            return Tasks.forException(new IllegalArgumentException("The e-mail address is invalid or already in use."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("The password is too weak."));
        }
        FirebaseUser user = new FirebaseUser("uid" + nextUid++, email, password);
        accounts.put(email, user);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {});
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !user.password.equals(password)) {
            return Tasks.forException(new IllegalArgumentException("Wrong e-mail or password."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {});
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new IllegalArgumentException("No user with this e-mail."));
        }
        passwordResetEmails++;
        return Tasks.forResult(null);
    }

    /** Test hook: the user's click on the link in the verification e-mail. */
    public void markEmailVerified(String email) {
        accounts.get(email).emailVerified = true;
    }

    /** Test hook: how many password reset e-mails were "sent". */
    public int passwordResetEmailsSent() {
        return passwordResetEmails;
    }

    /** Test hook: forget every account and sign out. */
    public void clearAll() {
        accounts.clear();
        currentUser = null;
        passwordResetEmails = 0;
    }
}
