package app.player.dialog;

import androidx.lifecycle.Observer;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import app.audiobook.model.Audiobook;

import java.util.Objects;

/**
 * Keeps the player's audiobook in step with the observed value.
 */
public final class PlayerAudiobookObserver implements Observer<Audiobook> {
    public final PlayerFragment fragment;

    public PlayerAudiobookObserver(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final void onChanged(Audiobook audiobook) {
        // A null value means the book is gone; the fragment's audiobook stays untouched.
        if (audiobook == null) {
            androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).navigateToBooksList();
            }
            return;
        }
        Audiobook current = this.fragment.audiobook;
        // When no book is loaded yet or the id differs, the whole book is replaced and reloaded.
        if (current == null || current.id != audiobook.id) {
            this.fragment.audiobook = audiobook;
            this.fragment.bindBookInfo();
            return;
        }
        // same audiobook: take over only the values that changed (its name and first chapter
        // title are fixed on the model)
        if (!Objects.equals(current.bookAuthor, audiobook.bookAuthor)) {
            current.bookAuthor = audiobook.bookAuthor;
        }
        if (current.speed != audiobook.speed) {
            current.speed = audiobook.speed;
        }
        // the service stores the start and finish dates
        current.startReading = audiobook.startReading;
        current.stopReading = audiobook.stopReading;
        // updateProgress runs only when actualPlayTime actually changed.
        if (current.actualPlayTime != audiobook.actualPlayTime) {
            current.actualPlayTime = audiobook.actualPlayTime;
            this.fragment.updateProgress((int) current.actualPlayTime);
        }
    }
}
