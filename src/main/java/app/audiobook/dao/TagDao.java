/*
 * Declares tag storage: a blocking list read and a blocking addTag, a LiveData watching every tag,
 * and suspending update, insert and delete-by-id.
 */
package app.audiobook.dao;

import androidx.lifecycle.LiveData;

import app.audiobook.model.Tag;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface TagDao {
  List<Tag> getAllTags();

  LiveData<List<Tag>> observeAllTags();

  void addTag(Tag tag);

  Object updateTag(Tag tag, Continuation<? super Unit> $completion);

  Object insertTag(Tag tag, Continuation<? super Unit> $completion);

  Object deleteTag(long id, Continuation<? super Unit> $completion);
}
