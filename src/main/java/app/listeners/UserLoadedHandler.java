/*
 * Handles the premium status loaded for the signed-in user on the settings screen and stores it in
 * the settings activity's syncState. With no status, it builds a new one from the Firebase user's
 * uid, with every other field false or zero, and creates the user through the Firestore
 * repository, passing PreferenceVisibilityHandler as the callback. With a status whose trial has
 * expired, it marks the trial ended, stamps the end time, writes the user back and hides the sleep
 * timer. A status that is premium then shows the sleep timer.
 */
package app.listeners;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.audiobook.model.PremiumStatus;
import app.audiobook.util.FirestoreUserRepository;
import cz.teldario.ltaudiobookplayer.SettingsActivity;

import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UserLoadedHandler extends Lambda<Unit> implements Function1<PremiumStatus, Unit> {
    public final FragmentActivity $activity;
    public final SettingsActivity.SettingsFragment $settingsFragment;

    public UserLoadedHandler(FragmentActivity fragmentActivity, SettingsActivity.SettingsFragment settingsFragment) {
        super(1);
        this.$activity = fragmentActivity;
        this.$settingsFragment = settingsFragment;
    }

    @Override
    public Unit invoke(PremiumStatus premiumStatus) {
        boolean z = true;
        if (premiumStatus == null) {
            // Each branch casts $activity to SettingsActivity, so any other FragmentActivity
            // throws ClassCastException.
            SettingsActivity settingsActivity = (SettingsActivity) this.$activity;
            FragmentActivity fragmentActivity = this.$activity;
            Intrinsics.checkNotNullExpressionValue(fragmentActivity, "it");
            FirebaseUser firebaseUser = ((SettingsActivity) fragmentActivity).mFirebaseUser;
            // A null mFirebaseUser throws here, so this branch needs a signed-in user.
            Intrinsics.checkNotNull(firebaseUser);
            String uid = firebaseUser.getUid();
            Intrinsics.checkNotNullExpressionValue(uid, "it.mFirebaseUser!!.uid");
            settingsActivity.syncState = new PremiumStatus(uid, false, 0, false, false, 0L, 0L);
            FirestoreUserRepository firestoreUserRepository = ((SettingsActivity) this.$activity).mFirestoreUtils;
            PremiumStatus premiumStatus2 = ((SettingsActivity) this.$activity).syncState;
            Intrinsics.checkNotNull(premiumStatus2);
            // The Firestore call returns without waiting; the account and sleep timer visibility
            // changes happen in the callback.
            firestoreUserRepository.createUser(premiumStatus2, new PreferenceVisibilityHandler(this.$settingsFragment));
        } else {
            ((SettingsActivity) this.$activity).syncState = premiumStatus;
            Intrinsics.checkNotNull(premiumStatus);
            // The expiry fields are set before isPremium is read below, so the premium check sees
            // the updated status. An expired status that still reports premium has its sleep timer
            // hidden and then shown again.
            if (premiumStatus.isTrialExpired()) {
                PremiumStatus premiumStatus3 = ((SettingsActivity) this.$activity).syncState;
                Intrinsics.checkNotNull(premiumStatus3);
                premiumStatus3.isTrialEnded = true;
                PremiumStatus premiumStatus4 = ((SettingsActivity) this.$activity).syncState;
                Intrinsics.checkNotNull(premiumStatus4);
                // The locale only chooses the calendar, so trialEnd is the current epoch time in
                // milliseconds.
                premiumStatus4.trialEnd = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                FirestoreUserRepository firestoreUtils = ((SettingsActivity) this.$activity).mFirestoreUtils;
                PremiumStatus premiumStatus5 = ((SettingsActivity) this.$activity).syncState;
                Intrinsics.checkNotNull(premiumStatus5);
                // The Boolean outcome of the write is discarded, and the sleep timer is hidden
                // whatever that outcome is.
                firestoreUtils.updateExistingUser(premiumStatus5, IgnoreBooleanHandler.INSTANCE);
                Preference preference = this.$settingsFragment.sleepTimerPreference;
                if (preference != null) {
                    preference.setVisible(false);
                }
            }
            PremiumStatus premiumStatus6 = ((SettingsActivity) this.$activity).syncState;
            Intrinsics.checkNotNull(premiumStatus6);
            // z stays true only for a premium status. A non-premium status that is not expired
            // changes no visibility here, so the sleep timer keeps its current state.
            if (!premiumStatus6.isPremium()) {
                z = false;
            }
            if (z) {
                Preference preference2 = this.$settingsFragment.sleepTimerPreference;
                if (preference2 != null) {
                    preference2.setVisible(true);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
