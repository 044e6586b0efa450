/*
 * Robolectric tests of the audiobook list screen. Each test stores `Audiobook` rows through the
 * Room DAO, may register a fake MediaStore provider, then starts `MainActivity` and checks what
 * the list's RecyclerView shows and what the database holds. Screens and database fill in
 * asynchronously, so most checks poll the main looper through `idleUntil` instead of asserting at
 * once. Setup marks the first-start prompts as done, grants storage and points the book folder at
 * `Audiobooks` under the app's files dir. Teardown closes and clears the shared database
 * singleton, so each test opens a fresh database.
 */
package cz.teldario.ltaudiobookplayer

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import app.audiobook.list.AudiobookListAdapter
import app.audiobook.model.Audiobook
import app.bookmarks.AlertDialogFragment
import app.bookmarks.LongPressAudiobookDialog
import app.bookmarks.SingleButtonDialog
import com.google.android.material.navigation.NavigationView
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import cz.teldario.ltaudiobookplayer.ui.bookslist.BooksListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BooksListTest {
    /**
     * These are getters, not stored values: each use calls `getInstance` again, so after teardown
     * clears the singleton the next test gets a new database.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val dao get() = AudiobookRoomDatabase.getInstance(app).audiobookDao()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Same folder name as the `audiobook_folder_key` value written in setup, so books created
     * under `root` count as inside the chosen folder.
     */
    private val root get() = File(app.filesDir, "Audiobooks")

    @Before
    fun firstStartDone() {
        AudiobookRoomDatabase.instance = null // one another test class left open takes late writes of its screens
        // Storage is granted by default; tests of the first start deny it again themselves.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // `commit` writes synchronously, so the activity started later in the test reads these
        // values and skips the first-start folder prompt and startup news.
        prefs.edit().putBoolean(app.getString(R.string.folder_selection_after_first_start_key), true)
            .putBoolean(app.getString(R.string.startup_news_key), true)
            .putString("audiobook_folder_key", "Audiobooks").commit()
    }

    @After
    fun closeDatabase() {
        // The instance is null when nothing opened the database during the test.
        AudiobookRoomDatabase.instance?.close()
        AudiobookRoomDatabase.instance = null
    }

    /**
     * Polls for up to 10 s, idling the main looper and sleeping 10 ms per round so that background
     * work (Room queries, the storage scan) can post its results. `what` is evaluated only for the
     * failure message, and the final assert checks `cond` once more, so a timeout reports the
     * state seen at that moment.
     */
    private fun idleUntil(what: () -> Any? = { null }, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time: ${what()}", cond())
    }

    /** A book of the folder Audiobooks/<name>; its folder exists when [inStorage]. */
    private fun book(id: Long, name: String, inStorage: Boolean = true, status: Int = 0, folder: File = File(root, name)) =
        Audiobook(
            id, name, "01", "", "", folder.path, status, 0, 0, false, false, 0, 0, 1000,
            """[{"chapter":"01.mp3","duration":1000,"documentUri":"content://media/external/audio/media/$id"}]""",
            byteArrayOf(), true, "", "", 0, false, "", "", "$folder/01.mp3", false, "", 1.0f, "", name
        ).also { if (inStorage) folder.mkdirs() }

    private fun store(vararg books: Audiobook) = books.forEach { dao.insertBookBlocking(it) } // insertBookBlocking is the DAO's insert

    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MainActivity.nav() = Navigation.findNavController(this, R.id.nav_host_fragment)

    private fun MainActivity.list() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as BooksListFragment

    /** The book names in the rows on screen, top to bottom. */
    private fun BooksListFragment.rows(): List<String> {
        // Fixed exact specs of 1080 by 8000 px lay out the RecyclerView without a real window;
        // only rows that fit in that height become children and are counted.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 8000)
        // The names come in child order, so comparing them checks both the filtering and the sort
        // order of the list.
        return (0 until recyclerView.childCount).map {
            recyclerView.getChildAt(it).findViewById<TextView>(R.id.bookName).text.toString()
        }
    }

    /**
     * The child index from `rows()` serves as the adapter position. A name not on screen gives -1,
     * no holder is found, and the cast then throws.
     */
    private fun BooksListFragment.row(name: String): AudiobookListAdapter.AudiobookViewHolder =
        recyclerView.findViewHolderForAdapterPosition(rows().indexOf(name)) as AudiobookListAdapter.AudiobookViewHolder

    private fun BooksListFragment.waitForRows(vararg names: String) {
        // Passes only when the exact list, in this order, appears before the timeout; on failure
        // the message shows the last rows seen.
        idleUntil({ rows() }) { rows() == names.toList() }
    }

    @Test
    fun libraryShowsStoredBooksOfTheFolderInStorageFirstWithoutHiddenAndDeleted() {
        // Worked case: Dune's folder exists and Emma's does not, Hidden is hidden, Deleted is
        // deleted and Elsewhere lies outside `root`. The expected rows are Dune, then Emma, so
        // books in storage come first and the other three are left out.
        store(
            book(1, "Emma", inStorage = false), book(2, "Dune"), book(3, "Hidden").apply { isHidden = true },
            book(4, "Deleted", inStorage = false).apply { isDeleted = true }, book(5, "Elsewhere", folder = File(app.filesDir, "Music/Elsewhere"))
        )
        val list = start().get().list()
        list.waitForRows("Dune", "Emma")
        // After the rows appear, Emma's stored in-storage flag is updated in the background, so
        // the test polls for it.
        idleUntil { !dao.getBookById(1).existsInStorage }
        // the in-storage mark shows on the book whose files are there, with an image
        assertEquals(View.VISIBLE, list.row("Dune").storageIcon.visibility)
        assertNotNull(list.row("Dune").storageIcon.drawable)
        assertEquals(View.GONE, list.row("Emma").storageIcon.visibility)

        // A second activity started after this commit reads the show-hidden preference. Hidden's
        // folder exists, so it sorts with Dune ahead of Emma, which is not in storage.
        prefs.edit().putBoolean("show_hidden_audiobook", true).commit()
        val withHidden = start().get().list()
        withHidden.waitForRows("Dune", "Hidden", "Emma")
        assertEquals(View.VISIBLE, withHidden.row("Hidden").hiddenIcon.visibility)
        assertNotNull(withHidden.row("Hidden").hiddenIcon.drawable)
        assertEquals(View.GONE, withHidden.row("Dune").hiddenIcon.visibility)
    }

    /**
     * Stands in for the MediaStore provider. It ignores the URI, projection, selection and sort
     * and always returns the same four tracks: two for Dune (listed 02 before 01), one for Emma,
     * and one outside the Audiobooks folder.
     */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val dir = File(context!!.filesDir, "Audiobooks")
            val c = MatrixCursor(arrayOf("_id", "title", "album", "album_id", "relative_path", "_data", "duration"))
            c.addRow(arrayOf(11L, "Dune 2", "Dune", 5L, "Audiobooks/Dune/", "$dir/Dune/02.mp3", 2500L))
            c.addRow(arrayOf(10L, "Dune 1", "Dune", 5L, "Audiobooks/Dune/", "$dir/Dune/01.mp3", 1200L))
            c.addRow(arrayOf(20L, "Emma 1", "Emma", 6L, "Audiobooks/Emma/", "$dir/Emma/01.m4b", 3000L))
            // Its relative path is under `Music`, outside the chosen folder, so the scan must not
            // turn it into a book.
            c.addRow(arrayOf(30L, "Song", "Hits", 7L, "Music/Hits/", "/sdcard/Music/Hits/song.mp3", 3000L))
            return c
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun scanInsertsNewBooksUpdatesKnownOnesAndShowsThem() {
        // Registering under `MediaStore.AUTHORITY` routes the app's MediaStore queries to
        // `FakeMediaStore`.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // Emma has a folder but no stored row, so its book can come only from the scan.
        File(root, "Emma").mkdirs()
        // Dune is stored with duration 0 under id 10, the same as one of its track ids, so the
        // scan must update it rather than add a copy. Gone is neither in storage nor in the scan.
        store(book(10, "Dune").apply { duration = 0 }, book(40, "Gone", inStorage = false))
        val list = start().get().list()
        list.waitForRows("Dune", "Emma", "Gone")
        // The scanned Emma is expected under id 20, its track's id. The check also waits for
        // Dune's duration to change from the stored 0.
        idleUntil { dao.getBookById(20) != null && dao.getBookById(10).duration == 3000L }
        // The chapter keys come out in file-name order, although the cursor lists 02.mp3 first.
        assertEquals(listOf("01.mp3", "02.mp3"), dao.getBookById(10).getChapters().keys.toList())
        assertEquals("Emma", dao.getBookById(20).bookName)
        // A stored book missing from storage and from the scan stays in the database with the
        // in-storage flag cleared.
        assertFalse(dao.getBookById(40).existsInStorage)
    }

    @Test
    fun aLaterChangeToTheStoredBooksDoesNotMergeTheScanAgain() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        File(root, "Emma").mkdirs()
        store(book(10, "Dune"))
        val list = start().get().list()
        list.waitForRows("Dune", "Emma")
        idleUntil { dao.getBookById(20) != null }
        // Each merge of scan results logs `END` under the view model's tag, so the count of such
        // log entries counts merges.
        fun merges() = ShadowLog.getLogsForTag("booksListViewModel").count { it.msg == "END" }
        val merged = merges()
        // Hiding writes a change to the stored books; the count taken before it must not grow, so
        // that change does not run the merge again.
        list.row("Emma").hideLayout.performClick()
        // Waits on the view model's current list value, not on the screen, until book 20 carries
        // the hidden flag.
        idleUntil { list.booksListViewModel.books.value!!.any { it.id == 20L && it.isHidden } }
        assertEquals(merged, merges())
    }

    @Test
    fun firstStartAsksForStorageThenForTheFolder() {
        // Storage is denied, and the folder prompt is marked as not yet done.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        prefs.edit().putBoolean(app.getString(R.string.folder_selection_after_first_start_key), false).commit()
        val denied = start().get()
        assertTrue(shadowOf(denied).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        // a device grants only what the manifest declares
        assertTrue(app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions!!.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        // While storage is denied, the folder prompt is not shown.
        assertNull(denied.list().parentFragmentManager.findFragmentByTag("CustomAlertDialog"))

        // With storage now granted, a fresh start shows the folder prompt, tagged
        // `CustomAlertDialog`, in the list fragment's parent manager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = start().get()
        val prompt = activity.list().parentFragmentManager.findFragmentByTag("CustomAlertDialog") as AlertDialogFragment
        // Confirming opens the settings screen for choosing the folder and stores the flag, so the
        // prompt is not shown again.
        prompt.requireView().findViewById<View>(R.id.positiveBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cz.teldario.ltaudiobookplayer.SettingsActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(prefs.getBoolean(app.getString(R.string.folder_selection_after_first_start_key), false))
    }

    /** A first start without the storage permission, then the user's grant, which re-creates MainActivity. */
    private fun startThenGrant(): ActivityController<MainActivity> {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val controller = start()
        // Robolectric does not answer permission requests itself, so the grant is set in the
        // shadow and the result is delivered to the activity by hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        controller.get().onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    @Test
    fun grantOnTheFirstStartShowsAndStoresTheScannedBooksAtOnce() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        File(root, "Dune").mkdirs()
        File(root, "Emma").mkdirs()
        // Starts from an empty database, so every row that shows must come from the scan.
        assertTrue(dao.allBooks.isEmpty())
        startThenGrant().get().list().waitForRows("Dune", "Emma")
        // Dune's scanned id is expected to be 11, the id of its first cursor row, because no
        // stored row fixed it beforehand.
        idleUntil { dao.getBookById(11) != null && dao.getBookById(20) != null }
    }

    @Test
    fun startupNewsClosesOnOkAfterTheGrant() {
        // Clearing the news flag makes the startup news dialog appear once storage is granted.
        prefs.edit().putBoolean(app.getString(R.string.startup_news_key), false).commit()
        val activity = startThenGrant().get()
        val news = activity.supportFragmentManager.findFragmentByTag("showStartupNewsDialog") as SingleButtonDialog
        news.requireView().findViewById<View>(R.id.okBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("showStartupNewsDialog"))
    }

    @Test
    fun cancelledFolderPromptOnlySetsTheFlagAndDoesNotComeBack() {
        prefs.edit().putBoolean(app.getString(R.string.folder_selection_after_first_start_key), false).commit()
        val controller = start()
        val fm = controller.get().list().parentFragmentManager
        val prompt = fm.findFragmentByTag("CustomAlertDialog") as AlertDialogFragment
        // The negative button cancels the folder prompt.
        prompt.requireView().findViewById<View>(R.id.negativeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prefs.getBoolean(app.getString(R.string.folder_selection_after_first_start_key), false))
        // Cancelling sets the flag but starts no activity.
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // Pausing and resuming runs the resume-time checks again; because the flag is now stored,
        // the prompt must not come back.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag("CustomAlertDialog"))
    }

    @Test
    fun filterChipsShowBooksByReadStatus() {
        // Status 1 shows under the read filter, 2 under reading and 0 under not read, as the
        // asserts below expect.
        store(book(1, "Dune", status = 1), book(2, "Emma", status = 2), book(3, "Faust", status = 0))
        val list = start().get().list()
        list.waitForRows("Dune", "Emma", "Faust")
        list.readFilter.performClick()
        // Filter chips re-filter the list synchronously, so no idling is needed before reading the
        // rows.
        assertEquals(listOf("Dune"), list.rows())
        list.readingFilter.performClick()
        assertEquals(listOf("Emma"), list.rows())
        list.notReadFilter.performClick()
        assertEquals(listOf("Faust"), list.rows())
        list.allFilter.performClick()
        assertEquals(listOf("Dune", "Emma", "Faust"), list.rows())
    }

    @Test
    fun favouritesFromTheDrawerShowOnlyFavouriteBooks() {
        store(book(1, "Dune"), book(2, "Emma").apply { isFavourite = true })
        val activity = start().get()
        activity.list().waitForRows("Dune", "Emma")
        // Triggers the drawer's favourites item the same way a tap on it would.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_favourites, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_favourites, activity.nav().currentDestination!!.id)
        // Navigation creates a new list fragment, so it is looked up again and waited for.
        activity.list().waitForRows("Emma")
    }

    @Test
    fun toolbarSearchFiltersTheListByTitle() {
        store(book(1, "Dune"), book(2, "Emma"))
        val activity = start().get()
        val list = activity.list()
        list.waitForRows("Dune", "Emma")
        // `menu` is the options menu that `MainActivity` holds, so the toolbar's search item is
        // found there.
        val search = activity.menu.findItem(R.id.search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("em", false)
        assertEquals(listOf("Emma"), list.rows())
    }

    @Test
    fun tapExpandsTheRowAndListenMakesTheBookPlayingAndOpensThePlayer() {
        store(book(1, "Dune"), book(2, "Emma", inStorage = false))
        val activity = start().get()
        val list = activity.list()
        list.waitForRows("Dune", "Emma")
        val row = list.row("Dune")
        // The button row shows at once; the selection happens only after the expand animation.
        row.bookItemLayout.performClick()
        assertEquals(View.VISIBLE, row.buttonsLayout.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the expand animation, then the row is selected
        assertEquals(listOf(1L), list.selectedAudiobooks.map { it.id })

        // Nothing is stored as last played afterwards, so no book was marked as playing.
        list.row("Emma").listenButton.performClick() // not in storage: only a Snackbar
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dao.getLastPlayed())

        // Dune's folder exists, so listening to it marks it as played and opens the player.
        list.row("Dune").listenButton.performClick()
        idleUntil { activity.nav().currentDestination!!.id == R.id.nav_player }
        assertEquals(1L, dao.getLastPlayed().id)
        assertEquals("Dune", activity.currentAudiobook!!.bookName)
    }

    @Test
    fun listenOnAnotherBookMovesTheListeningMarkAndTheEarlierBookPlaysAgain() {
        // Dune is stored as the book playing now, so its button shows the listening label from the
        // start.
        store(book(1, "Dune").apply { isPlayingNow = true }, book(2, "Emma"))
        val activity = start().get()
        activity.list().waitForRows("Dune", "Emma")
        assertEquals(app.getString(R.string.listening), activity.list().row("Dune").listenButton.text.toString())

        activity.list().row("Emma").listenButton.performClick()
        idleUntil { activity.nav().currentDestination!!.id == R.id.nav_player }
        // Going back recreates the list fragment, so the old reference is dropped and the list is
        // looked up again.
        activity.nav().popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.list()
        // The labels change after the database write, so the test polls until Emma shows
        // listening; Dune must then be back to listen.
        idleUntil({ list.rows() }) { list.row("Emma").listenButton.text.toString() == app.getString(R.string.listening) }
        assertEquals(app.getString(R.string.listen), list.row("Dune").listenButton.text.toString())

        list.row("Dune").listenButton.performClick()
        // Navigation and the last-played write may finish in either order, so both are polled
        // together.
        idleUntil { activity.nav().currentDestination!!.id == R.id.nav_player && dao.getLastPlayed().id == 1L }
        assertEquals("Dune", activity.currentAudiobook!!.bookName)
    }

    @Test
    fun detailButtonOpensTheDetailScreenOfTheBook() {
        store(book(1, "Dune"))
        val activity = start().get()
        val list = activity.list()
        list.waitForRows("Dune")
        list.row("Dune").detailLayout.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_detail, activity.nav().currentDestination!!.id)
        // The detail screen receives the whole `Audiobook` as a serializable argument under this
        // key.
        val shown = activity.nav().currentBackStackEntry!!.arguments!!.getSerializable("AUDIOBOOK_DETAIL_KEY") as Audiobook
        assertEquals(1L, shown.id)
    }

    @Test
    fun hideRemovesTheRowAndStoresTheFlagAlsoUnderAFilter() {
        store(book(1, "Dune"), book(2, "Emma"))
        val list = start().get().list()
        list.waitForRows("Dune", "Emma")
        list.row("Dune").hideLayout.performClick()
        // The row leaves the list before the hidden flag reaches the database, which the next step
        // waits for.
        assertEquals(listOf("Emma"), list.rows())
        idleUntil { dao.getBookById(1).isHidden }
        // A later filter change must still leave Dune out, so the hidden state also holds for
        // filtered lists.
        list.notReadFilter.performClick()
        assertEquals(listOf("Emma"), list.rows())
    }

    @Test
    fun hideRightAfterTheFirstScanTakesTheRowOffTheScreen() {
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        File(root, "Dune").mkdirs()
        File(root, "Emma").mkdirs()
        // With an empty database, the rows come only from the scan, and Dune's scanned id becomes
        // 11.
        assertTrue(dao.allBooks.isEmpty())
        val list = start().get().list()
        list.waitForRows("Dune", "Emma")
        idleUntil { dao.getBookById(11) != null && dao.getBookById(20) != null }
        list.row("Dune").hideLayout.performClick()
        // Hiding a book that was just inserted by the scan also takes its row off at once, and the
        // flag is then stored on book 11.
        assertEquals(listOf("Emma"), list.rows())
        idleUntil { dao.getBookById(11).isHidden }
    }

    @Test
    fun deleteIsOfferedForGoneFilesAndRemovesThatBookUnderAFilter() {
        // Dune (read) and Emma are missing from storage, while Faust's folder exists, so Faust
        // sorts first and has no delete option.
        store(book(1, "Dune", inStorage = false, status = 1), book(2, "Emma", inStorage = false), book(3, "Faust"))
        val list = start().get().list()
        list.waitForRows("Faust", "Dune", "Emma")
        assertEquals(View.GONE, list.row("Faust").deleteLayout.visibility)
        list.notReadFilter.performClick()
        // Under not read, only status 0 is shown, so Dune (status 1) drops out and Emma stays
        // after Faust.
        assertEquals(listOf("Faust", "Emma"), list.rows())
        list.row("Emma").deleteLayout.performClick()
        idleUntil { dao.getBookById(2).isDeleted }
        // Once the deleted flag is stored, Emma leaves the filtered list, and with all books shown
        // only Faust and Dune remain.
        assertEquals(listOf("Faust"), list.rows())
        list.allFilter.performClick()
        assertEquals(listOf("Faust", "Dune"), list.rows())
    }

    @Test
    fun longPressDialogHidesOpensDetailOrCloses() {
        store(book(1, "Dune"), book(2, "Emma"))
        val activity = start().get()
        val list = activity.list()
        list.waitForRows("Dune", "Emma")
        // A long press opens the dialog tagged `LongPressAudiobookDialog` in the list's parent
        // manager; the helper checks that the dialog's title is the pressed book's name.
        fun longPress(name: String): LongPressAudiobookDialog {
            list.row(name).bookItemLayout.performLongClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = list.parentFragmentManager.findFragmentByTag("LongPressAudiobookDialog") as LongPressAudiobookDialog
            assertEquals(name, dialog.titleView.text.toString())
            return dialog
        }

        // Close only dismisses the dialog, leaving both rows in place.
        longPress("Dune").closeButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(list.parentFragmentManager.findFragmentByTag("LongPressAudiobookDialog"))

        // Hide from the dialog stores the flag and removes Dune's row, leaving Emma.
        longPress("Dune").hideButton.performClick()
        idleUntil { dao.getBookById(1).isHidden }
        assertEquals(listOf("Emma"), list.rows())

        // Detail from the dialog navigates to the detail screen.
        longPress("Emma").detailButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_detail, activity.nav().currentDestination!!.id)
    }
}
