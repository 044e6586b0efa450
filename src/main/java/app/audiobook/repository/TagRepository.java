/*
 * Wraps a TagDao and asks it once, at construction, for an observable list of all tags, so every
 * reader of tags shares that single LiveData instance.
 */
package app.audiobook.repository;

import androidx.lifecycle.LiveData;

import app.audiobook.dao.TagDao;
import app.audiobook.model.Tag;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TagRepository {
    public final TagDao tagDao;

    public final LiveData<List<Tag>> tags;

    public TagRepository(TagDao tagDao) {
        Intrinsics.checkNotNullParameter(tagDao, "tagDao");
        this.tagDao = tagDao;
        this.tags = tagDao.observeAllTags();
    }
}
