/*
 * Launches the system picker for an existing plain-text document; the chosen URI reaches the
 * fragment's onActivityResult under request code 61743, and the click is reported as handled.
 */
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
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.setType("text/plain");
        settingsFragment.startActivityForResult(intent, 61743);

        return true;
    }

}
