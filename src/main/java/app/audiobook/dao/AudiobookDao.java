package app.audiobook.dao;

import androidx.lifecycle.LiveData;

import app.audiobook.model.Audiobook;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Audiobook data access. Methods taking a Continuation are Kotlin suspend functions and must be
 * called from a coroutine. LiveData methods emit again when the data changes. All other methods
 * block the calling thread.
 */
public interface AudiobookDao {

    Audiobook getLastPlayed();

    LiveData<List<Audiobook>> observeAllBooks();

    void removeBook(Audiobook book);

    LiveData<Audiobook> observeCurrentBook();

    /**
     * The suspend variants return a suspension marker or Unit, not a value the caller should
     * inspect.
     */
    Object renameBook(long id, String name, Continuation<? super Unit> $completion);

    LiveData<List<Audiobook>> observeLibrary();
    
    Object deleteById(long id, Continuation<? super Unit> $completion);

    Object updateFolder(long id, String folderPath, Continuation<? super Unit> $completion);

    Audiobook getBookById(long id);

    /**
     * updateProgress and savePosition take the same values in a different parameter order.
     */
    void updateProgress(long id, long time, int position);

    void deleteBook(Audiobook book);

    void savePosition(long id, int position, long time);

    void addBook(long id, String name, String totalTime, String folder, int state);

    void updateMetadata(long id, String author, String genre, String narrator, int bookRating, boolean bookReviewed, String review, String tags);

    Object setArchived(long id, boolean isArchivedInt, Continuation<? super Unit> $completion);

    LiveData<List<Audiobook>> searchBooks(String query);

    Object saveProgress(long id, long positionTime, int isFinished, Continuation<? super Unit> $completion);

    Object setFavourite(long id, boolean isFavouriteInt, Continuation<? super Unit> $completion);

    List<Audiobook> getAllBooks();

    Object insertBook(Audiobook audiobook, Continuation<? super Unit> $completion);

    Object setPlaybackSpeed(long id, float speed, Continuation<? super Unit> $completion);

    Object clearAll(Continuation<? super Unit> $completion);

    Object updatePlaybackPosition(long id, int chapterPosition, long timeListened, Continuation<? super Unit> $completion);

    Object updateBook(Audiobook audiobook, Continuation<? super Unit> $completion);

    Object updateTitle(long id, String title, Continuation<? super Unit> $completion);

    Object setFinished(long id, boolean isFinished, Continuation<? super Unit> $completion);
}
