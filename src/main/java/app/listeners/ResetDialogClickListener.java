/*
 * Asks for confirmation through an AlertDialogFragment whose title, message and button labels come
 * from string resources. The four strings travel in the dialog's arguments under KEY_TITLE,
 * KEY_MESSAGE, KEY_POSITIVE_TEXT and KEY_NEGATIVE_TEXT. The positive button runs a
 * ResetFolderSettingsHandler bound to this settings fragment, and the negative button runs the
 * shared DismissDialogHandler.
 */
package app.listeners;

import android.os.Bundle;

import androidx.preference.Preference;

import app.bookmarks.AlertDialogFragment;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.SettingsActivity.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class ResetDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public ResetDialogClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        String title = settingsFragment.getString(R.string.folder_reset_title);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.folder_reset_title)");
        String message = settingsFragment.getString(R.string.folder_reset_dialog);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.folder_reset_dialog)");
        String positiveText = settingsFragment.getString(R.string.ok_button);
        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(R.string.ok_button)");
        String negativeText = settingsFragment.getString(R.string.cancel_button);
        Intrinsics.checkNotNullExpressionValue(negativeText, "getString(R.string.cancel_button)");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(positiveText, "positiveText");
        Intrinsics.checkNotNullParameter(negativeText, "negativeText");
        // The texts go into the arguments bundle, which the fragment manager keeps when it
        // recreates the dialog.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", title);
        bundle.putString("KEY_MESSAGE", message);
        bundle.putString("KEY_POSITIVE_TEXT", positiveText);
        bundle.putString("KEY_NEGATIVE_TEXT", negativeText);
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.setPositiveListener(new ResetFolderSettingsHandler(settingsFragment));
        alertDialogFragment.setNegativeListener(DismissDialogHandler.INSTANCE);
        // The dialog is shown through the parent fragment manager with the tag
        // "CustomAlertDialog", so the settings fragment's host owns it and not a child manager.
        alertDialogFragment.show(settingsFragment.getParentFragmentManager(), "CustomAlertDialog");

        return true;
    }

}
