/*
 * Declares the data access methods for stored audiobooks. They come in three kinds: blocking reads
 * and writes, LiveData queries that observe the library, the current book or search results, and
 * suspending writes keyed by book id. The suspending methods take a Continuation and return
 * Object, which is how Kotlin suspend functions appear from Java.
 */
package app.audiobook.dao;

import androidx.lifecycle.LiveData;

import app.audiobook.model.Audiobook;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AudiobookDao {

    Audiobook getLastPlayed();

    LiveData<List<Audiobook>> observeAllBooks();

    /**
     * Blocking counterpart of updateBook, which takes the same whole Audiobook but suspends.
     */
    void updateBookBlocking(Audiobook book);

    LiveData<Audiobook> observeCurrentBook();

    /**
     * Under the Kotlin calling convention, the Object returned is either the result or the
     * coroutine-suspended marker, and $completion receives the outcome once the write finishes.
     */
    Object updateTags(long id, String tags, Continuation<? super Unit> $completion);

    LiveData<List<Audiobook>> observeLibrary();
    
    Object setPlayingNow(long id, Continuation<? super Unit> $completion);

    Object updateEqualizer(long id, String equalizer, Continuation<? super Unit> $completion);

    Audiobook getBookById(long id);

    /**
     * updateProgress and saveProgress set the same columns: updateProgress blocks, saveProgress suspends.
     */
    void updateProgress(long id, long actualPlayTime, int actualPlayChapter);

    /**
     * Blocking counterpart of the suspending insertBook.
     */
    void insertBookBlocking(Audiobook book);

    /**
     * Blocking, while updateReadStatusAndStartReading, which sets the read status with a start
     * time, suspends.
     */
    void updateReadStatusAndStopReading(long id, int readStatus, long stopReading);

    void saveReview(long id, String author, String genre, String review, int stars);

    /**
     * Writes every user-editable field in one call, a superset of the fields saveReview sets.
     */
    void updateMetadata(long id, String author, String genre, String review, int stars, boolean favourite, String tags, String bookmarks);

    Object setHidden(long id, boolean hidden, Continuation<? super Unit> $completion);

    LiveData<List<Audiobook>> searchBooks(String query);

    Object saveProgress(long id, long actualPlayTime, int actualPlayChapter, Continuation<? super Unit> $completion);

    Object setFavourite(long id, boolean favourite, Continuation<? super Unit> $completion);

    List<Audiobook> getAllBooks();

    Object insertBook(Audiobook audiobook, Continuation<? super Unit> $completion);

    Object setPlaybackSpeed(long id, float speed, Continuation<? super Unit> $completion);

    Object clearPlayingNow(Continuation<? super Unit> $completion);

    Object updateReadStatusAndStartReading(long id, int readStatus, long startReading, Continuation<? super Unit> $completion);

    Object updateBook(Audiobook audiobook, Continuation<? super Unit> $completion);

    Object updateBookmarks(long id, String bookmarks, Continuation<? super Unit> $completion);

    Object setDeleted(long id, boolean deleted, Continuation<? super Unit> $completion);
}
