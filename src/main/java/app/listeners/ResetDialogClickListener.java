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
        SettingsFragment settingsFragment = this.settingsFragment;
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        String string = settingsFragment.getString(R.string.folder_reset_title);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.folder_reset_title)");
        String string2 = settingsFragment.getString(R.string.folder_reset_dialog);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.folder_reset_dialog)");
        String string3 = settingsFragment.getString(R.string.ok_button);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.ok_button)");
        String string4 = settingsFragment.getString(R.string.cancel_button);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.cancel_button)");
        Intrinsics.checkNotNullParameter(string, "title");
        Intrinsics.checkNotNullParameter(string2, "message");
        Intrinsics.checkNotNullParameter(string3, "positiveText");
        Intrinsics.checkNotNullParameter(string4, "negativeText");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", string);
        bundle.putString("KEY_MESSAGE", string2);
        bundle.putString("KEY_POSITIVE_TEXT", string3);
        bundle.putString("KEY_NEGATIVE_TEXT", string4);
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.setPositiveListener(new ResetFolderSettingsHandler(settingsFragment));
        alertDialogFragment.setNegativeListener(DismissDialogHandler.INSTANCE);
        alertDialogFragment.show(settingsFragment.getParentFragmentManager(), "CustomAlertDialog");

        return true;
    }

}
