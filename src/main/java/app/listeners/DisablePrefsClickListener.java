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
        SettingsFragment fragment = settingsFragment;

        Intrinsics.checkNotNullParameter(fragment, "");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && (activity instanceof SettingsActivity)) {
            ((SettingsActivity) activity).mFirebaseAuth.signOut();
            Preference preference2 = fragment.accountCategory;
            if (preference2 != null) {
                preference2.setEnabled(false);
            }
            Preference preference3 = fragment.sleepTimerPreference;
            if (preference3 != null) {
                preference3.setEnabled(false);
            }
        }
        return true;
    }

}
