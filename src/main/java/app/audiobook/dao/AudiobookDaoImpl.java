/*
 * Reads and writes Audiobook rows of audiobook_table through Room. The constructor builds an
 * insert adapter, a full-row update adapter and fourteen fixed UPDATE statements. bindAudiobook
 * fills row parameters for both adapters, bindArgs fills the fixed statements and queries, and
 * readAudiobooks turns cursors back into books. Blocking methods run on the caller's thread
 * through executeUpdate and query, suspend methods hand the same work to CoroutinesRoom.execute,
 * and observe returns LiveData that reruns its query when the table changes. Current-book reads
 * take one row with playingNow = 1, so clearPlayingNow must run before setPlayingNow to leave a
 * single marked row.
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
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.audiobook.model.Audiobook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * AudiobookDao over audiobook_table. Its 29 columns follow the 29 constructor parameters of
 * Audiobook by position.
 */
public final class AudiobookDaoImpl implements AudiobookDao {
  /**
   * Supplies transactions, blocking queries, the coroutine executor and the invalidation tracker
   * for every method below.
   */
  public final RoomDatabase database;

  /**
   * Shared by insertBook and insertBookBlocking; its bind fills parameters 1 to 29 through
   * bindAudiobook.
   */
  public final EntityInsertionAdapter<Audiobook> insertAdapter;

  /**
   * Shared by updateBook and updateBookBlocking; it rewrites all 29 columns of the row whose id
   * matches the book's id.
   */
  public final EntityDeletionOrUpdateAdapter<Audiobook> updateAdapter;

  /**
   * Serves both the blocking updateProgress and the suspend saveProgress; each use acquires and
   * releases it through executeUpdate.
   */
  public final SharedSQLiteStatement updateProgressStatement;

  public final SharedSQLiteStatement stopReadingStatement;

  public final SharedSQLiteStatement reviewStatement;

  public final SharedSQLiteStatement updateMetadataStatement;

  public final SharedSQLiteStatement tagsStatement;

  public final SharedSQLiteStatement equalizerStatement;

  public final SharedSQLiteStatement bookmarksStatement;

  public final SharedSQLiteStatement hiddenStatement;

  public final SharedSQLiteStatement deletedStatement;

  public final SharedSQLiteStatement favouriteStatement;

  public final SharedSQLiteStatement playbackSpeedStatement;

  public final SharedSQLiteStatement startReadingStatement;

  public final SharedSQLiteStatement playingNowClearStatement;

  public final SharedSQLiteStatement playingNowSetStatement;

  /**
   * The order here is the parameter order of the insert and must match the indexes in
   * bindAudiobook; the update query spells out the same order separately.
   */
  private static final String COLUMNS = "`id`,`bookName`,`bookChapter`,`bookAuthor`,`path`,`fileURI`,`readStatus`,`startReading`,`stopReading`,`favourite`,`playingNow`,`actualPlayTime`,`actualPlayChapter`,`duration`,`chaptersJSON`,`pictureByteArray`,`existsInStorage`,`bookReview`,`bookGenre`,`bookReviewStars`,`hidden`,`tags`,`bookmarks`,`coverArt`,`deleted`,`calendar`,`playbackSpeed`,`equalizer`,`bookFolderName`";

  public AudiobookDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Audiobook>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE: a second book with the same bookName (unique index) is skipped, not thrown.
        return "INSERT OR IGNORE INTO `audiobook_table` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Audiobook entity) {
        bindAudiobook(stmt, entity);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Audiobook>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception, where the
        // insert's OR IGNORE would skip the row; SET id and WHERE id get the same value, so the id
        // itself never changes.
        return "UPDATE OR ABORT `audiobook_table` SET `id` = ?,`bookName` = ?,`bookChapter` = ?,`bookAuthor` = ?,`path` = ?,`fileURI` = ?,`readStatus` = ?,`startReading` = ?,`stopReading` = ?,`favourite` = ?,`playingNow` = ?,`actualPlayTime` = ?,`actualPlayChapter` = ?,`duration` = ?,`chaptersJSON` = ?,`pictureByteArray` = ?,`existsInStorage` = ?,`bookReview` = ?,`bookGenre` = ?,`bookReviewStars` = ?,`hidden` = ?,`tags` = ?,`bookmarks` = ?,`coverArt` = ?,`deleted` = ?,`calendar` = ?,`playbackSpeed` = ?,`equalizer` = ?,`bookFolderName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Audiobook entity) {
        bindAudiobook(stmt, entity);
        // Parameter 30 is the WHERE id after the 29 SET values. For a book with id 7, parameters 1
        // and 30 are both 7, so row 7 is rewritten in place; an id that is not stored updates no
        // row.
        stmt.bindLong(30, entity.id);
      }
    };
    // bindArgs fills each statement's placeholders in the order the caller passes its varargs, so
    // every call site must follow the ? order here; updateProgress, for instance, passes time,
    // chapter, id.
    this.updateProgressStatement = statement(database, "UPDATE audiobook_table SET actualPlayTime = ?, actualPlayChapter = ? WHERE id = ?");
    this.stopReadingStatement = statement(database, "UPDATE audiobook_table SET readStatus = ?, stopReading = ? WHERE id = ?");
    this.reviewStatement = statement(database, "UPDATE audiobook_table SET bookAuthor = ?, bookGenre = ?, bookReview = ?, bookReviewStars = ? WHERE id = ?");
    this.updateMetadataStatement = statement(database, "UPDATE audiobook_table SET bookAuthor = ?, bookGenre = ?, bookReview = ?, bookReviewStars = ?, favourite = ?, tags = ?, bookmarks = ? WHERE id = ?");
    this.tagsStatement = statement(database, "UPDATE audiobook_table SET tags = ? WHERE id = ?");
    this.equalizerStatement = statement(database, "UPDATE audiobook_table SET equalizer = ? WHERE id = ?");
    this.bookmarksStatement = statement(database, "UPDATE audiobook_table SET bookmarks = ? WHERE id = ?");
    this.hiddenStatement = statement(database, "UPDATE audiobook_table SET hidden = ? WHERE id = ?");
    this.deletedStatement = statement(database, "UPDATE audiobook_table SET deleted = ? WHERE id = ?");
    this.favouriteStatement = statement(database, "UPDATE audiobook_table SET favourite = ? WHERE id = ?");
    this.playbackSpeedStatement = statement(database, "UPDATE audiobook_table SET playbackSpeed = ? WHERE id = ?");
    this.startReadingStatement = statement(database, "UPDATE audiobook_table SET readStatus = ?, startReading = ? WHERE id = ?");
    // It has no WHERE clause and no placeholders: it resets the flag on every row, and
    // clearPlayingNow runs it with no arguments.
    this.playingNowClearStatement = statement(database, "UPDATE audiobook_table SET playingNow = 0");
    this.playingNowSetStatement = statement(database, "UPDATE audiobook_table SET playingNow = 1 WHERE id = ?");
  }

  /**
   * Wraps fixed SQL so Room can compile it once and hand the compiled statement out again through
   * acquire and release.
   */
  private static SharedSQLiteStatement statement(RoomDatabase database, final String sql) {
    return new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return sql;
      }
    };
  }

  private static void bindAudiobook(SupportSQLiteStatement stmt, Audiobook entity) {
    // Indexes are 1-based and follow COLUMNS, and the update adapter then adds index 30. The id
    // goes in as a plain long; only the insert's nullif treats 0 specially.
    stmt.bindLong(1, entity.id);
    stmt.bindString(2, entity.bookName);
    stmt.bindString(3, entity.bookChapter);
    stmt.bindString(4, entity.bookAuthor);
    stmt.bindString(5, entity.path);
    stmt.bindString(6, entity.fileURI);
    stmt.bindLong(7, entity.readStatus);
    stmt.bindLong(8, entity.startReading);
    stmt.bindLong(9, entity.stopReading);
    // Booleans are stored as 1 or 0, and readAudiobooks reads any nonzero value back as true.
    stmt.bindLong(10, entity.isFavourite ? 1 : 0);
    stmt.bindLong(11, entity.isPlayingNow ? 1 : 0);
    stmt.bindLong(12, entity.actualPlayTime);
    stmt.bindLong(13, entity.actualPlayChapter);
    stmt.bindLong(14, entity.duration);
    stmt.bindString(15, entity.chaptersJSON);
    stmt.bindBlob(16, entity.pictureByteArray);
    stmt.bindLong(17, entity.existsInStorage ? 1 : 0);
    stmt.bindString(18, entity.bookReview);
    stmt.bindString(19, entity.bookGenre);
    stmt.bindLong(20, entity.bookReviewStars);
    stmt.bindLong(21, entity.isHidden ? 1 : 0);
    stmt.bindString(22, entity.tags);
    stmt.bindString(23, entity.bookmarks);
    stmt.bindString(24, entity.coverArt);
    stmt.bindLong(25, entity.isDeleted ? 1 : 0);
    stmt.bindString(26, entity.calendar);
    // The float speed is widened to a double for storage and narrowed back with getFloat when
    // read.
    stmt.bindDouble(27, entity.speed);
    stmt.bindString(28, entity.equalizer);
    stmt.bindString(29, entity.bookFolderName);
  }

  /** Binds Long/Integer/Boolean/Float/String arguments in order. */
  private static void bindArgs(SupportSQLiteProgram stmt, Object... args) {
    // The index is i + 1 because SQLite placeholders start at 1. Float is tested before Number, so
    // a speed such as 1.5f binds as 1.5; through longValue it would become 1. Every other Number,
    // Double included, binds as a long, and any value that is neither a Number nor a Boolean is
    // cast to String.
    for (int i = 0; i < args.length; i++) {
      final Object arg = args[i];
      if (arg instanceof Boolean) {
        stmt.bindLong(i + 1, ((Boolean) arg) ? 1 : 0);
      } else if (arg instanceof Float) {
        stmt.bindDouble(i + 1, (Float) arg);
      } else if (arg instanceof Number) {
        stmt.bindLong(i + 1, ((Number) arg).longValue());
      } else {
        stmt.bindString(i + 1, (String) arg);
      }
    }
  }

  /** Runs one shared UPDATE in a transaction, blocking the caller. */
  private void executeUpdate(SharedSQLiteStatement statement, Object... args) {
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it is returned even when the update throws. setTransactionSuccessful is
    // reached only on success, so a failure rolls the change back. The affected-row count is
    // dropped: an id that matches no row changes nothing and raises no error.
    final SupportSQLiteStatement _stmt = statement.acquire();
    bindArgs(_stmt, args);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      statement.release(_stmt);
    }
  }

  /** The suspend form of executeUpdate: Room runs it in a transaction on its own executor. */
  private Object suspendUpdate(final SharedSQLiteStatement statement, Continuation<? super Unit> $completion, final Object... args) {
    // The varargs sit after the continuation because Java allows them only in last position. As
    // with any suspend function called from Java, the returned Object is either Unit or the marker
    // that the coroutine suspended.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        executeUpdate(statement, args);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  private static List<Audiobook> readAudiobooks(Cursor _cursor) {
    // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow fails if
    // any of the 29 is absent, so every query fed here must select them all, as SELECT * does.
    final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _bookName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookName");
    final int _bookChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "bookChapter");
    final int _bookAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "bookAuthor");
    final int _path = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
    final int _fileURI = CursorUtil.getColumnIndexOrThrow(_cursor, "fileURI");
    final int _readStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "readStatus");
    final int _startReading = CursorUtil.getColumnIndexOrThrow(_cursor, "startReading");
    final int _stopReading = CursorUtil.getColumnIndexOrThrow(_cursor, "stopReading");
    final int _favourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
    final int _playingNow = CursorUtil.getColumnIndexOrThrow(_cursor, "playingNow");
    final int _actualPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "actualPlayTime");
    final int _actualPlayChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "actualPlayChapter");
    final int _duration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
    final int _chaptersJSON = CursorUtil.getColumnIndexOrThrow(_cursor, "chaptersJSON");
    final int _pictureByteArray = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureByteArray");
    final int _existsInStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "existsInStorage");
    final int _bookReview = CursorUtil.getColumnIndexOrThrow(_cursor, "bookReview");
    final int _bookGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "bookGenre");
    final int _bookReviewStars = CursorUtil.getColumnIndexOrThrow(_cursor, "bookReviewStars");
    final int _hidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
    final int _tags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
    final int _bookmarks = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarks");
    final int _coverArt = CursorUtil.getColumnIndexOrThrow(_cursor, "coverArt");
    final int _deleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
    final int _calendar = CursorUtil.getColumnIndexOrThrow(_cursor, "calendar");
    final int _playbackSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackSpeed");
    final int _equalizer = CursorUtil.getColumnIndexOrThrow(_cursor, "equalizer");
    final int _bookFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookFolderName");
    // getCount only sizes the list. moveToNext starts before the first row, so an empty cursor
    // yields an empty list, never null.
    final List<Audiobook> _result = new ArrayList<Audiobook>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Arguments follow the Audiobook constructor order, the same as COLUMNS; integer flags
      // become booleans by comparing them with 0.
      _result.add(new Audiobook(_cursor.getLong(_id), _cursor.getString(_bookName),
          _cursor.getString(_bookChapter), _cursor.getString(_bookAuthor), _cursor.getString(_path),
          _cursor.getString(_fileURI), _cursor.getInt(_readStatus), _cursor.getLong(_startReading),
          _cursor.getLong(_stopReading), _cursor.getInt(_favourite) != 0,
          _cursor.getInt(_playingNow) != 0, _cursor.getLong(_actualPlayTime),
          _cursor.getInt(_actualPlayChapter), _cursor.getLong(_duration),
          _cursor.getString(_chaptersJSON), _cursor.getBlob(_pictureByteArray),
          _cursor.getInt(_existsInStorage) != 0, _cursor.getString(_bookReview),
          _cursor.getString(_bookGenre), _cursor.getInt(_bookReviewStars),
          _cursor.getInt(_hidden) != 0, _cursor.getString(_tags), _cursor.getString(_bookmarks),
          _cursor.getString(_coverArt), _cursor.getInt(_deleted) != 0,
          _cursor.getString(_calendar), _cursor.getFloat(_playbackSpeed),
          _cursor.getString(_equalizer), _cursor.getString(_bookFolderName)));
    }
    return _result;
  }

  /** Blocking query; the statement is released with the cursor. */
  private List<Audiobook> query(String _sql, Object... args) {
    // args.length gives the number of ? in the SQL, so every placeholder needs exactly one
    // argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    bindArgs(_statement, args);
    // Fails fast when the caller is inside a Room suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return readAudiobooks(_cursor);
    } finally {
      // The cursor is closed before the statement is released back to Room, even when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /** The query runs again whenever audiobook_table is invalidated. */
  private LiveData<List<Audiobook>> observe(String _sql, Object... args) {
    // Arguments are bound once, here, and the same statement is reused on every rerun. Each
    // LiveData therefore keeps the arguments it was created with, and a new search needs a new
    // call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    bindArgs(_statement, args);
    // false runs the query outside a transaction. The table list decides which writes trigger a
    // rerun, so any write to audiobook_table, the single-column UPDATEs above included, refreshes
    // every observer.
    return database.getInvalidationTracker().createLiveData(new String[] {"audiobook_table"}, false, new Callable<List<Audiobook>>() {
      @Override
      public List<Audiobook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readAudiobooks(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Release happens only when the callable is garbage-collected, because the statement must
        // outlive every rerun.
        _statement.release();
      }
    });
  }

  private static Audiobook firstOrNull(List<Audiobook> books) {
    // An empty list gives null, otherwise the first element; the LIMIT 1 readers have at most one.
    return books.isEmpty() ? null : books.get(0);
  }

  @Override
  public Audiobook getLastPlayed() {
    // If several rows have playingNow = 1, LIMIT 1 without ORDER BY leaves SQLite to pick which
    // one is returned; the result is null when none is marked.
    return firstOrNull(query("SELECT * FROM audiobook_table WHERE playingNow = 1 LIMIT 1"));
  }

  @Override
  public LiveData<List<Audiobook>> observeAllBooks() {
    // There is no ORDER BY, so rows come in whatever order SQLite returns them.
    return observe("SELECT * FROM audiobook_table");
  }

  @Override
  public void updateBookBlocking(final Audiobook book) {
    // The changed-row count from handle is ignored; a book whose id is not stored leaves the table
    // unchanged without an error.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(book);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<Audiobook> observeCurrentBook() {
    // This uses the same SQL as getLastPlayed but observes it. The statement has no parameters, so
    // it is acquired with 0, and the LiveData emits null whenever no row is marked.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM audiobook_table WHERE playingNow = 1 LIMIT 1", 0);
    return database.getInvalidationTracker().createLiveData(new String[] {"audiobook_table"}, false, new Callable<Audiobook>() {
      @Override
      public Audiobook call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return firstOrNull(readAudiobooks(_cursor));
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /** Sets tags. */
  @Override
  public Object updateTags(final long id, final String tags, Continuation<? super Unit> $completion) {
    // tags comes before id, matching the order of the two placeholders in tagsStatement.
    return suspendUpdate(tagsStatement, $completion, tags, id);
  }

  @Override
  public LiveData<List<Audiobook>> observeLibrary() {
    // The most recent startReading comes first.
    return observe("SELECT * FROM audiobook_table ORDER BY startReading DESC");
  }

  /** Marks the book as the one playing now (after clearPlayingNow). */
  @Override
  public Object setPlayingNow(final long id, Continuation<? super Unit> $completion) {
    // Only this one row is set; other rows keep whatever flag they already had.
    return suspendUpdate(playingNowSetStatement, $completion, id);
  }

  /** Sets the equalizer. */
  @Override
  public Object updateEqualizer(final long id, final String equalizer, Continuation<? super Unit> $completion) {
    return suspendUpdate(equalizerStatement, $completion, equalizer, id);
  }

  @Override
  public Audiobook getBookById(long id) {
    // Null when no row has this id.
    return firstOrNull(query("SELECT * FROM audiobook_table WHERE id = ?", id));
  }

  @Override
  public void updateProgress(long id, long time, int chapter) {
    database.assertNotSuspendingTransaction();
    // time, chapter and id follow the placeholder order actualPlayTime, actualPlayChapter, id.
    executeUpdate(updateProgressStatement, time, chapter, id);
  }

  /** Inserts a book that is not stored yet (backup import). */
  @Override
  public void insertBookBlocking(final Audiobook book) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Under OR IGNORE a conflicting book is dropped silently. insert returns nothing, so the
      // caller cannot tell that the book was skipped.
      insertAdapter.insert(book);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /** Sets readStatus and stopReading (a finished book: status 1, now). */
  @Override
  public void updateReadStatusAndStopReading(long id, int readStatus, long stopReading) {
    database.assertNotSuspendingTransaction();
    // readStatus, stopReading and id follow the placeholders of stopReadingStatement.
    executeUpdate(stopReadingStatement, readStatus, stopReading, id);
  }

  /** Saves the review: author, genre, review and stars. */
  @Override
  public void saveReview(long id, String author, String genre, String review, int stars) {
    database.assertNotSuspendingTransaction();
    // Four values come first, then id; only these four columns change.
    executeUpdate(reviewStatement, author, genre, review, stars, id);
  }

  @Override
  public void updateMetadata(long id, String author, String genre, String review, int stars, boolean favourite, String tags, String bookmarks) {
    database.assertNotSuspendingTransaction();
    // favourite is a Boolean and binds as 1 or 0; tags and bookmarks overwrite the stored strings
    // in full.
    executeUpdate(updateMetadataStatement, author, genre, review, stars, favourite, tags, bookmarks, id);
  }

  /** Sets hidden. */
  @Override
  public Object setHidden(final long id, final boolean hidden, Continuation<? super Unit> $completion) {
    return suspendUpdate(hiddenStatement, $completion, hidden, id);
  }

  /** Books whose folder (fileURI) is LIKE the pattern. */
  @Override
  public LiveData<List<Audiobook>> searchBooks(String query) {
    // The argument is bound unchanged as the LIKE pattern, so wildcards come from the caller:
    // %rings% matches any fileURI containing rings, while rings alone matches only an equal
    // fileURI, ignoring ASCII case.
    return observe("SELECT * FROM audiobook_table WHERE fileURI LIKE ?", query);
  }

  /** Sets actualPlayTime and actualPlayChapter. */
  @Override
  public Object saveProgress(final long id, final long actualPlayTime, final int actualPlayChapter, Continuation<? super Unit> $completion) {
    // This is the suspend twin of updateProgress, writing through the same shared statement with
    // the same argument order.
    return suspendUpdate(updateProgressStatement, $completion, actualPlayTime, actualPlayChapter, id);
  }

  @Override
  public Object setFavourite(final long id, final boolean favourite, Continuation<? super Unit> $completion) {
    return suspendUpdate(favouriteStatement, $completion, favourite, id);
  }

  @Override
  public List<Audiobook> getAllBooks() {
    // Blocking read of every row, unordered.
    return query("SELECT * FROM audiobook_table");
  }

  @Override
  public Object insertBook(final Audiobook audiobook, Continuation<? super Unit> $completion) {
    // This is the suspend form of insertBookBlocking, with the same silent skip on a conflict.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(audiobook);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object setPlaybackSpeed(final long id, final float speed, Continuation<? super Unit> $completion) {
    // speed arrives boxed as a Float, so bindArgs binds it as a double instead of truncating it.
    return suspendUpdate(playbackSpeedStatement, $completion, speed, id);
  }

  /** Clears playingNow on every book. */
  @Override
  public Object clearPlayingNow(Continuation<? super Unit> $completion) {
    // Passes no arguments, matching the placeholder-free statement.
    return suspendUpdate(playingNowClearStatement, $completion);
  }

  /** Sets readStatus and startReading. */
  @Override
  public Object updateReadStatusAndStartReading(final long id, final int readStatus, final long startReading, Continuation<? super Unit> $completion) {
    // readStatus, startReading and id follow the placeholder order.
    return suspendUpdate(startReadingStatement, $completion, readStatus, startReading, id);
  }

  @Override
  public Object updateBook(final Audiobook audiobook, Continuation<? super Unit> $completion) {
    // This is the suspend form of updateBookBlocking: a constraint conflict throws, and a missing
    // id changes nothing.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handle(audiobook);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /** Sets bookmarks. */
  @Override
  public Object updateBookmarks(final long id, final String bookmarks, Continuation<? super Unit> $completion) {
    // bookmarks comes before id; the whole stored string is replaced.
    return suspendUpdate(bookmarksStatement, $completion, bookmarks, id);
  }

  /** Sets deleted (removed from the library). */
  @Override
  public Object setDeleted(final long id, final boolean deleted, Continuation<? super Unit> $completion) {
    // deleted binds as 1 or 0; the row itself stays in the table.
    return suspendUpdate(deletedStatement, $completion, deleted, id);
  }
}
