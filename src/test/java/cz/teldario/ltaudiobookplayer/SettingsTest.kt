/*
 * Drives SettingsActivity under Robolectric and checks what each preference changes: shared
 * preferences, the Room database, started intents, dialogs and the signed-in account. Each test
 * opens the activity with open and reaches preferences through the fragment in R.id.settings. It
 * clicks them with click, which idles the main looper so listeners and dialog transactions have
 * run before any assertion. Pickers are answered by taking the next intent started for a result
 * and feeding a result back to it. Background work such as backup, restore and premium lookups is
 * awaited with idleUntil, and reset runs around every test so the database singleton, users and
 * stored records start empty.
 */
package cz.teldario.ltaudiobookplayer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.audiobook.model.Audiobook
import app.audiobook.model.PremiumStatus
import app.audiobook.model.Tag
import app.audiobook.util.FirestoreUserRepository
import app.bookmarks.SleepTimerDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * These are getters rather than stored values, so each access sees the current test
     * application, and db sees whichever database instance exists after reset has nulled the
     * singleton.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val db get() = AudiobookRoomDatabase.getInstance(app)

    @Before
    fun reset() {
        // Nulling the singleton makes the next getInstance build a new database for this test's
        // application instead of reusing one from an earlier test.
        AudiobookRoomDatabase.instance = null
        // Emptying users and stored documents keeps one test's sign-in or premium record from
        // changing which preferences another test shows.
        FirebaseAuth.getInstance().clearAll()
        FirebaseFirestore.getInstance().clearAll()
    }

    @After
    fun close() {
        // The database is closed before the reference is dropped, so its connection does not
        // outlive the test; reset then clears users and documents again.
        AudiobookRoomDatabase.instance?.close()
        AudiobookRoomDatabase.instance = null
        reset()
    }

    /**
     * Polls by idling the main looper and sleeping 10 ms between checks, so results posted from
     * background threads get delivered; after ten seconds the final assertion fails the test
     * instead of letting it hang.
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
     * setup drives the activity through create, start, post-create, resume and visible, so the
     * fragment and its preferences exist once this returns.
     */
    private fun open(intent: Intent = Intent(app, SettingsActivity::class.java)): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()

    private fun SettingsActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.settings) as SettingsActivity.SettingsFragment

    /**
     * The !! turns a missing key into an immediate failure at the lookup rather than a later, less
     * clear one.
     */
    private fun SettingsActivity.pref(key: String): Preference = fragment().findPreference(key)!!

    private fun SettingsActivity.click(keyRes: Int) {
        // Idling after the click lets dialogs shown through fragment transactions commit, so
        // dialog(tag) finds them right after this returns.
        pref(getString(keyRes)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns null while no dialog with that tag is attached; idleUntil callers use this as the
     * sign that background work has finished.
     */
    private fun SettingsActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun SettingsActivity.pressButton(tag: String, id: Int) {
        // The dialog must already be showing, because the button is looked up inside the dialog's
        // own view hierarchy.
        dialog(tag)!!.dialog!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the picker the last click started with [data] as the chosen document. */
    private fun SettingsActivity.answerPicker(action: String, data: Uri) {
        // The action is checked before answering, so a click that launched the wrong kind of
        // picker fails here instead of being answered silently.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(data))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun isLight(activity: Activity): Boolean {
        val value = TypedValue()
        // A nonzero isLightTheme in the activity's current theme means the light theme is applied;
        // this is how the tests tell dark mode apart without inspecting colours.
        activity.theme.resolveAttribute(R.attr.isLightTheme, value, true)
        return value.data != 0
    }

    /**
     * Cover Uri and file path are derived from id and name, so book(1, "Alpha", "Ann", 4) has the
     * path /storage/emulated/0/Audiobooks/Alpha; name is also passed as the last argument, which
     * the backup test expects back as the folder name.
     */
    private fun book(id: Long, name: String, author: String, stars: Int = 0) = Audiobook(id, name, "Ch 1", author,
        "content://media/external/audio/albumart/$id", "/storage/emulated/0/Audiobooks/$name", 0, 0L, 0L, false,
        false, 0L, 0, 3_600_000L, "[]", ByteArray(0), true, "", "", stars, false, "", "", "", false, "", 1.0f, "", name)

    /**
     * Going through the drawer checks that nav_settings really starts SettingsActivity; the intent
     * that item started is the one used to build the activity.
     */
    @Test
    fun opensFromTheDrawerWithEveryKeyLightThemedAndBackReturnsToMain() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        val settings = open(shadowOf(main).nextStartedActivity)
        for (key in listOf(R.string.dark_mode_key, R.string.account_key, R.string.log_out_key,
                R.string.audiobook_folder_key, R.string.audiobook_folder_reset_key, R.string.audiobook_db_backup_key,
                R.string.audiobook_db_upload_key, R.string.sleep_timer, R.string.faq)) {
            // The key string doubles as the failure message, naming whichever preference is
            // missing.
            assertNotNull(settings.getString(key), settings.fragment().findPreference(settings.getString(key)))
        }
        // read as literals by the library
        assertNotNull(settings.fragment().findPreference("show_audiobooks_by_folder"))
        assertNotNull(settings.fragment().findPreference("show_hidden_audiobook"))
        assertEquals(settings.getString(R.string.menu_settings), settings.supportActionBar!!.title)
        assertTrue(isLight(settings))

        // Back must start MainActivity explicitly, not merely finish, which is checked through the
        // class name of the next started intent.
        settings.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun darkModeSwitchRestartsInTheDarkTheme() {
        val settings = open()
        settings.click(R.string.dark_mode_key)

        // One click turns the switch from its default false to true and stores the new value.
        assertTrue(prefs.getBoolean(settings.getString(R.string.dark_mode_key), false))
        // The activity finishes itself and starts a fresh copy, which is built below from the
        // intent it started so the new theme can be checked.
        assertTrue(settings.isFinishing)
        val restarted = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        assertFalse(isLight(restarted.get()))
        // recreated from its saved state, as when MainActivity applies the night mode app-wide
        restarted.recreate()
        // The theme stays dark after recreate, so it must come from the stored preference on every
        // creation and not only on the first one after the click.
        assertFalse(isLight(restarted.get()))
        assertNotNull(restarted.get().pref(settings.getString(R.string.dark_mode_key)))
    }

    @Test
    fun backAfterDarkModeLeavesOneDarkMainScreenAndNoSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        val settings = open(shadowOf(main).nextStartedActivity)
        settings.click(R.string.dark_mode_key)
        val restarted = open(shadowOf(settings).nextStartedActivity)
        restarted.onBackPressed()
        val back = shadowOf(restarted).nextStartedActivity
        // the new main screen replaces the task: the first one and Settings are gone
        val replacesTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(replacesTask, back.flags and replacesTask)
        val newMain = Robolectric.buildActivity(MainActivity::class.java, back).setup().get()
        assertFalse(isLight(newMain))
        // Back finishes the new main screen, which shows there is nothing left beneath it to
        // return to.
        newMain.onBackPressed()
        assertTrue(newMain.isFinishing)
    }

    /**
     * The tree document id primary:Audiobooks is cut after its last colon, giving Audiobooks as
     * both the stored value and the preference summary.
     */
    @Test
    fun chosenFolderIsStoredAfterTheLastColonWithItsGrant() {
        val settings = open()
        settings.click(R.string.audiobook_folder_key)
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Audiobooks")
        settings.answerPicker(Intent.ACTION_OPEN_DOCUMENT_TREE, tree)

        assertEquals("Audiobooks", prefs.getString("audiobook_folder_key", null))
        // Choosing a folder also sets the folder-selection flag to true.
        assertTrue(prefs.getBoolean(settings.getString(R.string.folder_selection_after_first_start_key), false))
        assertEquals("Audiobooks", settings.pref("audiobook_folder_key").summary)
        // The tree Uri must be among the persisted permissions with read access, so the grant is
        // kept beyond this activity's lifetime.
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri == tree && it.isReadPermission })
    }

    @Test
    fun folderResetAfterConfirmation() {
        prefs.edit().putString("audiobook_folder_key", "Audiobooks").apply()
        val settings = open()
        assertEquals("Audiobooks", settings.pref("audiobook_folder_key").summary)

        settings.click(R.string.audiobook_folder_reset_key)
        // The reset only takes effect through the positive button of the confirmation dialog.
        settings.pressButton("CustomAlertDialog", R.id.positiveBtn)

        // Reset stores an empty string rather than removing the key, so getString returns "" and
        // not the null default.
        assertEquals("", prefs.getString("audiobook_folder_key", null))
        assertTrue(prefs.getBoolean(settings.getString(R.string.folder_selection_after_first_start_key), false))
        assertEquals(settings.getString(R.string.folder_empty_summary), settings.pref("audiobook_folder_key").summary)
        // and so on the next visit
        assertEquals(settings.getString(R.string.folder_empty_summary), open().pref("audiobook_folder_key").summary)
    }

    /**
     * Pressing the negative button must leave the stored folder exactly as it was.
     */
    @Test
    fun folderResetCancelledKeepsTheFolder() {
        prefs.edit().putString("audiobook_folder_key", "Audiobooks").apply()
        val settings = open()
        settings.click(R.string.audiobook_folder_reset_key)
        settings.pressButton("CustomAlertDialog", R.id.negativeBtn)
        assertEquals("Audiobooks", prefs.getString("audiobook_folder_key", null))
    }

    /** A document the picker hands back, backed by [file]. */
    private fun document(file: File, write: Boolean): Uri {
        // The Uri is built from the file name alone; registering a stream for it makes the shadow
        // content resolver serve writes (backup) or reads (restore) from the real file.
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + file.name)
        if (write) shadowOf(app.contentResolver).registerOutputStream(uri, FileOutputStream(file))
        else shadowOf(app.contentResolver).registerInputStream(uri, FileInputStream(file))
        return uri
    }

    /**
     * Runs a complete backup: click, answer the create-document picker with a writable document,
     * then wait for the single-button result dialog, which appears only once the background write
     * is done.
     */
    private fun backupTo(file: File): SettingsActivity {
        val settings = open()
        settings.click(R.string.audiobook_db_backup_key)
        settings.answerPicker(Intent.ACTION_CREATE_DOCUMENT, document(file, true))
        idleUntil { settings.dialog("SingleButtonAlertDialog") != null }
        return settings
    }

    @Test
    fun backupWritesAllBooksAndTagsAndSaysSaved() {
        db.audiobookDao().insertBookBlocking(book(1, "Alpha", "Ann", 4))
        db.audiobookDao().insertBookBlocking(book(2, "Beta", "Bob"))
        db.tagDao().addTag(Tag(7, "Crime"))
        val file = File(app.filesDir, "backup.txt")

        val settings = backupTo(file)

        // The backup is JSON with an audiobooks array and a tags array; books are looked up by
        // name because their order in the array is not fixed by the test.
        val json = JSONObject(file.readText())
        val books = json.getJSONArray("audiobooks")
        assertEquals(2, books.length())
        // single also fails if more than one entry is named Alpha.
        val alpha = (0 until 2).map { books.getJSONObject(it) }.single { it.getString("bookName") == "Alpha" }
        assertEquals("Ann", alpha.getString("bookAuthor"))
        assertEquals(4, alpha.getInt("bookReviewStars"))
        assertEquals("/storage/emulated/0/Audiobooks/Alpha", alpha.getString("fileURI"))
        assertEquals("Alpha", alpha.getString("bookFolderName"))
        assertEquals("Crime", json.getJSONArray("tags").getJSONObject(0).getString("tagName"))
        // The subTitle of the result dialog carries the outcome; here it must be the saved
        // message.
        assertEquals(settings.getString(R.string.backup_successfully_saved),
            settings.dialog("SingleButtonAlertDialog")!!.requireView().findViewById<android.widget.TextView>(R.id.subTitle).text)
    }

    /**
     * The backup holds Alpha/Ann/4 stars, Beta/Bob, Gamma/Gus and tag Crime; the database is then
     * refilled with Alpha (id 11, another author, 1 star), Beta (id 12, empty author) and tag
     * Drama, so restore meets an edited known book, an empty known book, a new book and a new tag.
     */
    @Test
    fun restoreInsertsNewMergesEmptyAsksForKnownAndAddsTags() {
        db.audiobookDao().insertBookBlocking(book(1, "Alpha", "Ann", 4))
        db.audiobookDao().insertBookBlocking(book(2, "Beta", "Bob"))
        db.audiobookDao().insertBookBlocking(book(3, "Gamma", "Gus"))
        db.tagDao().addTag(Tag(7, "Crime"))
        val file = File(app.filesDir, "backup.txt")
        // Finishing the backup activity leaves only the restore activity to show dialogs.
        backupTo(file).finish()

        // clearAllTables removes everything written before the backup, so only the rows below and
        // what restore adds remain.
        db.clearAllTables()
        db.audiobookDao().insertBookBlocking(book(11, "Alpha", "Someone else", 1)) // known, edited: asked about
        db.audiobookDao().insertBookBlocking(book(12, "Beta", ""))                  // known, empty: merged
        db.tagDao().addTag(Tag(8, "Drama"))

        val settings = open()
        settings.click(R.string.audiobook_db_upload_key)
        settings.answerPicker(Intent.ACTION_OPEN_DOCUMENT, document(file, false))
        // the question about Alpha is open once the import has gone through every book and tag
        idleUntil { settings.dialog("CustomAlertDialog") != null && db.tagDao().allTags.size == 2 }
        assertNull(settings.dialog("SingleButtonAlertDialog")) // held back while the question is open
        // Accepting the question takes the backup's values for Alpha.
        settings.pressButton("CustomAlertDialog", R.id.positiveBtn)

        val byName = db.audiobookDao().allBooks.associateBy { it.bookName }
        // Three distinct names mean Gamma was added while Alpha and Beta were updated in place
        // rather than duplicated.
        assertEquals(3, byName.size)
        assertEquals("Gus", byName["Gamma"]!!.bookAuthor)
        // Beta keeps its own id 12 but takes Bob from the backup because its stored author was
        // empty.
        assertEquals(12L, byName["Beta"]!!.id)
        assertEquals("Bob", byName["Beta"]!!.bookAuthor)
        // Alpha keeps id 11 yet gets the backup's author and 4 stars, which only happens after the
        // positive answer.
        assertEquals(11L, byName["Alpha"]!!.id)
        assertEquals("Ann", byName["Alpha"]!!.bookAuthor)
        assertEquals(4, byName["Alpha"]!!.bookReviewStars)
        // Tags are added, not replaced: Drama stays beside the restored Crime.
        assertEquals(listOf("Crime", "Drama"), db.tagDao().allTags.map { it.name }.sorted())
        // The success message appears only after the question has been answered.
        assertEquals(settings.getString(R.string.backup_successfully),
            settings.dialog("SingleButtonAlertDialog")!!.requireView().findViewById<android.widget.TextView>(R.id.subTitle).text)
    }

    @Test
    fun restoreOfAnInvalidFileShowsTheFailureDialog() {
        val file = File(app.filesDir, "notes.txt").apply { writeText("not a backup") }
        val settings = open()
        settings.click(R.string.audiobook_db_upload_key)
        settings.answerPicker(Intent.ACTION_OPEN_DOCUMENT, document(file, false))
        idleUntil { settings.dialog("SingleButtonAlertDialog") != null }
        assertEquals(settings.getString(R.string.backup_loading_failed),
            settings.dialog("SingleButtonAlertDialog")!!.requireView().findViewById<android.widget.TextView>(R.id.subTitle).text)
        // The failed load writes no books.
        assertTrue(db.audiobookDao().allBooks.isEmpty())
    }

    @Test
    fun faqOpensItsUrlAndToastsWhenNothingCanOpenIt() {
        val settings = open()
        settings.click(R.string.faq)
        val view = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(settings.getString(R.string.settings_faq_url), view.dataString)

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves; the test expects the required_permission_data toast instead of a
        // crash.
        shadowOf(app).checkActivities(true)
        settings.click(R.string.faq)
        assertEquals(settings.getString(R.string.required_permission_data), ShadowToast.getTextOfLatestToast())
    }

    /**
     * This relies on the new user being current as soon as the call returns, with no callback to
     * wait for; the uid keys the user's premium record.
     */
    private fun signIn(): String {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reader@example.com", "secret1")
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    @Test
    fun sleepTimerShownForPremiumAndOpensItsDialog() {
        val uid = signIn()
        // Stores a paid record for the signed-in uid; the empty callback ignores when the write
        // completes.
        FirestoreUserRepository(FirebaseFirestore.getInstance()).createUser(PremiumStatus(uid, isPaid = true)) {}
        val settings = open()
        // Visibility changes only after the premium lookup answers, so the test waits for it.
        idleUntil { settings.pref(settings.getString(R.string.sleep_timer)).isVisible }

        settings.click(R.string.sleep_timer)
        assertTrue(settings.dialog("SleepTimerDialog") is SleepTimerDialog)
    }

    @Test
    fun sleepTimerHiddenWhenTheTrialRanOutAndTheEndIsWrittenBack() {
        val uid = signIn()
        val repository = FirestoreUserRepository(FirebaseFirestore.getInstance())
        // The test expects a trial that started at 1L to count as run out.
        repository.createUser(PremiumStatus(uid, isTrialActive = true, trialStart = 1L)) {}
        val settings = open()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(settings.pref(settings.getString(R.string.sleep_timer)).isVisible)
        var stored: PremiumStatus? = null
        repository.fetchUser(uid) { stored = it }
        idleUntil { stored != null }
        // Opening settings must write isTrialEnded back to the stored record, which is read here
        // through a fresh fetch.
        assertTrue(stored!!.isTrialEnded)
    }

    @Test
    fun accountShownWhenSignedInAndLogOutSignsOutAndHidesIt() {
        val uid = signIn()
        // The controller is kept so the activity can be paused and resumed after logging out.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val settings = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        val account = settings.pref(settings.getString(R.string.account_key))
        assertTrue(account.isVisible)
        // the first visit creates the user's record, not premium: no sleep timer
        assertFalse(settings.pref(settings.getString(R.string.sleep_timer)).isVisible)
        var stored: PremiumStatus? = null
        FirestoreUserRepository(FirebaseFirestore.getInstance()).fetchUser(uid) { stored = it }
        idleUntil { stored != null }
        // The record created on the first visit for a signed-in user is not premium.
        assertFalse(stored!!.isPremium())

        settings.click(R.string.log_out_key)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Logging out disables the account preference at once, while hiding it waits for the next
        // resume.
        assertFalse(account.isEnabled)
        controller.pause().resume()
        assertFalse(account.isVisible)
    }
}
