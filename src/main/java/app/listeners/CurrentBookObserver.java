/*
 * Keeps the activity's current audiobook in step with an observed value. A null value clears it
 * and a book with a different id replaces it, and both cases then refresh the bottom sheet. A book
 * with the same id only has its author, genre, review and star rating copied onto the existing
 * object, and the bottom sheet is not refreshed.
 */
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
    public final void onChanged(Object value) {
        Audiobook newBook = (Audiobook) value;
        Intrinsics.checkNotNullParameter(activity, "");
        if (newBook != null) {
            Audiobook currentBook = activity.currentAudiobook;
            // For the same id, fields are copied into the object the activity already holds, so
            // any other code keeping that reference sees the new values too.
            if ((currentBook != null && currentBook.id == newBook.id) == true) {

                if (!Intrinsics.areEqual(currentBook == null ? null : currentBook.bookAuthor, newBook.bookAuthor)) {
                    if (currentBook != null) {
                        currentBook.bookAuthor = newBook.bookAuthor;
                    }
                }
                if (!Intrinsics.areEqual(currentBook == null ? null : currentBook.bookGenre, newBook.bookGenre)) {
                    if (currentBook != null) {
                        currentBook.bookGenre = newBook.bookGenre;
                    }
                }
                if (!Intrinsics.areEqual(currentBook == null ? null : currentBook.bookReview, newBook.bookReview)) {
                    if (currentBook != null) {
                        currentBook.bookReview = newBook.bookReview;
                    }
                }
                // The star rating is compared as a number and copied last; both exits return
                // before updatePlayingNowBottomSheet.
                if ((currentBook != null && currentBook.bookReviewStars == newBook.bookReviewStars) == false && currentBook != null) {
                    currentBook.bookReviewStars = newBook.bookReviewStars;
                    return;
                }
                return;
            }
            // Also reached when no book is current yet.
            activity.currentAudiobook = newBook;
        } else {
            activity.currentAudiobook = null;
        }
        activity.updatePlayingNowBottomSheet();
    }
}
