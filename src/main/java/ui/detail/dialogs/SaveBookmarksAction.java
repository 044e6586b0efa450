/*
 * Kotlin callback for the detail screen that copies the edited bookmarks text onto the
 * DetailFragment's bookmarks field and then cancels the dialog. Nothing is persisted here; the
 * fragment just holds the value.
 */
package ui.detail.dialogs;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.detail.DetailFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SaveBookmarksAction extends Lambda<Unit> implements Function2<Dialog, String, Unit> {
    public final DetailFragment fragment;

    public SaveBookmarksAction(DetailFragment detailFragment) {
        super(2);
        this.fragment = detailFragment;
    }

    public final Unit invoke(Dialog dialog, String bookmarks) {
        this.fragment.bookmarks = bookmarks;
        dialog.cancel();
        return Unit.INSTANCE;
    }
}
