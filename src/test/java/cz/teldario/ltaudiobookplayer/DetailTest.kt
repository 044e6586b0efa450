/*
 * Robolectric tests of the book detail screen, reached through MainActivity.openAudiobookDetail on
 * a book stored with the DAO. open() stores the book, starts the activity and waits until the
 * navigation host's primary fragment is a DetailFragment with a view. Helpers then click views and
 * idle the looper, type into fields, find dialogs by tag on the detail's parent fragment manager,
 * and lay out dialog lists so their rows exist. The tests check that stored fields are shown, that
 * save and close write or drop edits, and that the bookmark, tag and share-preview dialogs hand
 * their results back to the book. skipStartupNews presets the first-start flags and the storage
 * permission before each test.
 */
package cz.teldario.ltaudiobookplayer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.audiobook.model.Audiobook
import app.audiobook.model.Tag
import app.bookmarks.BookmarksDialog
import app.bookmarks.SharePreviewDialog
import app.bookmarks.TagListDialog
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import cz.teldario.ltaudiobookplayer.ui.detail.DetailFragment
import org.json.JSONArray
import org.json.JSONObject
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
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = AudiobookRoomDatabase.getInstance(app).audiobookDao()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Valid only after open() has assigned controller.
     */
    private val activity get() = controller.get()
    /**
     * A fixed epoch-millisecond value stored as startReading; openShowsTheStoredBook formats it
     * with the same pattern it expects on screen.
     */
    private val started = 1_700_000_000_000L

    @Before
    fun skipStartupNews() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.startup_news_key), true)
            .putBoolean(app.getString(R.string.folder_selection_after_first_start_key), true).commit()
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE") // the books list asks for it first
    }

    @After
    fun closeDatabase() {
        // the snackbar manager is static: a snackbar still current here would hold back the next test's save snackbar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AudiobookRoomDatabase.instance?.close()
        AudiobookRoomDatabase.instance = null
    }

    /**
     * idleFor advances the main looper's clock 10 ms each round, so delayed posts come due as well
     * as work already queued; gives up after 10 s of wall-clock time.
     */
    private fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", cond())
    }

    /**
     * Book id 5 with duration 3 725 000 ms, which the detail must show as 01:02:05 (3725 s = 1 h 2
     * min 5 s), three review stars, favourite on and stopReading 0; tags and bookmarks default to
     * empty strings.
     */
    private fun book(tags: String = "", bookmarks: String = "", name: String = "Dune") = Audiobook(
        5, name, "01", "Frank Herbert", "content://media/external/audio/albumart/5", "/music/Dune", 2, started, 0,
        true, false, 0, 0, 3_725_000, "[]", byteArrayOf(), true, "Great", "Sci-fi", 3, false, tags, bookmarks,
        "/music/Dune/01.mp3", false, "", 1.0f, "", "Dune"
    )

    /** Stores the book, starts MainActivity and opens the book's detail the way the library does. */
    private fun open(book: Audiobook, review: Boolean = false): DetailFragment {
        dao.insertBookBlocking(book) // the DAO's insert
        // setup() takes the activity through create, start and resume, so its navigation is in
        // place before openAudiobookDetail is called.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity.openAudiobookDetail(dao.getBookById(book.id), review)
        idleUntil { currentFragment() is DetailFragment && currentFragment()!!.view != null }
        return currentFragment() as DetailFragment
    }

    /**
     * The fragment on top of the nav host is its child manager's primary navigation fragment.
     */
    private fun currentFragment(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id

    /**
     * Idles the main looper after the click, so work the click posted, such as committing a dialog
     * fragment or a navigation, has run before the next step.
     */
    private fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    /**
     * Looks up by tag on the detail's parent manager, where the detail's dialogs are expected to
     * be added; the cast is unchecked, so a wrong T fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : DialogFragment> DetailFragment.dialog(tag: String): T? =
        parentFragmentManager.findFragmentByTag(tag) as T?

    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    /** The rows of a dialog's list, laid out. */
    private fun DialogFragment.row(position: Int): View {
        // Measured 480 px wide and at most 2000 px tall, then laid out by hand so view holders
        // exist; findViewHolderForAdapterPosition gives null for a row that was not laid out, and
        // the !! turns that into a failure.
        val list = requireView().findViewById<RecyclerView>(R.id.itemsList)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; used to find the saved
     * message under the window's decor view.
     */
    private fun findText(root: View, text: String): Boolean = when (root) {
        is TextView -> root.text.toString() == text
        is ViewGroup -> (0 until root.childCount).any { findText(root.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun openShowsTheStoredBook() {
        val detail = open(book())
        assertEquals("Dune", activity.supportActionBar!!.title)
        assertEquals("Dune", detail.text(R.id.bookName))
        assertEquals("Frank Herbert", detail.text(R.id.bookAuthorEdit))
        assertEquals("Sci-fi", detail.text(R.id.bookGenreEdit))
        assertEquals("Great", detail.text(R.id.reviewText))
        assertEquals("01:02:05", detail.text(R.id.bookDurationTime))
        assertEquals(SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(started), detail.text(R.id.listenedFromTime))
        assertEquals("-", detail.text(R.id.listenedToTime))
        val view = detail.requireView()
        // Three stars stored: the third star is red and the fourth white.
        assertEquals(R.drawable.star_red, view.findViewById<ImageView>(R.id.reviewStarThree).resId())
        assertEquals(R.drawable.star_white, view.findViewById<ImageView>(R.id.reviewStarFour).resId())
        // The book is stored as favourite, so the icon is the selected one.
        assertEquals(R.drawable.favourite_selected_button, view.findViewById<ImageView>(R.id.favouriteIcon).resId())
        assertNotNull(view.findViewById<ImageView>(R.id.bookImage).drawable)
    }

    @Test
    fun saveWritesTheEditsAndShowsSaved() {
        val detail = open(book())
        detail.type(R.id.bookAuthorEdit, "F. Herbert")
        detail.type(R.id.bookGenreEdit, "Classic")
        detail.type(R.id.reviewText, "Still great")
        detail.click(R.id.reviewStarFive)
        // Favourite starts true, so one click turns it off and the saved row reads false.
        detail.click(R.id.favouriteButton)
        detail.click(R.id.saveBtn)
        idleUntil { dao.getBookById(5).bookAuthor == "F. Herbert" }
        val saved = dao.getBookById(5)
        assertEquals("Classic", saved.bookGenre)
        assertEquals("Still great", saved.bookReview)
        assertEquals(5, saved.bookReviewStars)
        assertFalse(saved.isFavourite)
        // The success message appears once the save has finished; its text is searched for under
        // the decor view.
        idleUntil { findText(activity.window.decorView, app.getString(R.string.successfully_saved)) }
        // Saving keeps the user on the detail.
        assertEquals(R.id.nav_detail, destination())
    }

    @Test
    fun closeInReviewModeSavesThenGoesBack() {
        val detail = open(book(), review = true)
        // In review mode the close button reads save-and-close and the bottom book buttons are
        // hidden.
        assertEquals(app.getString(R.string.save_and_close_button), detail.text(R.id.closeBtnTxt))
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.bottomBookButtonsLayout).visibility)
        detail.type(R.id.bookAuthorEdit, "F. Herbert")
        detail.click(R.id.closeBtn)
        // Navigation back to the list and the write of the typed author are awaited separately.
        idleUntil { destination() == R.id.nav_books_list }
        idleUntil { dao.getBookById(5).bookAuthor == "F. Herbert" }
    }

    @Test
    fun closeOutsideReviewModeDropsTheEdits() {
        val detail = open(book())
        detail.type(R.id.bookAuthorEdit, "F. Herbert")
        detail.click(R.id.closeBtn)
        idleUntil { destination() == R.id.nav_books_list }
        // Outside review mode the typed author is not saved; the stored value is unchanged.
        assertEquals("Frank Herbert", dao.getBookById(5).bookAuthor)
    }

    @Test
    fun bookmarksAreEditedDeletedAndStoredWithTheBook() {
        val detail = open(book(bookmarks = """[{"time":1000,"bookmark":"one"},{"time":2000,"bookmark":"two"}]"""))
        detail.click(R.id.bookmarkButton)
        val bookmarks = detail.dialog<BookmarksDialog>("BookmarksListDialog")!!
        // Opened from the detail, the dialog shows its detail button row instead of the other one.
        assertEquals(View.VISIBLE, bookmarks.requireView().findViewById<View>(R.id.bottomButtonsDetail).visibility)
        assertEquals(View.GONE, bookmarks.requireView().findViewById<View>(R.id.bottomButtons).visibility)
        // Bookmark times are milliseconds: 2000 shows as 00:00:02.
        assertEquals("00:00:02", bookmarks.row(1).findViewById<TextView>(R.id.bookmarkTime).text.toString())

        // Editing row 0 opens the edit dialog prefilled with its name, and the new name replaces
        // it.
        bookmarks.row(0).findViewById<View>(R.id.editIcon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val edit = detail.dialog<DialogFragment>("EditTextAlertDialog")!!
        assertEquals("one", edit.text(R.id.editText))
        edit.type(R.id.editText, "first")
        edit.click(R.id.positiveBtn)

        // Deleting row 1 asks for confirmation with the bookmark's name as the title; afterwards
        // only the renamed one remains.
        bookmarks.row(1).findViewById<View>(R.id.bookmarkDelete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = detail.dialog<DialogFragment>("CustomAlertDialog")!!
        assertEquals("two", confirm.text(R.id.title))
        confirm.click(R.id.positiveBtn)
        assertEquals("first", bookmarks.row(0).findViewById<TextView>(R.id.bookmarkName).text.toString())

        // The dialog's save closes it and hands the list to the detail, and the detail's own save
        // writes it to the database.
        bookmarks.click(R.id.saveBtn)
        assertFalse(bookmarks.isAdded)
        detail.click(R.id.saveBtn)
        idleUntil { dao.getBookById(5).bookmarks.contains("first") }
        idleUntil { findText(activity.window.decorView, app.getString(R.string.successfully_saved)) } // the save's thread is done
        val stored = JSONArray(dao.getBookById(5).bookmarks)
        assertEquals(1, stored.length())
        // The edit changed the name but kept the time of 1000 ms.
        assertEquals(1000L, stored.getJSONObject(0).getLong("time"))
    }

    @Test
    fun bookmarkAddedAtThePlayerTimeIsHandedBackSorted() {
        open(book(bookmarks = """[{"time":9000,"bookmark":"late"}]"""))
        // Built by hand to pass a player time: the arguments carry the book under KEY_AUDIOBOOK
        // and 5000 ms under KET_TIME, and saveListener receives the resulting JSON.
        val dialog = BookmarksDialog()
        dialog.arguments = Bundle().apply {
            putSerializable("KEY_AUDIOBOOK", dao.getBookById(5))
            putLong("KET_TIME", 5000)
        }
        var saved: String? = null
        dialog.saveListener = { _, json -> saved = json }
        dialog.show(activity.supportFragmentManager, "BookmarksListDialog")
        shadowOf(Looper.getMainLooper()).idle()
        // middleBtn adds a bookmark at the passed time, which the edit dialog shows as 00:00:05 in
        // its subtitle.
        dialog.click(R.id.middleBtn)
        val edit = activity.supportFragmentManager.findFragmentByTag("EditTextAlertDialog") as DialogFragment
        assertEquals("00:00:05", edit.text(R.id.subTitle))
        edit.type(R.id.editText, "early")
        edit.click(R.id.positiveBtn)
        // rightBtn saves; the new 5000 ms bookmark comes first, before the 9000 ms one, so the
        // list handed back is sorted by time.
        dialog.click(R.id.rightBtn)
        val json = JSONArray(saved!!)
        assertEquals("early", json.getJSONObject(0).getString("bookmark"))
        assertEquals(5000L, json.getJSONObject(0).getLong("time"))
    }

    @Test
    fun tagsAreCreatedSelectedAndStoredWithTheBook() {
        val tagDao = AudiobookRoomDatabase.getInstance(app).tagDao()
        // Tags are added with id 0 and read back to learn the id the book's tag JSON must use as
        // key.
        tagDao.addTag(Tag(0, "classic"))
        tagDao.addTag(Tag(0, "sci-fi"))
        val classic = tagDao.getAllTags().first { it.name == "classic" }
        val detail = open(book(tags = JSONObject().put(classic.tagId.toString(), "classic").toString()))
        detail.click(R.id.tagButton)
        val tags = detail.dialog<TagListDialog>("TagListSelectionDialog")!!
        // The tag list fills asynchronously.
        idleUntil { tags.tagListAdapter.itemCount == 2 }
        // Row order is not assumed; with two rows the other one is at 1 - classicRow.
        val classicRow = tags.tagListAdapter.tags.indexOfFirst { it.name == "classic" }
        assertEquals(R.drawable.checkbox_true, tags.row(classicRow).findViewById<ImageView>(R.id.assignCheckbox).resId())
        assertEquals(R.drawable.checkbox_empty, tags.row(1 - classicRow).findViewById<ImageView>(R.id.assignCheckbox).resId())

        // "Classic" against the stored "classic" is refused as a duplicate: the name-exists
        // message appears in the tag dialog's window and the create dialog stays open.
        tags.click(R.id.middleBtn)
        val create = detail.dialog<DialogFragment>("EditTextAlertDialog")!!
        create.type(R.id.editText, "Classic")
        create.click(R.id.positiveBtn)
        idleUntil { findText(tags.dialog!!.window!!.decorView, app.getString(R.string.name_exists)) }
        assertTrue(create.isAdded)
        create.type(R.id.editText, "fantasy")
        create.click(R.id.positiveBtn)
        // A new name is added to both the adapter and the table, three tags each.
        idleUntil { tags.tagListAdapter.itemCount == 3 }
        assertEquals(3, tagDao.getAllTags().size)

        val sciFiRow = tags.tagListAdapter.tags.indexOfFirst { it.name == "sci-fi" }
        // Clicking the sci-fi row selects it; rightBtn confirms and hands the selection to the
        // detail.
        tags.row(sciFiRow).findViewById<View>(R.id.tagLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tags.click(R.id.rightBtn)
        detail.click(R.id.saveBtn)
        idleUntil { dao.getBookById(5).tags.contains("sci-fi") }
        idleUntil { findText(activity.window.decorView, app.getString(R.string.successfully_saved)) } // the save's thread is done
        val stored = JSONObject(dao.getBookById(5).tags)
        // Only names are compared: the book keeps classic and gains sci-fi.
        assertEquals(setOf("classic", "sci-fi"), stored.keys().asSequence().map { stored.getString(it) }.toSet())
    }

    @Test
    fun reviewSaveOpensThePreviewWhichSharesItsPicture() {
        // The book name contains a slash; the shared file must be named with it replaced by an
        // underscore, Dune 1_2.png, so it stays a single file name.
        val detail = open(book(name = "Dune 1/2"), review = true)
        detail.type(R.id.bookAuthorEdit, "F. Herbert")
        detail.click(R.id.saveBtn)
        // A save in review mode writes the book and opens the share preview, which the test waits
        // to have a view.
        idleUntil { detail.dialog<SharePreviewDialog>("PreviewDialog")?.view != null }
        val preview = detail.dialog<SharePreviewDialog>("PreviewDialog")!!
        assertEquals("F. Herbert", preview.text(R.id.bookAuthorTxt))
        assertEquals("F. Herbert", dao.getBookById(5).bookAuthor)

        preview.click(R.id.shareBtn)
        // Sharing must write the preview as a non-empty PNG under filesDir and start a chooser
        // wrapping ACTION_SEND, whose stream is a content URI from the app's file provider.
        val png = File(app.filesDir, "Dune 1_2.png")
        assertTrue(png.length() > 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.example.ltaudiobookplayer.fileprovider", uri.authority)
        assertEquals("Dune 1_2.png", uri.lastPathSegment)
    }

    @Test
    fun dialogAskedForWhilePausedIsShownOnceOnResume() {
        val detail = open(book())
        // While paused, the bookmark click shows nothing; the dialog appears on resume, and only
        // once: after backBtn closes it, another pause and resume does not bring it back.
        controller.pause()
        detail.click(R.id.bookmarkButton)
        assertNull(detail.dialog<BookmarksDialog>("BookmarksListDialog"))
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        val bookmarks = detail.dialog<BookmarksDialog>("BookmarksListDialog")!!
        bookmarks.click(R.id.backBtn)
        assertNull(detail.dialog<BookmarksDialog>("BookmarksListDialog"))
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(detail.dialog<BookmarksDialog>("BookmarksListDialog"))
    }
}
