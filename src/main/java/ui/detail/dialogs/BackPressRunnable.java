package ui.detail.dialogs;

import androidx.activity.ComponentActivity;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.detail.DetailFragment;

/**
 * Forwards a back press to the activity, but only when the fragment's getActivity() returns a MainActivity.
 */
public final class BackPressRunnable implements Runnable {
    public final DetailFragment fragment;

    public BackPressRunnable(DetailFragment detailFragment) {
        this.fragment = detailFragment;
    }

    /**
     * Any other result from getActivity(), including null, makes this a no-op.
     */
    @Override
    public final void run() {
        ComponentActivity activity = this.fragment.getActivity();
        if (activity instanceof MainActivity) {
            activity.onBackPressed();
        }
    }
}
