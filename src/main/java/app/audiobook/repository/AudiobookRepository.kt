/*
 * Exposes observable book lists and the current book from the DAO, all obtained once at
 * construction. The folder preference is read only here, so later changes to it do not affect
 * filteredAudiobooks.
 */
package app.audiobook.repository

import androidx.lifecycle.LiveData
import androidx.preference.PreferenceManager
import app.audiobook.dao.AudiobookDao
import app.audiobook.model.Audiobook
import cz.teldario.ltaudiobookplayer.common.Application

class AudiobookRepository(val audiobookDao: AudiobookDao) {

    val latestAudiobooks: LiveData<List<Audiobook>>
    val filteredAudiobooks: LiveData<List<Audiobook>>
    val allAudiobooks: LiveData<List<Audiobook>>
    val currentAudiobook: LiveData<Audiobook?>

    init {
        latestAudiobooks = audiobookDao.observeLibrary()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext())
        val bookFolder = sharedPreferences.getString("audiobook_folder_key", "") as String

        // The folder is wrapped in % wildcards, so it matches as a substring within a LIKE-style
        // pattern.
        filteredAudiobooks = audiobookDao.searchBooks("%$bookFolder%")
        allAudiobooks = audiobookDao.observeAllBooks()
        currentAudiobook = audiobookDao.observeCurrentBook()
    }
}
