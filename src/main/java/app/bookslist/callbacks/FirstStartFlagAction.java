/*
 * Dialog callback that dismisses the dialog and stores true under the
 * folder-selection-after-first-start preference key, without opening any other screen.
 */
package app.bookslist.callbacks;

import android.app.Dialog;
import android.content.SharedPreferences;

import cz.teldario.ltaudiobookplayer.ui.bookslist.BooksListFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FirstStartFlagAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final BooksListFragment fragment;

    @Override
    public Unit invoke(Dialog dialog) {
        dialog.dismiss();
        SharedPreferences settings = fragment.settings;
        // apply writes the preference asynchronously, so invoke returns without waiting for the
        // disk write.
        settings.edit()
                .putBoolean(fragment.getString(cz.teldario.ltaudiobookplayer.R.string.folder_selection_after_first_start_key), true)
                .apply();
        return Unit.INSTANCE;
    }

    public FirstStartFlagAction(BooksListFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
