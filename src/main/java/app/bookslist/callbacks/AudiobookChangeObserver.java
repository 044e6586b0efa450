/*
 * Watches for changes to one audiobook and asks the hosting MainActivity to refresh its
 * now-playing display whenever an emitted audiobook has the same id as the audiobook given at
 * construction.
 */
package app.bookslist.callbacks;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.audiobook.model.Audiobook;

import cz.teldario.ltaudiobookplayer.MainActivity;

public final class AudiobookChangeObserver implements Observer {
    public final Audiobook audiobook;
    public final FragmentActivity activity;

    @Override
    public final void onChanged(Object value) {
        Audiobook changed = (Audiobook) value;
        // Null emissions are ignored, and the activity is cast directly, so it must be a
        // MainActivity.
        if (changed != null && audiobook.id == changed.id) {
            ((MainActivity) activity).updateNowPlaying();
        }
    }

    public AudiobookChangeObserver(Audiobook audiobook, FragmentActivity fragmentActivity) {
        this.audiobook = audiobook;
        activity = fragmentActivity;
    }
}
