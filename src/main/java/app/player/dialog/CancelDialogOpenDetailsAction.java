/*
 * Dialog callback bound to one player fragment. Invoking it cancels the dialog it receives and
 * then calls the fragment's openBookDetails, in that order, and returns Unit. A null dialog fails
 * on the cancel call, before the details are opened.
 */
package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Closes the dialog, then opens the book details.
 */
public final class CancelDialogOpenDetailsAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final PlayerFragment fragment;

    public CancelDialogOpenDetailsAction(PlayerFragment playerFragment) {
        super(1);
        this.fragment = playerFragment;
    }

    @Override
    public final Unit invoke(Dialog dialog) {
        // Unlike the other actions, this runs without checking getActivity() first.
        dialog.cancel();
        this.fragment.openBookDetails();
        return Unit.INSTANCE;
    }
}
