/*
 * Exposes audiobook rows from the Room database to the UI as LiveData and turns each edit into a
 * coroutine in viewModelScope. In init the singleton database supplies the DAO, which is wrapped
 * in a repository whose two LiveData streams are published unchanged. Write methods skip any
 * repository methods and call its audiobookDao directly. Each write returns the launched Job, so a
 * caller can join or cancel it, and pending writes are cancelled when the view model is cleared.
 */
package app.audiobook

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.audiobook.model.Audiobook
import app.audiobook.repository.AudiobookRepository
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import kotlinx.coroutines.launch

/**
 * View model for the {@link Audiobook} entity.
 */
class AudiobookViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: AudiobookRepository
    @JvmField
    val audiobooks: LiveData<List<Audiobook>>
    @JvmField
    val currentAudiobook: LiveData<Audiobook?>

    /**
     * The order matters: repository must be assigned before the two LiveData fields, because they
     * are read from its properties.
     */
    init {
        val audiobookDao = AudiobookRoomDatabase.getInstance(application).audiobookDao()
        repository = AudiobookRepository(audiobookDao)
        audiobooks = repository.allAudiobooks
        // The value type is nullable, so observers must handle a null book.
        currentAudiobook = repository.currentAudiobook
    }

    fun insert(audiobook: Audiobook) = viewModelScope.launch {
        repository.audiobookDao.insertBook(audiobook)
    }

    fun update(audiobook: Audiobook) = viewModelScope.launch {
        repository.audiobookDao.updateBook(audiobook)
    }

    fun updateEqualizer(bookId: Long, equalizer: String) = viewModelScope.launch {
        repository.audiobookDao.updateEqualizer(bookId, equalizer)
    }

    /**
     * Both values go in a single DAO call, so they are written together.
     */
    fun updateReadStatusAndStartReading(bookId: Long, readStatus: Int, startReading: Long) =
        viewModelScope.launch {
            repository.audiobookDao.updateReadStatusAndStartReading(bookId, readStatus, startReading)
        }

    fun updateTags(bookId: Long, tags: String) = viewModelScope.launch {
        repository.audiobookDao.updateTags(bookId, tags)
    }

    /**
     * The play position and chapter are stored together through saveProgress.
     */
    fun updateActualPlayTime(bookId: Long, actualPlayTime: Long, actualPlayChapter: Int) =
        viewModelScope.launch {
            repository.audiobookDao.saveProgress(bookId, actualPlayTime, actualPlayChapter)
        }

    /** Makes the book the one playing now: playingNow is cleared on every book, then set on this one. */
    fun startReading(bookId: Long) = viewModelScope.launch {
        // Swapping these two calls would clear the flag just set, leaving no book marked as
        // playing.
        repository.audiobookDao.clearPlayingNow()
        repository.audiobookDao.setPlayingNow(bookId)
    }

    fun updateHidden(bookId: Long, hidden: Boolean) = viewModelScope.launch {
        repository.audiobookDao.setHidden(bookId, hidden)
    }

    /** Sets the deleted flag (removed from the library). */
    fun updateDeleted(bookId: Long, deleted: Boolean) = viewModelScope.launch {
        repository.audiobookDao.setDeleted(bookId, deleted)
    }

    fun updateFavourite(bookId: Long, favourite: Boolean) = viewModelScope.launch {
        repository.audiobookDao.setFavourite(bookId, favourite)
    }

    fun updatePlaybackSpeed(bookId: Long, speed: Float) = viewModelScope.launch {
        repository.audiobookDao.setPlaybackSpeed(bookId, speed)
    }

    fun updateBookmarks(bookId: Long, bookmarks: String) = viewModelScope.launch {
        repository.audiobookDao.updateBookmarks(bookId, bookmarks)
    }
}
