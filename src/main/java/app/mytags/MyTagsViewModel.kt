/*
 * Exposes tags from the Room database as LiveData and runs each tag edit as a coroutine in
 * viewModelScope. The tag DAO comes from the singleton database and is wrapped in a repository.
 * Reads use the repository's tags, while insert, update and delete call its tagDao directly. Each
 * write returns its Job.
 */
package app.mytags

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import app.audiobook.model.Tag
import app.audiobook.repository.TagRepository
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import kotlinx.coroutines.launch

class MyTagsViewModel (application: Application) : AndroidViewModel(application) {

    private val tagRepository: TagRepository
    @JvmField
    val tags: LiveData<List<Tag>>

    init {
        val tagDao =
                AudiobookRoomDatabase.getInstance(application).tagDao()
        tagRepository = TagRepository(tagDao)
        tags = tagRepository.tags
    }

    fun insert(tag: Tag) = viewModelScope.launch {
        tagRepository.tagDao.insertTag(tag)
    }

    fun update(tag: Tag) = viewModelScope.launch {
        tagRepository.tagDao.updateTag(tag)
    }

    /**
     * Removes the tag by its id, not by passing the entity.
     */
    fun delete(tagId: Long) = viewModelScope.launch {
        tagRepository.tagDao.deleteTag(tagId)
    }

}
