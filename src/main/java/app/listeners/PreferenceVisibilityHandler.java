/*
 * Callback that takes a String it never reads. Each call shows the settings fragment's account
 * category and hides its sleep timer preference, skipping either one that is null.
 */
package app.listeners;

import androidx.preference.Preference;

import cz.teldario.ltaudiobookplayer.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PreferenceVisibilityHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final SettingsActivity.SettingsFragment $settingsFragment;

    public PreferenceVisibilityHandler(SettingsActivity.SettingsFragment settingsFragment) {
        super(1);
        this.$settingsFragment = settingsFragment;
    }

    @Override
    public Unit invoke(String str) {
        // Both fields are read when the callback runs, not at construction, so preferences
        // assigned to the fragment later are still affected.
        Preference preference = this.$settingsFragment.accountCategory;
        if (preference != null) {
            preference.setVisible(true);
        }
        Preference preference2 = this.$settingsFragment.sleepTimerPreference;
        if (preference2 != null) {
            preference2.setVisible(false);
        }
        return Unit.INSTANCE;
    }
}
