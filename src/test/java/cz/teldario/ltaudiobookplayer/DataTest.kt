/*
 * Robolectric tests that drive the audiobook data layer through its Room DAO and through the
 * library, audiobook and tag view models, checking that writes reach the stored rows and that
 * observed LiveData picks them up. Each test writes through a view model or the DAO, then polls
 * with idleUntil, because the view-model writes are awaited rather than assumed done when the call
 * returns. seen() captures a LiveData's latest value for those polls. closeDatabase clears the
 * static database instance after every test. The last test registers a provider under MediaStore's
 * authority and runs the folder scan against its rows.
 */
package cz.teldario.ltaudiobookplayer

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.audiobook.AudiobookViewModel
import app.audiobook.model.Audiobook
import app.audiobook.model.Tag
import app.bookslist.callbacks.LibraryViewModel
import app.bookslist.callbacks.LoadAudioFilesCoroutine
import app.mytags.MyTagsViewModel
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * A getter, so every access asks Robolectric for the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter, so each access goes through getInstance and uses whatever instance is current
     * after closeDatabase has cleared the old one.
     */
    private val dao get() = AudiobookRoomDatabase.getInstance(app).audiobookDao()

    @After
    fun closeDatabase() {
        // The instance is static: the next test gets a fresh database file.
        AudiobookRoomDatabase.instance?.close()
        // Closing alone would leave the closed database in the static field for the next test to
        // reuse.
        AudiobookRoomDatabase.instance = null
    }

    /**
     * Polls cond, running the work queued on the main looper between checks and sleeping 10 ms so
     * background threads can post results, for at most 10 000 ms of wall-clock time. The final
     * assertTrue re-checks cond, so a timeout fails the test instead of returning quietly.
     */
    private fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", cond())
    }

    /**
     * The observer is never removed; the returned lambda reads the captured variable, giving null
     * until the first emission.
     */
    private fun <T> LiveData<T>.seen(): () -> T? {
        var value: T? = null
        observeForever { value = it }
        return { value }
    }

    /**
     * One-chapter book whose id feeds both the album-art URI and the chapter's document URI;
     * folder defaults to /music/<name>, is stored as fileURI, and the last file is
     * <folder>/01.mp3.
     */
    private fun book(id: Long, name: String, folder: String = "/music/$name") = Audiobook(
        id, name, "01", "", "content://media/external/audio/albumart/$id", folder, 0, 0, 0, false, false, 0, 0,
        1000, """[{"chapter":"01.mp3","duration":1000,"documentUri":"content://media/external/audio/media/$id"}]""",
        byteArrayOf(), true, "", "", 0, false, "", "", "$folder/01.mp3", false, "", 1.0f, "", name
    )

    @Test
    fun version13DatabaseIsMigratedAndOpens() {
        // Builds the database file by hand under the name the app opens, with the version-13
        // schema, so the first DAO call below starts from an old schema.
        val file = app.getDatabasePath("audiobook_database").apply { parentFile!!.mkdirs() }
        val old = SQLiteDatabase.openOrCreateDatabase(file, null)
        old.execSQL("CREATE TABLE audiobook_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, bookName TEXT NOT NULL, bookChapter TEXT NOT NULL, bookAuthor TEXT NOT NULL, path TEXT NOT NULL, fileURI TEXT NOT NULL, readStatus INTEGER NOT NULL, startReading INTEGER NOT NULL, stopReading INTEGER NOT NULL, favourite INTEGER NOT NULL, playingNow INTEGER NOT NULL, actualPlayTime INTEGER NOT NULL, actualPlayChapter INTEGER NOT NULL, duration INTEGER NOT NULL, chaptersJSON TEXT NOT NULL, pictureByteArray BLOB NOT NULL, existsInStorage INTEGER NOT NULL, bookReview TEXT NOT NULL, bookGenre TEXT NOT NULL, bookReviewStars INTEGER NOT NULL, hidden INTEGER NOT NULL, tags TEXT NOT NULL, bookmarks TEXT NOT NULL, coverArt TEXT NOT NULL, deleted INTEGER NOT NULL, calendar TEXT NOT NULL, playbackSpeed REAL NOT NULL, equalizer TEXT NOT NULL)")
        old.execSQL("CREATE UNIQUE INDEX index_audiobook_table_bookName ON audiobook_table (bookName)")
        old.execSQL("CREATE TABLE tag_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tagName TEXT NOT NULL)")
        old.execSQL("CREATE UNIQUE INDEX index_tag_table_tagName ON tag_table (tagName)")
        // One row with id 4, readStatus 2 and favourite 1; the assertions check that it survives
        // the open and that bookFolderName, a column this schema lacks, reads as an empty string.
        old.execSQL("INSERT INTO audiobook_table VALUES (4, 'Dune', '01', '', '', '/music/Dune', 2, 0, 0, 1, 0, 0, 0, 1000, '[]', x'', 1, '', '', 0, 0, '', '', '', 0, '', 1.0, '')")
        // Sets SQLite's user_version, which Room compares with its own version when it opens the
        // file.
        old.version = 13
        old.close()
        // getAllBooks is the first call that opens the file, so the upgrade from version 13
        // happens here.
        val books = dao.getAllBooks()
        assertEquals(listOf("Dune"), books.map { it.bookName })
        assertEquals("", books[0].bookFolderName)
        assertTrue(books[0].isFavourite)
    }

    @Test
    fun insertedBookShowsInTheLibraryList() {
        val library = LibraryViewModel(app)
        // Observe before inserting, so the list's first non-empty value can be awaited.
        val books = library.books.seen()
        AudiobookViewModel(app).insert(book(7, "Dune"))
        idleUntil { books()?.size == 1 }
        assertEquals("Dune", books()!![0].bookName)
        assertEquals("/music/Dune", books()!![0].fileURI)
    }

    @Test
    fun rescannedBookIsUpdatedAndMarkedNotInStorage() {
        val vm = AudiobookViewModel(app)
        vm.insert(book(7, "Dune"))
        // The insert is awaited by polling the DAO, because the view model's write is not assumed
        // done when insert returns.
        idleUntil { dao.getBookById(7) != null }
        val stored = dao.getBookById(7)
        val scanned = book(7, "Dune").apply { duration = 5000; existsInStorage = false }
        // updateFrom is expected to return true because the scanned copy differs: duration 1000 →
        // 5000 and existsInStorage true → false.
        assertTrue(stored.updateFrom(scanned))
        vm.update(stored)
        // Waits on duration, the changed field, before reading existsInStorage from the same row.
        idleUntil { dao.getBookById(7).duration == 5000L }
        assertFalse(dao.getBookById(7).existsInStorage)
    }

    @Test
    fun startReadingMakesTheBookTheCurrentOne() {
        val vm = AudiobookViewModel(app)
        val current = vm.currentAudiobook.seen()
        vm.insert(book(1, "Dune"))
        vm.insert(book(2, "Emma"))
        // Starting book 1 and then book 2: the current-book LiveData must follow both,
        // getLastPlayed must return book 2, and book 1 must no longer be playing.
        vm.startReading(1)
        idleUntil { current()?.id == 1L }
        vm.startReading(2)
        idleUntil { current()?.id == 2L }
        assertEquals(2L, dao.getLastPlayed().id)
        assertFalse(dao.getBookById(1).isPlayingNow)
    }

    @Test
    fun rowFlagsAndPlayerWritesLandInTheirColumns() {
        val vm = AudiobookViewModel(app)
        vm.insert(book(3, "Emma"))
        // Only the last view-model write is awaited; the test relies on the queued writes running
        // in order, so once startReading reads 123 the earlier flags are in the row too.
        vm.updateHidden(3, true)
        vm.updateDeleted(3, true)
        vm.updateFavourite(3, true)
        vm.updatePlaybackSpeed(3, 1.5f)
        vm.updateBookmarks(3, """[{"time":5,"bookmark":"b"}]""")
        vm.updateTags(3, """{"1":"sci-fi"}""")
        vm.updateReadStatusAndStartReading(3, 2, 123L)
        idleUntil { dao.getBookById(3)?.startReading == 123L }
        // These DAO calls run on the test thread after that wait, so they overwrite: readStatus
        // goes from 2 to 1 and stopReading becomes 999.
        dao.updateProgress(3, 4000L, 1)
        dao.updateReadStatusAndStopReading(3, 1, 999L)
        val b = dao.getBookById(3)
        assertTrue(b.isHidden && b.isDeleted && b.isFavourite)
        assertEquals(1.5f, b.speed)
        assertEquals("""{"1":"sci-fi"}""", b.tags)
        assertEquals(5L, JSONArray(b.bookmarks).getJSONObject(0).getLong("time"))
        assertEquals(4000L, b.actualPlayTime)
        assertEquals(1, b.actualPlayChapter)
        assertEquals(1, b.readStatus)
        assertEquals(999L, b.stopReading)
    }

    @Test
    fun tagsShowInTheTagList() {
        val vm = MyTagsViewModel(app)
        val tags = vm.tags.seen()
        // Id 0 is passed for a new tag; the stored id is read back from the observed list before
        // update and delete use it.
        vm.insert(Tag(0, "sci-fi"))
        idleUntil { tags()?.size == 1 }
        vm.update(Tag(tags()!![0].tagId, "classics"))
        idleUntil { tags()?.get(0)?.name == "classics" }
        vm.delete(tags()!![0].tagId)
        idleUntil { tags()?.isEmpty() == true }
    }

    /**
     * Answers every query with the same five rows, ignoring uri, projection, selection and sort;
     * inserts, deletes and updates change nothing.
     */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val c = MatrixCursor(arrayOf("_id", "title", "album", "album_id", "relative_path", "_data", "duration"))
            // Dune's files are listed 02 before 01, so the assertions show the scan orders
            // chapters by file name; the zero-length cover.jpg and the Music/Hits song outside the
            // chosen folder must not become chapters or books.
            c.addRow(arrayOf(11L, "Dune 2", "Dune", 5L, "Audiobooks/Dune/", "/sdcard/Audiobooks/Dune/02.mp3", 2500L))
            c.addRow(arrayOf(10L, "Dune 1", "Dune", 5L, "Audiobooks/Dune/", "/sdcard/Audiobooks/Dune/01.mp3", 1200L))
            c.addRow(arrayOf(12L, "Cover", "Dune", 5L, "Audiobooks/Dune/", "/sdcard/Audiobooks/Dune/cover.jpg", 0L))
            c.addRow(arrayOf(20L, "Emma 1", "Emma", 6L, "Audiobooks/Emma/", "/sdcard/Audiobooks/Emma/01.m4b", 3000L))
            c.addRow(arrayOf(30L, "Song", "Hits", 7L, "Music/Hits/", "/sdcard/Music/Hits/song.mp3", 3000L))
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun scanGroupsMediaStoreFilesIntoBooksWithChapters() {
        // Registers the provider under MediaStore's authority, so MediaStore queries through the
        // content resolver reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The folder whose relative_path rows should become books; commit writes it synchronously
        // before the scan starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("audiobook_folder_key", "Audiobooks").commit()
        val library = LibraryViewModel(app)
        // Runs the scan in the view model's scope; audiobookList turning non-null marks the end.
        library.viewModelScope.launch { LoadAudioFilesCoroutine(library).loadAudioFiles() }
        idleUntil { library.audiobookList.value != null }
        val books = library.audiobookList.value!!.sortedBy { it.bookName }
        assertEquals(listOf("Dune", "Emma"), books.map { it.bookName })
        val dune = books[0]
        assertEquals(listOf("01.mp3", "02.mp3"), dune.getChapters().keys.toList())
        assertEquals(3000L, dune.duration) // 1000 + 2000: each file rounded down to whole seconds
        assertEquals("/sdcard/Audiobooks/Dune", dune.fileURI)
        assertEquals("Dune", dune.bookFolderName)
        // path is the album-art URI built from album_id 5, and index 1 of a chapter entry is the
        // media URI built from its _id, 10 for 01.mp3.
        assertEquals("content://media/external/audio/albumart/5", dune.path)
        assertEquals("content://media/external/audio/media/10", dune.getChapters()["01.mp3"]!![1])
    }
}
