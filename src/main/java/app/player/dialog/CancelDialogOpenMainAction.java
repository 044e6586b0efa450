/*
 * Kotlin (Dialog) -> Unit callback for the player screen that cancels the dialog and then asks the
 * host to navigateToBooksList. The activity is looked up once per call and reused for both steps.
 */
package app.player.dialog;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogOpenMainAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final PlayerFragment fragment;

    public CancelDialogOpenMainAction(PlayerFragment playerFragment) {
        super(1);
        this.fragment = playerFragment;
    }

    @Override
    public final Unit invoke(Dialog dialog) {
        // When getActivity() returns null, nothing happens and the dialog stays open.
        androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            dialog.cancel();
            // Any attached activity gets the dialog cancelled, but only a MainActivity is sent to
            // the books list.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).navigateToBooksList();
            }
        }
        return Unit.INSTANCE;
    }
}
