/*
 * Robolectric tests of the My Tags screen. setUp seeds two tags and three books, one of them
 * deleted, opens MainActivity, navigates to My Tags through the drawer and waits until the
 * fragment holds both tags and the two books not deleted. Tests act through the fragment's rows
 * and dialogs, then check both the database and what the list shows. Rows exist only after
 * layout(), which measures and lays out the whole window at 1080×1920, so row and shownTags call
 * it first. Renames and deletes must rewrite each book's tag JSON, a map from tag id to tag name.
 */
package cz.teldario.ltaudiobookplayer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import app.audiobook.list.TagAdapter
import app.audiobook.model.Audiobook
import app.audiobook.model.Tag
import com.google.android.material.navigation.NavigationView
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import cz.teldario.ltaudiobookplayer.ui.mytags.MyTagsFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** My Tags screen, opened from MainActivity's drawer, over tags and books stored in the database. */
@RunWith(RobolectricTestRunner::class)
class MyTagsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /** The folder name as Settings stores it; the scan gives each book its own folder below it. */
    private val folder = "Audiobooks"
    private lateinit var db: AudiobookRoomDatabase
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var fragment: MyTagsFragment

    /**
     * Each book has its own folder under /storage/emulated/0/Audiobooks; tags is the stored JSON
     * from tag id to name, and deleted marks a book removed from the library.
     */
    private fun book(id: Long, name: String, tags: String, deleted: Boolean = false) = Audiobook(id, name, "", "", "",
        "/storage/emulated/0/$folder/$name", 1, 0L, 0L, false, false, 0L, 0, 3_600_000L, "[]", ByteArray(0), true, "", "", 0, false, tags, "", "",
        deleted, "", 1f, "", "")

    /**
     * Runs queued main-looper work every 10 ms until cond holds, failing if it still does not hold
     * after 10 s.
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
     * Without this pass the RecyclerView has no size and creates no view holders.
     */
    private fun layout() {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    private fun tagNamesInDb() = db.tagDao().allTags.map { it.name }.sorted()
    private fun bookTags(id: Long) = db.audiobookDao().getBookById(id).tags

    /**
     * Scans the laid-out rows by shown name; a position without a holder is skipped, and no match
     * fails the test.
     */
    private fun row(name: String): TagAdapter.TagViewHolder {
        layout()
        for (i in 0 until fragment.tagListAdapter.itemCount) {
            val holder = fragment.recyclerView.findViewHolderForAdapterPosition(i) as TagAdapter.TagViewHolder?
            if (holder != null && holder.tagName.text.toString() == name) return holder
        }
        throw AssertionError("no row for $name")
    }

    /**
     * Sorted, so comparisons do not depend on the adapter's order.
     */
    private fun shownTags(): List<String> {
        layout()
        return (0 until fragment.tagListAdapter.itemCount).map {
            (fragment.recyclerView.findViewHolderForAdapterPosition(it) as TagAdapter.TagViewHolder).tagName.text.toString()
        }.sorted()
    }

    /**
     * Idles first, so a dialog shown by the last click has been committed before the lookup by
     * tag.
     */
    private fun dialog(tag: String): DialogFragment {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragment.parentFragmentManager.findFragmentByTag(tag) as DialogFragment?
        assertNotNull(dialog)
        return dialog!!
    }

    private fun textShown(root: View, text: String): Boolean = when (root) {
        is TextView -> root.text.toString() == text
        is ViewGroup -> (0 until root.childCount).any { textShown(root.getChildAt(it), text) }
        else -> false
    }

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("audiobook_folder_key", folder).commit()
        // A database left open by an earlier test belongs to that test's application.
        AudiobookRoomDatabase.instance?.close()
        AudiobookRoomDatabase.instance = null
        db = AudiobookRoomDatabase.getInstance(app)
        // Ids 1 and 2 are given explicitly because the books' tag JSON refers to tags by these
        // ids.
        db.tagDao().addTag(Tag(1, "Crime"))
        db.tagDao().addTag(Tag(2, "Sci-fi"))
        // The inserts finish inside runBlocking before the activity starts and loads them.
        runBlocking {
            db.audiobookDao().insertBook(book(10, "Dune", """{"2":"Sci-fi"}"""))
            db.audiobookDao().insertBook(book(11, "Poirot", """{"1":"Crime","2":"Sci-fi"}"""))
            db.audiobookDao().insertBook(book(12, "Removed", """{"1":"Crime"}""", deleted = true))
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_my_tags, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        fragment = host.childFragmentManager.primaryNavigationFragment as MyTagsFragment
        // Removed is deleted, so only two of the three books are expected in fragment.audiobooks.
        idleUntil { fragment.tagListAdapter.itemCount == 2 && fragment.audiobooks.size == 2 }
    }

    @After
    fun tearDown() {
        db.close()
        AudiobookRoomDatabase.instance = null
    }

    @Test
    fun tagsExpandToTheirBooksAndABookOpensItsDetail() {
        assertEquals(listOf("Crime", "Sci-fi"), shownTags())
        val crime = row("Crime")
        assertEquals(View.GONE, crime.booksList.visibility)
        crime.tagLayout.performClick()
        // Advances the main looper's clock 400 ms so delayed work from the expand click also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, crime.booksList.visibility)
        assertEquals(listOf("Crime"), fragment.selectedTags.map { it.name })
        // Only the book carrying the tag is listed under it; a book removed from the library is not.
        assertEquals(1, crime.booksList.childCount)
        val poirot = crime.booksList.getChildAt(0) as TextView
        assertEquals("Poirot", poirot.text.toString())
        // Sci-fi is carried by Dune and Poirot, so its list has two items.
        assertEquals(2, row("Sci-fi").booksList.adapter!!.itemCount)

        // A book under a tag opens the detail screen.
        poirot.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_detail,
            Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun addTagStoresItAndADuplicateNameIsRefused() {
        activity.findViewById<View>(R.id.addTag).performClick()
        var dialog = dialog("EditTextAlertDialog")
        dialog.dialog!!.findViewById<EditText>(R.id.editText).setText("Fantasy")
        dialog.dialog!!.findViewById<View>(R.id.positiveBtn).performClick()
        idleUntil { fragment.tagListAdapter.itemCount == 3 }
        assertEquals(listOf("Crime", "Fantasy", "Sci-fi"), tagNamesInDb())
        assertEquals(listOf("Crime", "Fantasy", "Sci-fi"), shownTags())

        activity.findViewById<View>(R.id.addTag).performClick()
        dialog = dialog("EditTextAlertDialog")
        // "crime" differs from "Crime" only in case and is still refused: the dialog stays showing
        // with the name-exists message, and the table still holds three tags.
        dialog.dialog!!.findViewById<EditText>(R.id.editText).setText("crime")
        dialog.dialog!!.findViewById<View>(R.id.positiveBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog!!.isShowing)
        assertTrue(textShown(activity.window.decorView, app.getString(R.string.name_exists)))
        assertEquals(listOf("Crime", "Fantasy", "Sci-fi"), tagNamesInDb())
    }

    @Test
    fun renameTagUpdatesTheTagAndEveryBookCarryingIt() {
        row("Sci-fi").editButton.performClick()
        val dialog = dialog("EditTextAlertDialog")
        val edit = dialog.dialog!!.findViewById<EditText>(R.id.editText)
        assertEquals("Sci-fi", edit.text.toString())
        edit.setText("Space")
        dialog.dialog!!.findViewById<View>(R.id.positiveBtn).performClick()
        // The rename must reach both the tag table and every book's JSON; the test waits on both.
        idleUntil { tagNamesInDb() == listOf("Crime", "Space") && bookTags(11).contains("Space") }
        // The key 2 is kept; only the name changes.
        assertEquals("""{"2":"Space"}""", bookTags(10))
        assertEquals("""{"1":"Crime","2":"Space"}""", bookTags(11))
        idleUntil { shownTags() == listOf("Crime", "Space") }
    }

    @Test
    fun deleteTagAfterConfirmationRemovesItFromTableAndBooks() {
        row("Crime").deleteButton.performClick()
        val dialog = dialog("CustomAlertDialog")
        assertEquals("Crime", dialog.dialog!!.findViewById<TextView>(R.id.title).text.toString())
        dialog.dialog!!.findViewById<View>(R.id.positiveBtn).performClick()
        // Deleting Crime, id 1, drops its key from Poirot's JSON, leaving {"2":"Sci-fi"}; Dune
        // never had it and is unchanged.
        idleUntil { tagNamesInDb() == listOf("Sci-fi") && bookTags(11) == """{"2":"Sci-fi"}""" }
        assertEquals("""{"2":"Sci-fi"}""", bookTags(10))
        idleUntil { shownTags() == listOf("Sci-fi") }
    }

    @Test
    fun aDialogAskedForWhilePausedShowsOnceOnTheNextResume() {
        // Clicking while paused shows nothing yet; on resume the dialog appears, and once
        // dismissed, a second pause and resume must not show it again.
        controller.pause()
        activity.findViewById<View>(R.id.addTag).performClick()
        controller.resume()
        dialog("EditTextAlertDialog").dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fragment.parentFragmentManager.findFragmentByTag("EditTextAlertDialog"))
    }
}
