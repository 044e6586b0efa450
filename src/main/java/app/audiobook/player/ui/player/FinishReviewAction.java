/*
 * Callback that takes the book-finished dialog and returns Unit, bound to one player fragment.
 * With no current audiobook it only closes the dialog. Otherwise the book is put into the review
 * dialog's arguments under KEY_AUDIOBOOK, so its type must be Serializable. Whether the dialog is
 * shown now or waits in pendingDialogs depends only on the fragment's resumed flag at the moment
 * of the click.
 */
package app.audiobook.player.ui.player;

import android.app.Dialog;
import android.os.Bundle;

import app.bookmarks.ReviewDialog;
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * "Review it" in the book-finished dialog: closes that dialog and opens the review dialog for the
 * finished book, queued for the next resume while the fragment is not resumed.
 */
public final class FinishReviewAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final PlayerFragment fragment;

    public FinishReviewAction(PlayerFragment playerFragment) {
        super(1);
        this.fragment = playerFragment;
    }

    @Override
    public final Unit invoke(Dialog dialog) {
        dialog.cancel();
        if (this.fragment.audiobook != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_AUDIOBOOK", this.fragment.audiobook);
            ReviewDialog reviewDialog = new ReviewDialog();
            reviewDialog.setArguments(bundle);
            if (this.fragment.resumed) {
                reviewDialog.show(this.fragment.getParentFragmentManager(), "ReviewDialog");
            } else {
                this.fragment.pendingDialogs.add(reviewDialog);
            }
        }
        return Unit.INSTANCE;
    }
}
