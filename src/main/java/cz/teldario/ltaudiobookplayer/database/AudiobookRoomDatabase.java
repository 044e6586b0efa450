/*
 * Declares the Room database that serves the audiobook and tag DAOs and hands out one shared
 * instance of it. getInstance() builds that instance lazily under a lock on the Companion,
 * registers the ten schema migrations from version 4 up, and publishes the result through the
 * volatile static field so later callers return without locking. Each migration adds the columns
 * or table the current layout expects, so Room can bring a file at version 4 or later to the
 * latest layout one step at a time.
 */
package cz.teldario.ltaudiobookplayer.database;

import android.content.Context;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.dao.TagDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AudiobookRoomDatabase extends RoomDatabase {

    /**
     * Volatile so a thread that reads it outside the lock sees either null or a fully built
     * database, never a partly published reference.
     */
    @SuppressWarnings("volatile")
    public static volatile AudiobookRoomDatabase instance;

    public static final Companion Companion = new Companion();

    /**
     * SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given, so each added
     * column carries one and rows already present receive it, here '' for text and 0 for the star
     * count.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN bookReview TEXT DEFAULT '' NOT NULL");
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN bookGenre TEXT DEFAULT '' NOT NULL");
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN bookReviewStars INTEGER DEFAULT 0 NOT NULL");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN hidden INTEGER DEFAULT 0 NOT NULL");
        }
    };

    /**
     * Adds the tag table with a unique index on tagName, so the database refuses a second tag with
     * the same name.
     */
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS tag_table (id INTEGER PRIMARY KEY NOT NULL, tagName TEXT NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_tag_table_tagName ON tag_table (tagName)");
        }
    };

    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN tags TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN bookmarks TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN coverArt TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN deleted INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN calendar TEXT DEFAULT '' NOT NULL");
        }
    };

    /**
     * Existing books receive 1.0 as their playbackSpeed; REAL matches the type expected for this
     * column when the file is opened.
     */
    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN playbackSpeed REAL DEFAULT 1.0 NOT NULL");
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN equalizer TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE audiobook_table ADD COLUMN bookFolderName TEXT DEFAULT '' NOT NULL");
        }
    };

    public abstract AudiobookDao audiobookDao();

    public abstract TagDao tagDao();

    public static AudiobookRoomDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static final class Companion {

        public Companion() {
        }

        public final AudiobookRoomDatabase getInstance(Context context) {
            AudiobookRoomDatabase database = AudiobookRoomDatabase.instance;
            if (database == null) {
                // Second check under the lock: if two threads both saw null, the one that enters
                // second returns the database the first one built instead of building another.
                synchronized (this) {
                    database = AudiobookRoomDatabase.instance;
                    if (database != null) return database;
                    // The application context is kept rather than the caller's, so the long-lived
                    // database does not hold on to a short-lived context such as an activity.
                    Context applicationContext = context.getApplicationContext();
                    RoomDatabase.Builder<AudiobookRoomDatabase> builder = Room.databaseBuilder(applicationContext, AudiobookRoomDatabase.class, "audiobook_database");
                    // Room chains these by version; for example, a file at version 11 runs
                    // MIGRATION_11_12, MIGRATION_12_13 and MIGRATION_13_14 to reach 14. No
                    // migration starts below 4, so an older file has no path and Room fails to
                    // open it.
                    builder.addMigrations(MIGRATION_4_5);
                    builder.addMigrations(MIGRATION_5_6);
                    builder.addMigrations(MIGRATION_6_7);
                    builder.addMigrations(MIGRATION_7_8);
                    builder.addMigrations(MIGRATION_8_9);
                    builder.addMigrations(MIGRATION_9_10);
                    builder.addMigrations(MIGRATION_10_11);
                    builder.addMigrations(MIGRATION_11_12);
                    builder.addMigrations(MIGRATION_12_13);
                    builder.addMigrations(MIGRATION_13_14);
                    // Permits DAO calls on the main thread; without it Room throws
                    // IllegalStateException for such queries.
                    builder.allowMainThreadQueries();
                    database = builder.build();
                    AudiobookRoomDatabase.instance = database;
                }
            }
            return database;
        }
    }
}
