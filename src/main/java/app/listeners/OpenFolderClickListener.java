/*
 * Launches the system folder picker and reports the click as handled; the picked tree URI reaches
 * the fragment's onActivityResult under request code 61726.
 */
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
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // Requests read and write access to the picked tree, a grant that can be made persistent
        // across restarts, and coverage of every document under the tree's prefix.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        settingsFragment.startActivityForResult(intent, 61726);

        return true;
    }

}
