/*
 * Holds the audiobook data for the library screen. The init block builds a repository over the
 * Room database DAO and exposes its stored list as LiveData. loadAudiobooks runs a
 * permission-gated scan of device audio on the IO dispatcher. containsBook and indexOfBook share
 * one matching rule, so a caller can test for a book and then find its position with the same
 * answer.
 */
package app.bookslist.callbacks

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.audiobook.model.Audiobook
import app.audiobook.repository.AudiobookRepository
import cz.teldario.ltaudiobookplayer.R
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LibraryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: AudiobookRepository
    val books: LiveData<List<Audiobook>>
    @JvmField
    val audiobookList: MutableLiveData<List<Audiobook>> = MutableLiveData()

    init {
        val audiobookDao = AudiobookRoomDatabase.getInstance(application).audiobookDao()
        repository = AudiobookRepository(audiobookDao)
        books = repository.allAudiobooks
    }

    /**
     * Without READ_EXTERNAL_STORAGE it shows a toast and returns an empty list without querying;
     * otherwise the query runs off the main thread and the same list handed to it is returned.
     */
    suspend fun loadAudiobooks(): List<Audiobook> {
        //Uri for album art
        val albumArtUri = Uri.parse("content://media/external/audio/albumart")
        val audioBooks = ArrayList<Audiobook>()

        //Function to query the audio files
        if (ContextCompat.checkSelfPermission(
                getApplication(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
        } else {
            //If permission not granted display toast
            Toast.makeText(
                getApplication(),
                R.string.required_permission_data,
                Toast.LENGTH_LONG
            ).show()
            return audioBooks
        }

        withContext(Dispatchers.IO) {
            QueryAudioFilesCoroutine(this@LibraryViewModel, albumArtUri, audioBooks).query()
        }
        return audioBooks
    }

    fun containsBook(audiobook: Audiobook, bookList: List<Audiobook>, groupByFolder: Boolean): Boolean {
        for (currentBook in bookList) {
            if (groupByFolder) {
                // When grouping by folder only the URI counts, compared ignoring case.
                if (currentBook.fileURI.equals(audiobook.fileURI, true)) {
                    return true
                }
            } else {
                // Otherwise a match on either name or URI is enough: a book "Dune" at "/a" matches
                // an entry "DUNE" at "/b" here, but not when grouping by folder.
                if (currentBook.bookName.equals(audiobook.bookName, true) ||
                    currentBook.fileURI.equals(audiobook.fileURI, true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Applies the same rule as containsBook and returns the first matching index, or -1 when
     * nothing matches, including for an empty list.
     */
    fun indexOfBook(bookName: String, fileURI: String, bookList: List<Audiobook>, groupByFolder: Boolean): Int {
        for ((index, currentBook) in bookList.withIndex()) {
            if (groupByFolder) {
                if (fileURI.equals(currentBook.fileURI, true)) {
                    return index
                }
            } else {
                if (bookName.equals(currentBook.bookName, true) ||
                    fileURI.equals(currentBook.fileURI, true)) {
                    return index
                }
            }
        }
        return -1
    }
}
