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
    public final void onChanged(Audiobook t) {
        // A null value means the book is gone; the fragment's audiobook stays untouched.
        Audiobook audiobook = (Audiobook) t;
        if (audiobook == null) {
            androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).navigateToBooksList();
            }
            return;
        }
        Audiobook current = this.fragment.audiobook;
        // When no book is loaded yet or the id differs, the whole book is replaced and reloaded.
        if (current == null || current.getId() != audiobook.getId()) {
            this.fragment.audiobook = audiobook;
            this.fragment.bindBookInfo();
            return;
        }
        // same audiobook: take over only the values that changed
        if (!Objects.equals(current.getTitle(), audiobook.getTitle())) {
            current.setTitle(audiobook.getTitle());
        }
        if (!Objects.equals(current.getAuthor(), audiobook.getAuthor())) {
            current.setAuthor(audiobook.getAuthor());
        }
        if (!Objects.equals(current.getDescription(), audiobook.getDescription())) {
            current.setDescription(audiobook.getDescription());
        }
        if (current.getSpeed() != audiobook.getSpeed()) {
            current.setSpeed(audiobook.getSpeed());
        }
        // updateProgress runs only when the file size actually changed.
        if (current.getFileSize() != audiobook.getFileSize()) {
            current.setFileSize(audiobook.getFileSize());
            this.fragment.updateProgress((int) current.getFileSize());
        }
    }
}
