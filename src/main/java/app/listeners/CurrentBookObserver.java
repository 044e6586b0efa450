package app.listeners;

import androidx.lifecycle.Observer;

import app.audiobook.model.Audiobook;
import cz.teldario.ltaudiobookplayer.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class CurrentBookObserver implements Observer {
    public final MainActivity activity;

    public CurrentBookObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        MainActivity mainActivity = activity;

        Audiobook newBook = (Audiobook) obj;
        Intrinsics.checkNotNullParameter(mainActivity, "");
        if (newBook != null) {
            Audiobook currentBook = mainActivity.currentAudiobook;
            if ((currentBook != null && currentBook.id == newBook.id) == true) {

                Audiobook currentBook2 = mainActivity.currentAudiobook;
                if (!Intrinsics.areEqual(currentBook2 == null ? null : currentBook2.bookAuthor, newBook.bookAuthor)) {
                    Audiobook currentBook3 = mainActivity.currentAudiobook;
                    if (currentBook3 != null) {
                        currentBook3.bookAuthor = newBook.bookAuthor;
                    }
                }
                Audiobook currentBook4 = mainActivity.currentAudiobook;
                if (!Intrinsics.areEqual(currentBook4 == null ? null : currentBook4.bookGenre, newBook.bookGenre)) {
                    Audiobook currentBook5 = mainActivity.currentAudiobook;
                    if (currentBook5 != null) {
                        currentBook5.bookGenre = newBook.bookGenre;
                    }
                }
                Audiobook currentBook6 = mainActivity.currentAudiobook;
                if (!Intrinsics.areEqual(currentBook6 == null ? null : currentBook6.bookReview, newBook.bookReview)) {
                    Audiobook currentBook7 = mainActivity.currentAudiobook;
                    if (currentBook7 != null) {
                        currentBook7.bookReview = newBook.bookReview;
                    }
                }
                Audiobook currentBook8 = mainActivity.currentAudiobook;
                if ((currentBook8 != null && currentBook8.sortOrder == newBook.sortOrder) == false && currentBook8 != null) {
                    currentBook8.sortOrder = newBook.sortOrder;
                    return;
                }
                return;
            }
            mainActivity.currentAudiobook = newBook;
        } else {
            mainActivity.currentAudiobook = null;
        }
        mainActivity.updatePlayingNowBottomSheet();
    }
}
