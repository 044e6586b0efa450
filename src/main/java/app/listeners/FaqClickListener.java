/*
 * Opens the FAQ web address in whatever app handles a VIEW intent.
 */
package app.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.SettingsActivity.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class FaqClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public FaqClickListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNullParameter(settingsFragment, "");
        // The address comes from a string resource, so it can differ per locale without changing
        // this code.
        Uri faqUri = Uri.parse(settingsFragment.getString(R.string.settings_faq_url));
        Intrinsics.checkNotNullExpressionValue(faqUri, "parse(getString(R.string.settings_faq_url))");
        Intent viewIntent = new Intent("android.intent.action.VIEW", faqUri);
        FragmentActivity activity = settingsFragment.getActivity();
        // Nothing happens when the fragment is detached or has no package manager, yet the click
        // is still reported as handled.
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                try {
                    settingsFragment.startActivity(viewIntent);
                } catch (Exception e) {
                    Toast.makeText(settingsFragment.requireContext(), R.string.required_permission_data, Toast.LENGTH_LONG).show();
                }
            }
        }

        return true;
    }

}
