/*
 * Dialog callback that resets the audiobook folder choice in the default shared preferences and
 * then dismisses the dialog. It stores an empty string as the folder path and sets the flag for
 * folder selection after first start to true.
 */
package app.listeners;

import android.app.Dialog;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ResetFolderSettingsHandler extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final SettingsActivity.SettingsFragment settingsFragment;

    public ResetFolderSettingsHandler(SettingsActivity.SettingsFragment settingsFragment) {
        super(1);
        this.settingsFragment = settingsFragment;
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Both keys come from the fragment's string resources, so they match whatever keys the
        // settings screen defines.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.settingsFragment.getContext()).edit();
        editor.putString(this.settingsFragment.getString(R.string.audiobook_folder_key), "");
        editor.putBoolean(this.settingsFragment.getString(R.string.folder_selection_after_first_start_key), true);
        // Both values go in one edit, so they change together. apply updates the in-memory
        // preferences at once and writes to disk in the background.
        editor.apply();
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
