/*
 * On click, signs the user out through the settings activity's Firebase authentication and then
 * disables the account category and sleep-timer preferences. If the fragment is not attached to a
 * SettingsActivity, nothing changes, yet the click is still reported as handled.
 */
package app.listeners;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import cz.teldario.ltaudiobookplayer.SettingsActivity;
import cz.teldario.ltaudiobookplayer.SettingsActivity.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class DisablePrefsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public DisablePrefsClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        FragmentActivity activity = settingsFragment.getActivity();
        if (activity != null && (activity instanceof SettingsActivity)) {
            ((SettingsActivity) activity).mFirebaseAuth.signOut();
            Preference accountCategory = settingsFragment.accountCategory;
            // Either preference field may be null, so each one is disabled on its own only when it
            // is present.
            if (accountCategory != null) {
                accountCategory.setEnabled(false);
            }
            Preference sleepTimerPreference = settingsFragment.sleepTimerPreference;
            if (sleepTimerPreference != null) {
                sleepTimerPreference.setEnabled(false);
            }
        }
        return true;
    }

}
