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
    val audiobooks: LiveData<List<Audiobook>>
    /**
     * Observers must handle a null value, since the type allows it.
     */
    val currentAudiobook: LiveData<Audiobook?>

    init {
        val audiobookDao = AudiobookRoomDatabase.getInstance(application).audiobookDao
        repository = AudiobookRepository(audiobookDao)
        audiobooks = repository.allAudiobooks
        currentAudiobook = repository.lastPlayedAudiobook
    }

    /**
     * Each write returns its Job, so a caller can wait for it. Writes still running are cancelled
     * when the view model is cleared.
     */
    fun insert(audiobook: Audiobook) = viewModelScope.launch {
        repository.audiobookDao.insert(audiobook)
    }

    fun update(audiobook: Audiobook) = viewModelScope.launch {
        repository.audiobookDao.update(audiobook)
    }

    fun updateEqualizer(bookId: Long, equalizer: String) = viewModelScope.launch {
        repository.audiobookDao.updateEqualizer(bookId, equalizer)
    }

    fun updateReadStatusAndStartReading(bookId: Long, newCurrentFileIndex: Int, newCurrentPosition: Long) =
        viewModelScope.launch {
            repository.audiobookDao.updateReadStatusAndStartReading(bookId, newCurrentFileIndex, newCurrentPosition)
        }

    fun updateTags(bookId: Long, tags: String) = viewModelScope.launch {
        repository.audiobookDao.updateTags(bookId, tags)
    }

    /**
     * Position and file index go in one DAO call, so they are written together.
     */
    fun updateActualPlayTime(bookId: Long, actualPlayTime: Long, currentFileIndex: Int) =
        viewModelScope.launch {
            repository.audiobookDao.updateActualPlayTime(bookId, actualPlayTime, currentFileIndex)
        }
}
