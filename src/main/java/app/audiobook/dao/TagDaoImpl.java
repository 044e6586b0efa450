/*
 * Implements TagDao with Room over tag_table, whose columns are id and tagName. The constructor
 * builds one insert adapter, one update adapter and one shared delete statement, and the write
 * methods reuse them. Each write runs in its own transaction, either on the caller's thread in
 * addTag or through CoroutinesRoom.execute in the suspending methods. Both reads turn each cursor
 * row into a Tag and map a NULL tagName to a null name. observeAllTags re-runs its query when
 * Room's invalidation tracker sees tag_table change.
 */
package app.audiobook.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.audiobook.model.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TagDaoImpl implements TagDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<Tag> insertAdapter;

  public final EntityDeletionOrUpdateAdapter<Tag> updateAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public TagDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds a tagId of 0 as NULL, so SQLite assigns the id. For example,
        // Tag(0,"x") gets a fresh id, while Tag(5,"x") is stored with id 5. OR IGNORE skips a
        // conflicting row silently instead of throwing.
        return "INSERT OR IGNORE INTO `tag_table` (`id`,`tagName`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag entity) {
        stmt.bindLong(1, entity.tagId);
        if (entity.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.name);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        // Parameter 3 is the WHERE id and takes the same tagId as the SET, so the id never
        // changes. OR ABORT makes a constraint violation throw.
        return "UPDATE OR ABORT `tag_table` SET `id` = ?,`tagName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tag entity) {
        stmt.bindLong(1, entity.tagId);
        if (entity.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.name);
        }
        stmt.bindLong(3, entity.tagId);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The placeholder is bound per call in deleteTag, and SharedSQLiteStatement reuses the
        // compiled statement between calls.
        final String _query = "DELETE FROM tag_table WHERE id=?";
        return _query;
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public void addTag(final Tag tag) {
    // Room's guard against making this blocking call from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(tag);
      // Marking success before endTransaction commits the insert. If insert throws, endTransaction
      // in the finally block rolls it back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Object updateTag(final Tag tag, Continuation<? super Unit> $completion) {
    // The true flag asks CoroutinesRoom to run the callable on Room's transaction executor rather
    // than the caller's thread.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle returns the number of rows changed, and that count is dropped, so a tag whose
          // id has no row updates nothing without error.
          updateAdapter.handle(tag);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertTag(final Tag tag, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(tag);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteTag(final long id, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the finally block after
        // endTransaction, so it goes back to the shared holder even when the delete throws. An id
        // with no row deletes zero rows.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        _stmt.bindLong(1, id);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<List<Tag>> observeAllTags() {
    final String _sql = "SELECT * from tag_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing false means the query is not wrapped in a transaction. The callable runs again each
    // time tag_table is invalidated while the LiveData has active observers.
    return database.getInvalidationTracker().createLiveData(new String[] {"tag_table"}, false, new Callable<List<Tag>>() {
      @Override
      public List<Tag> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
          // getCount presizes the list, so an empty table yields an empty list, never null.
          final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Tag _item;
            final long _tmpTagId;
            _tmpTagId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item = new Tag(_tmpTagId,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The LiveData may re-run the query many times, so the pooled query is released only when
      // this callable is garbage-collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Tag> getAllTags() {
    final String _sql = "SELECT * from tag_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Tag _item;
        final long _tmpTagId;
        _tmpTagId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item = new Tag(_tmpTagId,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This one-shot query is released right after its cursor closes, unlike the one in
      // observeAllTags.
      _statement.release();
    }
  }
}
