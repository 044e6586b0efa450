package app.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import cz.teldario.ltaudiobookplayer.SettingsActivity.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class OpenFolderClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public OpenFolderClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.settingsFragment;

        Intrinsics.checkNotNullParameter(settingsFragment, "");
        Intent action = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        action.addFlags(1);
        action.addFlags(2);
        action.addFlags(64);
        action.addFlags(128);
        settingsFragment.startActivityForResult(action, 61726);

        return true;
    }

}
