package ui.detail.dialogs;

import androidx.activity.ComponentActivity;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.detail.DetailFragment;

/**
 * Forwards a back press to the activity, but only when the fragment's s() returns a MainActivity.
 */
public final class BackPressRunnable implements Runnable {
    public final DetailFragment fragment;

    public BackPressRunnable(DetailFragment detailFragment) {
        this.fragment = detailFragment;
    }

    /**
     * Any other result from s(), including null, makes this a no-op.
     */
    @Override
    public final void run() {
        ComponentActivity activity = this.fragment.s();
        if (activity instanceof MainActivity) {
            activity.onBackPressed();
        }
    }
}
