/*
 * Dialog callback that dismisses the dialog, stores true under the same
 * folder-selection-after-first-start preference key as FirstStartFlagAction, and then opens
 * SettingsActivity.
 */
package app.bookslist.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import cz.teldario.ltaudiobookplayer.SettingsActivity;
import cz.teldario.ltaudiobookplayer.ui.bookslist.BooksListFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FolderSelectionDialogAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final BooksListFragment fragment;

    @Override
    public Unit invoke(Dialog dialog) {
        dialog.dismiss();
        SharedPreferences settings = fragment.settings;
        settings.edit()
                .putBoolean(fragment.getString(cz.teldario.ltaudiobookplayer.R.string.folder_selection_after_first_start_key), true)
                .apply();
        // The flag is written before SettingsActivity starts, so storing it does not depend on
        // anything that happens on that screen.
        fragment.startActivity(new Intent(fragment.requireContext(), SettingsActivity.class));
        return Unit.INSTANCE;
    }

    public FolderSelectionDialogAction(BooksListFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
