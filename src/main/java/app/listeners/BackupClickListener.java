/*
 * Opens the system document creator so the user can choose where to save a plain-text backup, and
 * reports the click as handled.
 */
package app.listeners;

import android.content.Intent;

import androidx.preference.Preference;

import cz.teldario.ltaudiobookplayer.SettingsActivity.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class BackupClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public BackupClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        // The chosen location reaches the fragment's onActivityResult under request code 61727;
        // OPENABLE limits the choice to URIs that can be opened as streams, and the title is only
        // the suggested file name.
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.putExtra("android.intent.extra.TITLE", "audiobooks_backup");
        intent.setType("text/plain");
        settingsFragment.startActivityForResult(intent, 61727);

        return true;
    }


}
