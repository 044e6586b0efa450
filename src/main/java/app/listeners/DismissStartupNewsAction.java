/*
 * A dialog callback that cancels the dialog and then removes the "showStartupNewsDialog" entry
 * from the activity's pending dialogs, so that entry is no longer pending once the startup news is
 * dismissed.
 */
package app.listeners;

import android.app.Dialog;

import cz.teldario.ltaudiobookplayer.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DismissStartupNewsAction extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final MainActivity activity;

    public DismissStartupNewsAction(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        activity.pendingDialogs.remove("showStartupNewsDialog");

        return Unit.INSTANCE;
    }

}
