/*
 * Implements the abstract audiobook database for Room: it creates, drops, checks and tracks the
 * two tables, audiobook_table and tag_table, and lazily builds one DAO of each kind.
 * createOpenHelper() hands Room an open helper whose delegate declares schema version 14. An empty
 * file gets createAllTables(), while an older one runs the registered migrations and then
 * onValidateSchema(), which compares the tables on disk with the expected layout. onOpen()
 * attaches each opened connection to the invalidation tracker from createInvalidationTracker(),
 * which watches both tables so observers hear of writes.
 */
package cz.teldario.ltaudiobookplayer.database;

import android.content.Context;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.dao.AudiobookDaoImpl;
import app.audiobook.dao.TagDao;
import app.audiobook.dao.TagDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AudiobookRoomDatabase_Impl extends AudiobookRoomDatabase {
    /**
     * Both DAO fields are volatile because audiobookDao() and tagDao() read them without a lock
     * before falling back to the synchronized check.
     */
    public volatile TagDao _tagDao;

    public volatile AudiobookDao _audiobookDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 14 is the schema the migrations lead to. The first string after the delegate
        // must equal the value createAllTables() writes into room_master_table, since
        // RoomOpenHelper compares the stored value with it on each open and refuses a file whose
        // value differs.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a file with no tables yet. Its columns must agree with the map
                // built in onValidateSchema() and with the columns the migrations add; otherwise
                // the check in onValidateSchema() fails on either fresh or upgraded files.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `audiobook_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookName` TEXT NOT NULL, `bookChapter` TEXT NOT NULL, `bookAuthor` TEXT NOT NULL, `path` TEXT NOT NULL, `fileURI` TEXT NOT NULL, `readStatus` INTEGER NOT NULL, `startReading` INTEGER NOT NULL, `stopReading` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `playingNow` INTEGER NOT NULL, `actualPlayTime` INTEGER NOT NULL, `actualPlayChapter` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `chaptersJSON` TEXT NOT NULL, `pictureByteArray` BLOB NOT NULL, `existsInStorage` INTEGER NOT NULL, `bookReview` TEXT NOT NULL, `bookGenre` TEXT NOT NULL, `bookReviewStars` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `tags` TEXT NOT NULL, `bookmarks` TEXT NOT NULL, `coverArt` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `calendar` TEXT NOT NULL, `playbackSpeed` REAL NOT NULL, `equalizer` TEXT NOT NULL, `bookFolderName` TEXT NOT NULL)");
                // Two audiobooks cannot share a bookName once this index exists.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_audiobook_table_bookName` ON `audiobook_table` (`bookName`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tag_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tagName` TEXT NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tag_table_tagName` ON `tag_table` (`tagName`)");
                // room_master_table keeps one row under a fixed id, and INSERT OR REPLACE
                // overwrites that row rather than adding another, so only one stored value exists.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f6b34b475a7efca8abb54e90aa8b6d4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the two data tables; room_master_table stays and its row is
                // overwritten when createAllTables() runs again.
                _db.execSQL("DROP TABLE IF EXISTS `audiobook_table`");
                _db.execSQL("DROP TABLE IF EXISTS `tag_table`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Lets the invalidation tracker watch this connection, so LiveData queries run
                // again after writes.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 29 matches the 29 columns put below; the map must list the same columns
                // as the CREATE TABLE statement in createAllTables().
                final HashMap<String, TableInfo.Column> _columnsAudiobookTable = new HashMap<String, TableInfo.Column>(29);
                // Column arguments are name, SQL type, not-null flag, primary-key position,
                // default and origin: id is position 1, the only key column, while every other
                // column has 0. The null default leaves column defaults out of the comparison, so
                // the DEFAULT clauses that migrated files carry still match.
                _columnsAudiobookTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsAudiobookTable.put("bookName", new TableInfo.Column("bookName", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookChapter", new TableInfo.Column("bookChapter", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookAuthor", new TableInfo.Column("bookAuthor", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("fileURI", new TableInfo.Column("fileURI", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("readStatus", new TableInfo.Column("readStatus", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("startReading", new TableInfo.Column("startReading", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("stopReading", new TableInfo.Column("stopReading", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("playingNow", new TableInfo.Column("playingNow", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("actualPlayTime", new TableInfo.Column("actualPlayTime", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("actualPlayChapter", new TableInfo.Column("actualPlayChapter", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("chaptersJSON", new TableInfo.Column("chaptersJSON", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("pictureByteArray", new TableInfo.Column("pictureByteArray", "BLOB", true, 0, null, 1));
                _columnsAudiobookTable.put("existsInStorage", new TableInfo.Column("existsInStorage", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("bookReview", new TableInfo.Column("bookReview", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookGenre", new TableInfo.Column("bookGenre", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookReviewStars", new TableInfo.Column("bookReviewStars", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookmarks", new TableInfo.Column("bookmarks", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("coverArt", new TableInfo.Column("coverArt", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("calendar", new TableInfo.Column("calendar", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("playbackSpeed", new TableInfo.Column("playbackSpeed", "REAL", true, 0, null, 1));
                _columnsAudiobookTable.put("equalizer", new TableInfo.Column("equalizer", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookFolderName", new TableInfo.Column("bookFolderName", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAudiobookTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAudiobookTable = new HashSet<TableInfo.Index>(1);
                // Expected index: unique, on bookName, ascending; it has to agree with the index
                // createAllTables() makes.
                _indicesAudiobookTable.add(new TableInfo.Index("index_audiobook_table_bookName", true, Arrays.asList("bookName"), Arrays.asList("ASC")));
                final TableInfo _infoAudiobookTable = new TableInfo("audiobook_table", _columnsAudiobookTable, _foreignKeysAudiobookTable, _indicesAudiobookTable);
                // TableInfo.read() describes the table as it exists in the file; a table that is
                // absent yields an empty description, which fails the comparison.
                final TableInfo _existingAudiobookTable = TableInfo.read(_db, "audiobook_table");
                // On a mismatch the result carries both layouts in its message and RoomOpenHelper
                // throws IllegalStateException with it, so the app stops instead of reading wrong
                // columns; for example, a migration that forgot bookFolderName leaves Found with
                // 28 columns against 29 expected.
                if (! _infoAudiobookTable.equals(_existingAudiobookTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "audiobook_table(cz.teldario.ltaudiobookplayer.database.model.Audiobook).\n"
                            + " Expected:\n" + _infoAudiobookTable + "\n"
                            + " Found:\n" + _existingAudiobookTable);
                }
                // The tag table gets the same check with its two columns and unique tagName index.
                final HashMap<String, TableInfo.Column> _columnsTagTable = new HashMap<String, TableInfo.Column>(2);
                _columnsTagTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTagTable.put("tagName", new TableInfo.Column("tagName", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTagTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTagTable = new HashSet<TableInfo.Index>(1);
                _indicesTagTable.add(new TableInfo.Index("index_tag_table_tagName", true, Arrays.asList("tagName"), Arrays.asList("ASC")));
                final TableInfo _infoTagTable = new TableInfo("tag_table", _columnsTagTable, _foreignKeysTagTable, _indicesTagTable);
                final TableInfo _existingTagTable = TableInfo.read(_db, "tag_table");
                if (! _infoTagTable.equals(_existingTagTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "tag_table(cz.teldario.ltaudiobookplayer.database.model.Tag).\n"
                            + " Expected:\n" + _infoTagTable + "\n"
                            + " Found:\n" + _existingTagTable);
                }
                // Reached only when both tables match their expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7f6b34b475a7efca8abb54e90aa8b6d4", "cb79d1b937cec86fe306a95a4c076675");
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // Opening needs a context, so a configuration without one is rejected before any helper is
        // built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The helper is made by the factory carried in the configuration and opens the file named
        // there, with the RoomOpenHelper above as its callback.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow or view tables exist, so the tracker watches only the two named tables, and a
        // write to either of them invalidates queries that read it.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "audiobook_table","tag_table");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // An empty list: every upgrade goes through the Migration objects registered in
        // getInstance().
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration needs a spec class.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO maps to an empty list, so neither needs a type converter to be supplied.
        _typeConvertersMap.put(AudiobookDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(TagDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // Both deletes run in one transaction: they commit together at setTransactionSuccessful(),
        // and if a delete throws, endTransaction() in finally rolls both back.
        try {
            beginTransaction();
            _db.execSQL("DELETE FROM `audiobook_table`");
            _db.execSQL("DELETE FROM `tag_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public AudiobookDao audiobookDao() {
        // Double-checked creation: the unlocked read serves the common case, and the check inside
        // the lock makes sure only one AudiobookDaoImpl is built for this database.
        if (_audiobookDao != null) {
            return _audiobookDao;
        } else {
            synchronized(this) {
                if(_audiobookDao == null) {
                    _audiobookDao = new AudiobookDaoImpl(this);
                }
                return _audiobookDao;
            }
        }
    }

    @Override
    public TagDao tagDao() {
        // Same pattern as audiobookDao(), giving one TagDaoImpl per database.
        if (_tagDao != null) {
            return _tagDao;
        } else {
            synchronized(this) {
                if(_tagDao == null) {
                    _tagDao = new TagDaoImpl(this);
                }
                return _tagDao;
            }
        }
    }
}
