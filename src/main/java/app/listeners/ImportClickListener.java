package app.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import cz.teldario.ltaudiobookplayer.SettingsActivity.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class ImportClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public ImportClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.settingsFragment;

        Intrinsics.checkNotNullParameter(settingsFragment, "");
        Intent action = new Intent("android.intent.action.OPEN_DOCUMENT");
        action.setType("text/plain");
        settingsFragment.startActivityForResult(action, 61743);

        return true;
    }

}
