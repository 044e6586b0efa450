/*
 * Callback for a Boolean result, where false does nothing. On true, it builds a single-button
 * dialog from the trial-ended title, message and thanks-button strings, and its positive callback
 * dismisses it. If the main activity is resumed, the dialog is shown at once. Otherwise it is
 * stored in pendingDialogs under the same tag used for showing.
 */
package app.listeners;

import app.bookmarks.SingleButtonDialog;
import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TrialEndedDialogAction extends Lambda implements Function1 {
    public final MainActivity $activity;

    public TrialEndedDialogAction(MainActivity activity) {
        super(1);
        this.$activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        // Because the Function1 is raw, the argument is cast: a non-Boolean throws
        // ClassCastException, and null throws NullPointerException.
        if (((Boolean) obj).booleanValue()) {
            MainActivity mainActivity = this.$activity;
            int i = MainActivity.$stable;
            Objects.requireNonNull(mainActivity);
            String string = mainActivity.getString(R.string.trial_version_title);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.trial_version_title)");
            String string2 = mainActivity.getString(R.string.trial_version_ended_dialog);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.trial_version_ended_dialog)");
            String string3 = mainActivity.getString(R.string.thanks_button);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.thanks_button)");
            SingleButtonDialog newInstance = SingleButtonDialog.newInstance(string, string2, string3);
            newInstance.setPositiveCallback(DismissDialogAction.INSTANCE);
            // Fragment transactions after the activity has saved its state throw
            // IllegalStateException, so a dialog raised while the activity is not resumed is
            // deferred instead of shown.
            if (mainActivity.isResumed) {
                newInstance.show(mainActivity.getSupportFragmentManager(), "showExtendedVersionEndedDialog");
            } else {
                mainActivity.pendingDialogs.put("showExtendedVersionEndedDialog", newInstance);
            }
        }
        return Unit.INSTANCE;
    }
}
