package cz.teldario.ltaudiobookplayer.database;

import android.content.Context;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.dao.AudiobookDaoImpl;
import app.audiobook.dao.TagDao;
import app.audiobook.dao.TagDaoImpl;

import c.x.e_2;
import c.x.l_2;
import c.x.n;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the table creation, schema check and DAO accessors for AudiobookRoomDatabase. Each DAO
 * is built lazily, at most once per database instance.
 */
public final class AudiobookRoomDatabase_Impl extends AudiobookRoomDatabase {
    public volatile TagDao _tagDao;

    public volatile AudiobookDao _audiobookDao;

    @Override
    public c.z.a.c_2 e(e_2 configuration) {
        // The 14 here matches the target of MIGRATION_13_14; raising one without the other leaves
        // them out of step.
        final n _openCallback = new n(configuration, new n.a(14) {
            @Override
            public void a(c.z.a.b_2 _db) {
                // Runs only for a file with no tables yet. Its columns must agree with the map
                // built in b() and with the columns the migrations add; otherwise the check in b()
                // fails on either fresh or upgraded files.
                _db.u("CREATE TABLE IF NOT EXISTS `audiobook_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookName` TEXT NOT NULL, `bookChapter` TEXT NOT NULL, `bookAuthor` TEXT NOT NULL, `path` TEXT NOT NULL, `fileURI` TEXT NOT NULL, `readStatus` INTEGER NOT NULL, `startReading` INTEGER NOT NULL, `stopReading` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `playingNow` INTEGER NOT NULL, `actualPlayTime` INTEGER NOT NULL, `actualPlayChapter` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `chaptersJSON` TEXT NOT NULL, `pictureByteArray` BLOB NOT NULL, `existsInStorage` INTEGER NOT NULL, `bookReview` TEXT NOT NULL, `bookGenre` TEXT NOT NULL, `bookReviewStars` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `tags` TEXT NOT NULL, `bookmarks` TEXT NOT NULL, `coverArt` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `calendar` TEXT NOT NULL, `playbackSpeed` REAL NOT NULL, `equalizer` TEXT NOT NULL, `bookFolderName` TEXT NOT NULL)");
                _db.u("CREATE UNIQUE INDEX IF NOT EXISTS `index_audiobook_table_bookName` ON `audiobook_table` (`bookName`)");
                _db.u("CREATE TABLE IF NOT EXISTS `tag_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tagName` TEXT NOT NULL)");
                _db.u("CREATE UNIQUE INDEX IF NOT EXISTS `index_tag_table_tagName` ON `tag_table` (`tagName`)");
                _db.u("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal is the same as the first string passed after the callback below;
                // the two must stay equal.
                _db.u("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f6b34b475a7efca8abb54e90aa8b6d4')");
            }

            @Override
            public n.b_2 b(c.z.a.b_2 _db) {
                // Capacity 29 is the column count: id plus the 28 other columns in the CREATE
                // statement.
                final HashMap<String, c.x.v.c_2.a> _columnsAudiobookTable = new HashMap<String, c.x.v.c_2.a>(29);
                // The 1 after true marks id as the primary key; every other column has 0 there.
                _columnsAudiobookTable.put("id", new c.x.v.c_2.a("id", "INTEGER", true, 1, null, 1));
                _columnsAudiobookTable.put("bookName", new c.x.v.c_2.a("bookName", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookChapter", new c.x.v.c_2.a("bookChapter", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookAuthor", new c.x.v.c_2.a("bookAuthor", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("path", new c.x.v.c_2.a("path", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("fileURI", new c.x.v.c_2.a("fileURI", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("readStatus", new c.x.v.c_2.a("readStatus", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("startReading", new c.x.v.c_2.a("startReading", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("stopReading", new c.x.v.c_2.a("stopReading", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("favourite", new c.x.v.c_2.a("favourite", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("playingNow", new c.x.v.c_2.a("playingNow", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("actualPlayTime", new c.x.v.c_2.a("actualPlayTime", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("actualPlayChapter", new c.x.v.c_2.a("actualPlayChapter", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("duration", new c.x.v.c_2.a("duration", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("chaptersJSON", new c.x.v.c_2.a("chaptersJSON", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("pictureByteArray", new c.x.v.c_2.a("pictureByteArray", "BLOB", true, 0, null, 1));
                _columnsAudiobookTable.put("existsInStorage", new c.x.v.c_2.a("existsInStorage", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("bookReview", new c.x.v.c_2.a("bookReview", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookGenre", new c.x.v.c_2.a("bookGenre", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookReviewStars", new c.x.v.c_2.a("bookReviewStars", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("hidden", new c.x.v.c_2.a("hidden", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("tags", new c.x.v.c_2.a("tags", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookmarks", new c.x.v.c_2.a("bookmarks", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("coverArt", new c.x.v.c_2.a("coverArt", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("deleted", new c.x.v.c_2.a("deleted", "INTEGER", true, 0, null, 1));
                _columnsAudiobookTable.put("calendar", new c.x.v.c_2.a("calendar", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("playbackSpeed", new c.x.v.c_2.a("playbackSpeed", "REAL", true, 0, null, 1));
                _columnsAudiobookTable.put("equalizer", new c.x.v.c_2.a("equalizer", "TEXT", true, 0, null, 1));
                _columnsAudiobookTable.put("bookFolderName", new c.x.v.c_2.a("bookFolderName", "TEXT", true, 0, null, 1));
                final HashSet<c.x.v.c_2.b_2> _foreignKeysAudiobookTable = new HashSet<c.x.v.c_2.b_2>(0);
                final HashSet<c.x.v.c_2.d_2> _indicesAudiobookTable = new HashSet<c.x.v.c_2.d_2>(1);
                _indicesAudiobookTable.add(new c.x.v.c_2.d_2("index_audiobook_table_bookName", true, Arrays.asList("bookName"), Arrays.asList("ASC")));
                final c.x.v.c_2 _infoAudiobookTable = new c.x.v.c_2("audiobook_table", _columnsAudiobookTable, _foreignKeysAudiobookTable, _indicesAudiobookTable);
                final c.x.v.c_2 _existingAudiobookTable = c.x.v.c_2.a(_db, "audiobook_table");
                // Any difference between the expected description and the table found gives a
                // failed result. The message prints both so the mismatch can be traced.
                if (! _infoAudiobookTable.equals(_existingAudiobookTable)) {
                    return new n.b_2(false, "audiobook_table(cz.teldario.ltaudiobookplayer.database.model.Audiobook).\n"
                            + " Expected:\n" + _infoAudiobookTable + "\n"
                            + " Found:\n" + _existingAudiobookTable);
                }
                // Capacity 2 covers id and tagName.
                final HashMap<String, c.x.v.c_2.a> _columnsTagTable = new HashMap<String, c.x.v.c_2.a>(2);
                _columnsTagTable.put("id", new c.x.v.c_2.a("id", "INTEGER", true, 1, null, 1));
                _columnsTagTable.put("tagName", new c.x.v.c_2.a("tagName", "TEXT", true, 0, null, 1));
                final HashSet<c.x.v.c_2.b_2> _foreignKeysTagTable = new HashSet<c.x.v.c_2.b_2>(0);
                final HashSet<c.x.v.c_2.d_2> _indicesTagTable = new HashSet<c.x.v.c_2.d_2>(1);
                _indicesTagTable.add(new c.x.v.c_2.d_2("index_tag_table_tagName", true, Arrays.asList("tagName"), Arrays.asList("ASC")));
                final c.x.v.c_2 _infoTagTable = new c.x.v.c_2("tag_table", _columnsTagTable, _foreignKeysTagTable, _indicesTagTable);
                final c.x.v.c_2 _existingTagTable = c.x.v.c_2.a(_db, "tag_table");
                if (! _infoTagTable.equals(_existingTagTable)) {
                    return new n.b_2(false, "tag_table(cz.teldario.ltaudiobookplayer.database.model.Tag).\n"
                            + " Expected:\n" + _infoTagTable + "\n"
                            + " Found:\n" + _existingTagTable);
                }
                // Reached only when both tables match their expected descriptions.
                return new n.b_2(true, null);
            }
        }, "7f6b34b475a7efca8abb54e90aa8b6d4", "cb79d1b937cec86fe306a95a4c076675");
        // A missing context raises IllegalArgumentException here, before any file is opened.
        final Context _context = configuration.b;
        final String _name = configuration.c;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return new c.z.a.g.b_2(_context, _name, _openCallback, false);
    }

    @Override
    public l_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Names the same two tables the callback creates. There are no shadow tables or views.
        return new l_2(this, _shadowTablesMap, _viewTables, "audiobook_table","tag_table");
    }

    @Override
    public List<c.x.u.b_2> g(Map<Class<? extends c.x.u.a>, c.x.u.a> autoMigrationSpecsMap) {
        // Returns an empty list. The only upgrade steps in this code are the hand-written
        // migrations added in getInstance.
        return Arrays.asList(new c.x.u.b_2[0]);
    }

    @Override
    public Set<Class<? extends c.x.u.a>> h() {
        final HashSet<Class<? extends c.x.u.a>> _autoMigrationSpecsSet = new HashSet<Class<? extends c.x.u.a>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> i() {
        // Neither DAO declares a type converter, so both map to empty lists.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AudiobookDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(TagDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public AudiobookDao audiobookDao() {
        // The field is volatile, so another thread that sees it as non-null also sees a fully
        // built DAO. Taking the lock only on the first call keeps later calls free of locking.
        if (_audiobookDao != null) {
            return _audiobookDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so two first callers cannot each build their own
                // DAO.
                if(_audiobookDao == null) {
                    _audiobookDao = new AudiobookDaoImpl(this);
                }
                return _audiobookDao;
            }
        }
    }

    @Override
    public TagDao tagDao() {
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
