package cz.teldario.ltaudiobookplayer.database;

import android.content.Context;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.dao.TagDao;

import c.x.m;

public abstract class AudiobookRoomDatabase extends m {

    @SuppressWarnings("volatile")
    public static volatile AudiobookRoomDatabase instance;

    public static final Companion Companion = new Companion();

    /**
     * Each migration moves the schema up by exactly one version, so every step from 4 to 14 must
     * stay registered. SQLite only accepts ADD COLUMN with NOT NULL when a non-null DEFAULT is
     * given, which also fills rows that already exist.
     */
    public static final c.x.u.b_2 MIGRATION_4_5 = new c.x.u.b_2(4, 5) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN bookReview TEXT DEFAULT '' NOT NULL");
            database.u("ALTER TABLE audiobook_table ADD COLUMN bookGenre TEXT DEFAULT '' NOT NULL");
            // Existing books start with 0 stars, and an empty review and genre.
            database.u("ALTER TABLE audiobook_table ADD COLUMN bookReviewStars INTEGER DEFAULT 0 NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_5_6 = new c.x.u.b_2(5, 6) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN hidden INTEGER DEFAULT 0 NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_6_7 = new c.x.u.b_2(6, 7) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("CREATE TABLE IF NOT EXISTS tag_table (id INTEGER PRIMARY KEY NOT NULL, tagName TEXT NOT NULL)");
            database.u("CREATE UNIQUE INDEX IF NOT EXISTS index_tag_table_tagName ON tag_table (tagName)");
        }
    };

    public static final c.x.u.b_2 MIGRATION_7_8 = new c.x.u.b_2(7, 8) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN tags TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_8_9 = new c.x.u.b_2(8, 9) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN bookmarks TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_9_10 = new c.x.u.b_2(9, 10) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN coverArt TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_10_11 = new c.x.u.b_2(10, 11) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN deleted INTEGER DEFAULT 0 NOT NULL");
            database.u("ALTER TABLE audiobook_table ADD COLUMN calendar TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_11_12 = new c.x.u.b_2(11, 12) {
        @Override
        public void a(c.z.a.b_2 database) {
            // Rows that already exist get a playback speed of 1.0 rather than 0.
            database.u("ALTER TABLE audiobook_table ADD COLUMN playbackSpeed REAL DEFAULT 1.0 NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_12_13 = new c.x.u.b_2(12, 13) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN equalizer TEXT DEFAULT '' NOT NULL");
        }
    };

    public static final c.x.u.b_2 MIGRATION_13_14 = new c.x.u.b_2(13, 14) {
        @Override
        public void a(c.z.a.b_2 database) {
            database.u("ALTER TABLE audiobook_table ADD COLUMN bookFolderName TEXT DEFAULT '' NOT NULL");
        }
    };

    /**
     * Implemented in AudiobookRoomDatabase_Impl, which creates each DAO on first use.
     */
    public abstract AudiobookDao audiobookDao();

    public abstract TagDao tagDao();

    public static final class Companion {

        public Companion() {
        }

        /**
         * Returns the shared instance when it is already set. The application context is taken
         * from the argument, so the stored database never keeps the caller's own context.
         */
        public final AudiobookRoomDatabase getInstance(Context context) {
            AudiobookRoomDatabase database = AudiobookRoomDatabase.instance;
            if (database == null) {
                synchronized (this) {
                    Context applicationContext = context.getApplicationContext();
                    // The file name decides which database is opened; changing it starts from an
                    // empty file and leaves the old data behind.
                    m.a builder = new m.a<>(applicationContext, AudiobookRoomDatabase.class, "audiobook_database");
                    // Migrations are registered in ascending order and cover 4 to 14 with no gap;
                    // a new schema version needs a new step added here.
                    builder.a(MIGRATION_4_5);
                    builder.a(MIGRATION_5_6);
                    builder.a(MIGRATION_6_7);
                    builder.a(MIGRATION_7_8);
                    builder.a(MIGRATION_8_9);
                    builder.a(MIGRATION_9_10);
                    builder.a(MIGRATION_10_11);
                    builder.a(MIGRATION_11_12);
                    builder.a(MIGRATION_12_13);
                    builder.a(MIGRATION_13_14);
                    builder.f = true;
                    m built = builder.b();
                    database = (AudiobookRoomDatabase) built;
                    AudiobookRoomDatabase.instance = database;
                }
            }
            return database;
        }
    }
}
