package app.audiobook.repository

import androidx.lifecycle.LiveData
import androidx.preference.PreferenceManager
import app.audiobook.dao.AudiobookDao
import app.audiobook.model.Audiobook
import cz.teldario.ltaudiobookplayer.common.Application

class AudiobookRepository(private val audiobookDao: AudiobookDao) {

    private val latestAudiobooks: LiveData<List<Audiobook>>
    private val filteredAudiobooks: LiveData<List<Audiobook>>
    private val allAudiobooks: LiveData<List<Audiobook>>
    private val lastPlayedAudiobook: LiveData<Audiobook>

    init {
        latestAudiobooks = audiobookDao.getLibraryLiveData()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext())
        // The folder is read once, so a later change to the preference does not re-filter this
        // repository.
        val bookFolder = sharedPreferences.getString("audiobook_folder_key", "") as String

        // The % on both sides is the SQL LIKE wildcard, matching values that contain the folder
        // text anywhere.
        filteredAudiobooks = audiobookDao.getBookLiveData("%$bookFolder%")
        allAudiobooks = audiobookDao.getAllBooksLiveData()
        lastPlayedAudiobook = audiobookDao.getCurrentBookLiveData()
    }

    fun getDao(): AudiobookDao = audiobookDao
    fun getLatestAudiobooks(): LiveData<List<Audiobook>> = latestAudiobooks
    fun getAllAudiobooks(): LiveData<List<Audiobook>> = allAudiobooks
    fun getFilteredAudiobooks(): LiveData<List<Audiobook>> = filteredAudiobooks
    fun getLastPlayedAudiobook(): LiveData<Audiobook> = lastPlayedAudiobook
}
