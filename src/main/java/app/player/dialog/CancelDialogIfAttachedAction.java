/*
 * Kotlin (Dialog) -> Unit callback bound to one PlayerFragment, for closing a dialog from the
 * player screen.
 */
package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Cancels the dialog only when getActivity() returns non-null; otherwise it stays open.
 */
public final class CancelDialogIfAttachedAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    /**
     * Read on each invoke, so the attachment check reflects the fragment's state at call time, not
     * at construction.
     */
    public final PlayerFragment fragment;

    public CancelDialogIfAttachedAction(PlayerFragment playerFragment) {
        super(1);
        this.fragment = playerFragment;
    }

    @Override
    public final Unit invoke(Dialog dialog) {
        if (this.fragment.getActivity() != null) {
            dialog.cancel();
        }
        return Unit.INSTANCE;
    }
}
