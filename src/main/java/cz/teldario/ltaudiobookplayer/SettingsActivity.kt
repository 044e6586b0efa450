/*
 * Shows the app's settings screen. The activity picks a light or dark theme from shared
 * preferences, hosts a preference fragment, and sends both Back and Up to a fresh main screen. The
 * fragment wires preference clicks to listener objects and keeps the folder summary in step with
 * stored preferences. It also shows the account section only while a Firebase user is signed in,
 * asking the Firestore repository for that user on each resume. Three kinds of activity result are
 * handled: a picked folder's path tail is stored, the Room audiobooks and tags are written to a
 * JSON file, or such a file is read back and merged into the database. The fragment reads the
 * activity's Firebase fields, so the activity must assign them before the fragment can be created
 * or restored.
 */
package cz.teldario.ltaudiobookplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.listeners.BackupClickListener
import app.listeners.CancelDialogHandler
import app.listeners.CountdownDialogHandler
import app.listeners.DisablePrefsClickListener
import app.listeners.FaqClickListener
import app.listeners.ImportClickListener
import app.listeners.OpenFolderClickListener
import app.listeners.ReplaceItemHandler
import app.listeners.ResetDialogClickListener
import app.listeners.SleepTimerClickListener
import app.listeners.UserLoadedHandler
import app.audiobook.dao.AudiobookDao
import app.audiobook.dao.TagDao
import app.audiobook.model.Audiobook
import app.audiobook.model.PremiumStatus
import app.audiobook.model.Tag
import app.bookmarks.AlertDialogFragment
import app.bookmarks.SingleButtonDialog
import app.audiobook.util.AudiobookUtils
import app.audiobook.util.FirestoreUserRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import org.json.JSONArray
import org.json.JSONObject
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * Holds the Firebase objects, the cached signed-in user and the sync state as public fields, so
 * the nested SettingsFragment and the handlers it passes the activity to can reach them.
 */
class SettingsActivity : AppCompatActivity() {

    /** Firebase Authentication for managing user accounts */
    lateinit var mFirebaseAuth: FirebaseAuth

    /** Firebase Firestore instance */
    lateinit var mFirebaseFirestore: FirebaseFirestore

    /** Wraps the Firestore calls for the signed-in user */
    lateinit var mFirestoreUtils: FirestoreUserRepository

    /** Currently logged in user, if any */
    @JvmField var mFirebaseUser: FirebaseUser? = null

    /** Cleared when no user is signed in */
    @JvmField var syncState: PremiumStatus? = null


    /**
     * The Firebase fields are lateinit and are read by SettingsFragment through its activity, so
     * they are assigned here before super.onCreate, which restores a recreated activity's fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mFirebaseAuth = Firebase.auth
        mFirebaseFirestore = Firebase.firestore
        // The repository wraps the same Firestore instance; onResume uses it to fetch the
        // signed-in user's data.
        mFirestoreUtils = FirestoreUserRepository(mFirebaseFirestore)
        super.onCreate(savedInstanceState)


        // The theme is set before setContentView so the layout is inflated with it. The dark mode
        // key defaults to false, so without a stored value the light theme is used. A dark mode
        // change finishes and restarts this activity, which runs this choice again.
        setTheme(if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                this.getString(R.string.dark_mode_key), false)) R.style.SettingsDarkTheme else R.style.SettingsLightTheme)

        setContentView(R.layout.settings_activity)

        // On recreation the fragment manager restores the existing fragment, so adding one here as
        // well would stack a second copy in the container.
        if(savedInstanceState == null)
        {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }

        // Shows the Up arrow with a custom back icon; its clicks arrive in onOptionsItemSelected
        // as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24)
        supportActionBar?.title = getString(R.string.menu_settings)
    }

    /**
     * Back always starts MainActivity with a new intent instead of the default behaviour, and the
     * Up arrow is routed here too. The new main screen replaces the task, so it is the only one left.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the Up arrow is handled here, by reusing the Back behaviour; every other item goes
        // to the default handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Preference screen for the activity. It also listens to shared preference changes so the
     * folder summary and the theme react to edits made by pickers and switches.
     */
    class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Preference fields are looked up by key in onCreatePreferences and stay null when
         * root_preferences has no entry with that key, so every use below is null-safe.
         */
        private var darkModePreference: SwitchPreferenceCompat? = null

        /**
         * Public field, unlike most of the others, so code outside the fragment can show or hide
         * the account section.
         */
        @JvmField var accountCategory: PreferenceCategory? = null

        private var logOutPreference: Preference? = null

        private var folderPreference: Preference? = null

        private var folderResetPreference: Preference? = null

        private var backupPreference: Preference? = null

        private var uploadPreference: Preference? = null

        /**
         * Public field so code outside the fragment can change the sleep timer entry's visibility;
         * the fragment itself only hides it.
         */
        @JvmField var sleepTimerPreference: Preference? = null

        private var faqPreference: Preference? = null

        /**
         * Creates preferences, including those from a preferences.xml file from R.xml folder.
         *
         * @param savedInstanceState          If the fragment is being re-created from
         * a previous saved state, this is the state.
         * @param rootKey                     If non-null, this preference
         * fragment should be rooted at the [androidx.preference.PreferenceScreen] with this key.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Must run before the findPreference calls below, which can only find preferences that
            // this inflation has added.
            setPreferencesFromResource(R.xml.root_preferences, rootKey)


            darkModePreference = findPreference(getString(R.string.dark_mode_key))
            accountCategory = findPreference(getString(R.string.account_key))
            logOutPreference = findPreference(getString(R.string.log_out_key))
            folderPreference = findPreference(getString(R.string.audiobook_folder_key))
            folderResetPreference = findPreference(getString(R.string.audiobook_folder_reset_key))
            backupPreference = findPreference(getString(R.string.audiobook_db_backup_key))
            uploadPreference = findPreference(getString(R.string.audiobook_db_upload_key))
            sleepTimerPreference = findPreference(getString(R.string.sleep_timer))
            faqPreference = findPreference(getString(R.string.faq))

            // Each click listener receives this fragment, so the actions it starts act through the
            // fragment that owns these preferences.
            logOutPreference?.onPreferenceClickListener = DisablePrefsClickListener(this)
            folderPreference?.onPreferenceClickListener = OpenFolderClickListener(this)
            folderResetPreference?.onPreferenceClickListener = ResetDialogClickListener(this)
            backupPreference?.onPreferenceClickListener = BackupClickListener(this)
            uploadPreference?.onPreferenceClickListener = ImportClickListener(this)
            sleepTimerPreference?.onPreferenceClickListener = SleepTimerClickListener(this)
            faqPreference?.onPreferenceClickListener = FaqClickListener(this)


            // Once registered, edits to the folder and dark mode values reach
            // onSharedPreferenceChanged until the fragment's view is destroyed.
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)

            // Both entries start hidden. The account section is shown below only when a user is
            // signed in. The sleep timer is never shown by this method.
            accountCategory?.isVisible = false
            sleepTimerPreference?.isVisible = false

            val activity = activity
            if(activity != null) {
                // If the fragment is hosted by any other activity, the Firebase lookup is skipped
                // and the account section stays hidden.
                if(activity !is SettingsActivity) return
                // Caches the current Firebase user on the activity so other code holding the
                // activity can read it without asking FirebaseAuth again.
                activity.mFirebaseUser = activity.mFirebaseAuth.currentUser
                if(activity.mFirebaseUser != null) {
                    accountCategory?.isVisible = true
                }
            }
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            // The value is read from the full map, so string and boolean keys are both handled. It
            // is null when the key was removed.
            val newValue = sharedPreferences?.all?.get(key)

            if(key.equals(folderPreference?.key, true)) {
                // An empty string, as stored after a folder reset, shows the placeholder summary;
                // any other value is shown as the folder text.
                if("$newValue".isEmpty()) {
                    folderPreference?.summary = getString(R.string.folder_empty_summary)
                } else {
                    folderPreference?.summary = "$newValue"
                }
            }
            // A dark mode change finishes the activity and starts it again with its own intent, so
            // onCreate applies the new theme. isAdded guards requireActivity, which throws when
            // the fragment is detached.
            if(key.equals(darkModePreference?.key, true) && isAdded){
                activity?.finish()
                startActivity(requireActivity().intent)
            }

        }

        override fun onResume() {
            super.onResume()

            // The folder may have been picked while the fragment was paused, so the summary is
            // refreshed on every resume. A missing or reset (empty) value leaves the placeholder.
            val folder = preferenceManager.sharedPreferences!!.all[getString(R.string.audiobook_folder_key)]
            if(folder != null && "$folder".isNotEmpty()) folderPreference?.summary = folder.toString()

            // The signed-in state is checked again on every resume, because the user may have
            // signed in or out on another screen.
            val activity = activity
            if(activity != null) {
                if(activity !is SettingsActivity) return
                activity.mFirebaseUser = activity.mFirebaseAuth.currentUser
                val user = activity.mFirebaseUser
                if(user != null) {
                    accountCategory?.isVisible = true
                    val userId = user.uid

                    // UserLoadedHandler receives both the activity and this fragment, so it can
                    // update them once fetchUser delivers the user's data.
                    activity.mFirestoreUtils.fetchUser(userId, UserLoadedHandler(activity, this))


                } else {
                    // With nobody signed in, the cached sync state is cleared and both the account
                    // and sleep timer entries are hidden.
                    activity.syncState = null
                    accountCategory?.isVisible = false
                    sleepTimerPreference?.isVisible = false
                }
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // sharedPreferences is non-null once setPreferencesFromResource has run in
            // onCreatePreferences, and the !! relies on that.
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        }

        companion object {
            /**
             * Compile-time constant that other classes can reach as SettingsFragment.UNSET_VALUE.
             */
            const val UNSET_VALUE = 0
        }

        /**
         * On activity result after SAF selection. Write selected folder to preferences.
         *
         * @param requestCode Request code of call.
         * @param resultCode  Result code os call.
         * @param data        Returned data.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Three request codes are handled: a folder tree pick, a backup destination and a
            // backup file to load. Results other than RESULT_OK are ignored in every branch.
            if (requestCode == 61726 && resultCode == Activity.RESULT_OK) {
                val treeUri = data?.data ?: return
                // Persisting the read grant lets the app keep reading the picked tree after a
                // restart. Only read access is requested.
                activity?.contentResolver?.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val persistedUris = activity?.contentResolver?.persistedUriPermissions
                if(persistedUris == null) return
                // Continues only if the picked tree is among the persisted grants, which confirms
                // that the call above took effect.
                if(!persistedUris.isEmpty()) {
                    val treeUriHasPermissions =
                        persistedUris.any { uriPermission -> uriPermission.uri == treeUri }

                    if (treeUriHasPermissions) {

                        // perform build docFromTree
                        val application = activity?.application ?: return
                        // The tree document is built from the application context. A null result
                        // ends the handling without storing anything.
                        val docFromTree = DocumentFile.fromTreeUri(application, treeUri) ?: return

                        val path = docFromTree.uri.path
                        if(path != null) {
                            Log.d("path", path)
                            // Keeps everything after the last colon: for a path
                            // "/tree/primary:a/document/primary:a" the stored value is "a". Without
                            // a colon, lastIndexOf gives -1, so the whole path is kept.
                            val selectedPath = path.substring(path.lastIndexOf(":") + 1, path.length)
                            Log.d("selectedPath", selectedPath)
                            // Both keys go into one edit. apply() writes in the background and
                            // notifies onSharedPreferenceChanged, which updates the folder
                            // summary. The flag marks that a folder has been chosen after the
                            // first start.
                            val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                            editor.putString(getString(R.string.audiobook_folder_key), selectedPath)
                            editor.putBoolean(
                                getString(R.string.folder_selection_after_first_start_key),
                                true
                            )
                            editor.apply()
                            // The display name is only logged; it is not stored anywhere.
                            getName(docFromTree, application)?.let { Log.d("name", it) }
                        }
                    }
                }
            } else if(requestCode == 61727 && resultCode == Activity.RESULT_OK){
                // In this branch the returned URI is the file the backup is written to.
                val backupFileUri = data?.data ?: return
                val activity = activity
                if (activity != null) {
                    val backupTitle = getString(R.string.backup_title)
                    val backupSuccessText = getString(R.string.backup_successfully_saved)
                    val okText = getString(R.string.ok_button)

                    // Title, message and button text reach the dialog as arguments under these
                    // keys.
                    val bundle = Bundle()
                    bundle.putString("KEY_TITLE", backupTitle)
                    bundle.putString("KEY_MESSAGE", backupSuccessText)
                    bundle.putString("KEY_POSITIVE_TEXT", okText)

                    /* create instance of SingleButtonDialog */
                    val singleButtonDialog = SingleButtonDialog()
                    singleButtonDialog.arguments = bundle

                    /* set listener to ok button */
                    singleButtonDialog.setPositiveCallback { dialog ->
                        dialog.cancel()
                    }

                    // DAOs are obtained on the main thread, but their blocking queries run inside
                    // the worker thread below.
                    val audiobookDao: AudiobookDao = AudiobookRoomDatabase.getInstance(activity.applicationContext).audiobookDao()
                    val tagDao: TagDao = AudiobookRoomDatabase.getInstance(activity.applicationContext).tagDao()

                    // Room refuses synchronous queries on the main thread by default, so the read
                    // and the file write run on a separate thread.
                    thread {
                        val audiobooks = audiobookDao.allBooks
                        val tags = tagDao.allTags
                        // The resulting JSON has the shape {"audiobooks":[...],"tags":[...]}, and
                        // the import branch reads the same property names back.
                        val rootJSONObj = JSONObject()
                        val audiobooksJSONArray = JSONArray()
                        for (audiobook in audiobooks) {
                            audiobook.let {
                                // One object per audiobook. coverArt is written, but the picture
                                // bytes are not, so a restored book gets an empty picture array.
                                val audiobookJSONObj = JSONObject()
                                    .put("id", it.id)
                                    .put("bookName", it.bookName)
                                    .put("bookChapter", it.bookChapter)
                                    .put("bookAuthor", it.bookAuthor)
                                    .put("path", it.path)
                                    .put(
                                        "fileURI", it.fileURI
                                    )
                                    .put("readStatus", it.readStatus)
                                    .put("startReading", it.startReading)
                                    .put("stopReading", it.stopReading)
                                    .put("favourite", it.isFavourite)
                                    .put("playingNow", it.isPlayingNow)
                                    .put("actualPlayTime", it.actualPlayTime)
                                    .put(
                                        "actualPlayChapter", it.actualPlayChapter
                                    )
                                    .put("duration", it.duration)
                                    .put("chaptersJSON", it.chaptersJSON)
                                    .put(
                                        "existsInStorage", it.existsInStorage
                                    )
                                    .put("bookReview", it.bookReview)
                                    .put("bookGenre", it.bookGenre)
                                    .put(
                                        "bookReviewStars", it.bookReviewStars
                                    )
                                    .put("hidden", it.isHidden)
                                    .put("tags", it.tags)
                                    .put(
                                        "bookmarks", it.bookmarks
                                    )
                                    .put("coverArt", it.coverArt)
                                    .put("deleted", it.isDeleted)
                                    .put(
                                        "calendar", it.calendar
                                    )
                                    .put("playbackSpeed", it.speed)
                                    .put(
                                        "equalizer", it.equalizer
                                    )
                                    .put("bookFolderName", it.bookFolderName)

                                // Entries keep the order returned by allBooks.
                                audiobooksJSONArray.put(audiobookJSONObj)
                            }
                        }

                        rootJSONObj.put("audiobooks", audiobooksJSONArray)

                        // Tags are written with just their id and name, matching the two fields
                        // the import rebuilds a Tag from.
                        val tagsJSONArray = JSONArray()
                        for (tag in tags) {
                            tag.let {
                                val tagJSONObj = JSONObject()
                                    .put("id", it.tagId)
                                    .put("tagName", it.name)

                                tagsJSONArray.put(tagJSONObj)
                            }
                        }

                        rootJSONObj.put("tags", tagsJSONArray)

                        // The write runs inside use, so the writer is closed and the JSON text
                        // flushed before the success dialog is shown.
                        activity.contentResolver.openOutputStream(backupFileUri).apply {
                            this?.bufferedWriter().use { file ->
                                file?.write(rootJSONObj.toString())
                            }
                        }

                        // The success dialog is shown after the write has finished, from the
                        // worker thread.
                        singleButtonDialog.show(parentFragmentManager, "SingleButtonAlertDialog")
                    }
                }
            } else if(requestCode == 61743 && resultCode == Activity.RESULT_OK){
                // In this branch the returned URI is a backup file to read and merge into the
                // database.
                val backupFileUri = data?.data ?: return
                val activity = activity
                if (activity != null) {
                    val loadingSuccessTitle = getString(R.string.backup_title)
                    val loadingSuccessText = getString(R.string.backup_successfully)
                    val okText = getString(R.string.ok_button)

                    // These arguments are used for the success dialog, which is shown only once no
                    // overwrite questions remain open.
                    val bundle = Bundle()
                    bundle.putString("KEY_TITLE", loadingSuccessTitle)
                    bundle.putString("KEY_MESSAGE", loadingSuccessText)
                    bundle.putString("KEY_POSITIVE_TEXT", okText)

                    /* create instance of SingleButtonDialog */
                    val singleButtonDialog = SingleButtonDialog()
                    singleButtonDialog.arguments = bundle

                    /* set listener to ok button */
                    singleButtonDialog.setPositiveCallback { dialog ->
                        dialog.cancel()
                    }


                    // Counts the overwrite questions that are opened. It is passed to both dialog
                    // handlers together with the success dialog, and the success dialog is shown
                    // at the end only when the counter is zero.
                    val changeCounter = Ref.IntRef()
                    // The file is read on the calling thread before the worker starts. If no
                    // stream can be opened, the text is "{}", and then getJSONArray("audiobooks")
                    // throws, so the failure dialog is shown.
                    val loadedFileString = activity.contentResolver.openInputStream(backupFileUri).use { file ->
                        file?.bufferedReader()?.use { it.readText() } ?: "{}"
                    }
                    thread {
                        val audiobookDao: AudiobookDao = AudiobookRoomDatabase.getInstance(activity.applicationContext).audiobookDao()
                        val tagDao: TagDao = AudiobookRoomDatabase.getInstance(activity.applicationContext).tagDao()
                        // The stored lists are read once, before the loop, so books inserted
                        // during this import are not matched against later entries.
                        val storedAudiobooks = audiobookDao.allBooks
                        val storedTags = tagDao.allTags

                        // Any exception, such as a missing required key, a wrong type or a failed
                        // cast, turns the whole import into a failure. Entries written before the
                        // exception stay in the database.
                        val fileOK = try {
                            val rootJSONObject = JSONObject(loadedFileString)
                            val audiobooksJSONArray =
                                rootJSONObject.getJSONArray("audiobooks")
                            for (audBookIdx in 0 until audiobooksJSONArray.length()) {

                                // Each element must be a JSON object; any other element throws
                                // ClassCastException and lands in the catch below.
                                val jsonObject = audiobooksJSONArray.get(audBookIdx) as JSONObject
                                // a new holder per entry, the replace dialog handler keeps it
                                val importedAudiobookRef = Ref.ObjectRef<Audiobook>()
                                // Required fields use the get methods, which throw if the key is
                                // absent. The later fields are read only when present, so older
                                // backups still load.
                                val id = jsonObject.getLong("id")
                                val title = jsonObject.getString("bookName")
                                val chapter = jsonObject.getString("bookChapter")
                                val author = jsonObject.getString("bookAuthor")
                                val filePath = jsonObject.getString("path")
                                val fileUri = jsonObject.getString("fileURI")
                                val readStatus = jsonObject.getInt("readStatus")
                                val startReading = jsonObject.getLong("startReading")
                                val stopReading = jsonObject.getLong("stopReading")
                                val isFavourite = jsonObject.getBoolean("favourite")
                                val isPlayingNow = jsonObject.getBoolean("playingNow")
                                val actualPlayTime = jsonObject.getLong("actualPlayTime")
                                val actualPlayChapter = jsonObject.getInt("actualPlayChapter")
                                val duration = jsonObject.getLong("duration")
                                val chaptersJson = jsonObject.getString("chaptersJSON")
                                // Backups carry no picture bytes, so every imported book starts
                                // with an empty array.
                                val pictureByteArray = ByteArray(0)
                                val existsInStorage = jsonObject.getBoolean("existsInStorage")
                                val review = jsonObject.getString("bookReview")
                                val genre = jsonObject.getString("bookGenre")
                                val bookReviewStars = jsonObject.getInt("bookReviewStars")
                                val isHidden = jsonObject.getBoolean("hidden")
                                val tags = jsonObject.getString("tags")
                                val bookmarks = jsonObject.getString("bookmarks")
                                val coverArtUri = jsonObject.getString("coverArt")
                                val isDeleted = jsonObject.getBoolean("deleted")
                                // Defaults for optional fields: an empty date, speed 1.0, an empty
                                // equalizer preset and an empty folder name.
                                var dateAdded = ""
                                if (jsonObject.has("calendar")) {
                                    dateAdded = jsonObject.getString("calendar")
                                }
                                var speed = 1.0f
                                // Speed is read as a double and narrowed. For example, 1.25
                                // becomes 1.25f, and a file without the key keeps 1.0f.
                                if (jsonObject.has("playbackSpeed")) {
                                    speed = jsonObject.getDouble("playbackSpeed").toFloat()
                                }
                                var equalizerPreset = ""
                                if (jsonObject.has("equalizer")) {
                                    equalizerPreset = jsonObject.getString("equalizer")
                                }
                                var folderName = ""
                                if (jsonObject.has("bookFolderName")) {
                                    folderName = jsonObject.getString("bookFolderName")
                                }

                                val importedAudiobook: Audiobook = Audiobook(
                                    id,
                                    title,
                                    chapter,
                                    author,
                                    filePath,
                                    fileUri,
                                    readStatus,
                                    startReading,
                                    stopReading,
                                    isFavourite,
                                    isPlayingNow,
                                    actualPlayTime,
                                    actualPlayChapter,
                                    duration,
                                    chaptersJson,
                                    pictureByteArray,
                                    existsInStorage,
                                    review,
                                    genre,
                                    bookReviewStars,
                                    isHidden,
                                    tags,
                                    bookmarks,
                                    coverArtUri,
                                    isDeleted,
                                    dateAdded,
                                    speed,
                                    equalizerPreset,
                                    folderName
                                )
                                importedAudiobookRef.element = importedAudiobook

                                // A result of -1 means no stored audiobook matches by
                                // AudiobookUtils' rule; otherwise it is the position in
                                // storedAudiobooks.
                                val index =
                                    AudiobookUtils.indexOfAudiobook(importedAudiobook, storedAudiobooks)
                                if (index > -1) {
                                    // If the matching stored book counts as empty, the two are
                                    // merged and the stored row is updated without asking the
                                    // user.
                                    if (AudiobookUtils.isEmptyAudiobook(storedAudiobooks[index])) {
                                        val newAudiobook = AudiobookUtils.mergeAudiobook(
                                            importedAudiobookRef.element,
                                            storedAudiobooks[index]
                                        )
                                        importedAudiobookRef.element = newAudiobook
                                        audiobookDao.updateBookBlocking(importedAudiobookRef.element)
                                    } else {
                                        /* create instance of AlertDialogFragment */
                                        val alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.backup_title), getString(R.string.backup_override_audiobook, importedAudiobookRef.element.bookName), getString(R.string.ok_button), getString(R.string.cancel_button))

                                        // Confirming passes the imported book, the stored list,
                                        // the index, the DAO, the counter and the success dialog
                                        // to ReplaceItemHandler.
                                        alertDialogFragment.setPositiveListener(
                                            ReplaceItemHandler(
                                            importedAudiobookRef, storedAudiobooks, index, audiobookDao, changeCounter, singleButtonDialog, this)
                                        )
                                        // Declining hands the counter and the success dialog to
                                        // CountdownDialogHandler instead.
                                        alertDialogFragment.setNegativeListener(
                                            CountdownDialogHandler(
                                                changeCounter, singleButtonDialog, this)
                                        )

                                        // show() does not block, so the loop goes on and several
                                        // overwrite dialogs may be open at once.
                                        alertDialogFragment.show(parentFragmentManager, "CustomAlertDialog")

                                        // Incremented for each dialog opened. For example, two
                                        // conflicting books leave the counter at 2 when the loop
                                        // ends.
                                        changeCounter.element++
                                    }
                                } else {
                                    // Only entries with isDeleted false are passed to
                                    // insertBookBlocking. Deleted entries are skipped.
                                    if (!importedAudiobookRef.element.isDeleted) {
                                        audiobookDao.insertBookBlocking(importedAudiobookRef.element)
                                    }
                                }
                            }

                            // Tags are processed after all audiobooks, in the same try, so a
                            // malformed tag also reports the whole import as failed.
                            val tagsJSONArray = rootJSONObject.getJSONArray("tags")
                            for (tagIdx in 0 until tagsJSONArray.length()) {
                                val jsonObject = tagsJSONArray.get(tagIdx) as JSONObject
                                val id = jsonObject.getLong("id")
                                val name = jsonObject.getString("tagName")

                                val importedTag = Tag(id, name)

                                // A tag is added only when indexOfTag finds no match among the
                                // tags stored before the import.
                                if (AudiobookUtils.indexOfTag(importedTag, storedTags) == -1) {
                                    tagDao.addTag(importedTag)
                                }
                            }
                            // Example: 5 books with none needing confirmation leave the counter at
                            // 0, so success is shown here. With 1 confirmation pending, it is left
                            // to the dialog handlers.
                            if(changeCounter.element <= 0) {singleButtonDialog.show(parentFragmentManager, "SingleButtonAlertDialog")}
                            true
                        } catch (e: Exception) {
                            false
                        }

                        // The failure dialog is built with newInstance, and its OK button uses the
                        // shared CancelDialogHandler instance.
                        if(!fileOK) {
                            // here is invalid file handler
                            val title = getString(R.string.backup_title)
                            val message = getString(R.string.backup_loading_failed)

                            val positiveText = getString(R.string.ok_button)

                            /* create instance of SingleButtonDialog */
                            val invalidFileDialog = SingleButtonDialog.newInstance(title, message, positiveText)

                            invalidFileDialog.setPositiveCallback(
                                CancelDialogHandler.INSTANCE)

                            invalidFileDialog.show(parentFragmentManager, "SingleButtonAlertDialog"
                            )
                        }
                    }
                }
            }
        }

        /**
         * Queries the display name of the document, or null if it cannot be read.
         */
        private fun getName(docFromTree: DocumentFile?, context: Context): String? {
            // No document gives no name.
            if (docFromTree == null) {
                return null
            }
            val contentResolver = context.contentResolver
            val docUri = docFromTree.uri
            var cursor: Cursor? = null
            try {
                // Only the DISPLAY_NAME column is requested, so it is column 0 of the cursor.
                cursor = contentResolver.query(
                    docUri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
                // A null cursor throws at the !!, which the catch below logs, and null is
                // returned.
                if (cursor!!.moveToFirst()) {
                    // Note it's called "Display Name".  This is
                    // provider-specific, and might not necessarily be the file name.
                    val columnIndex = 0
                    // A null display name falls through to the final return null.
                    if (!cursor.isNull(columnIndex)) return cursor.getString(columnIndex)
                }
            } catch (e: Exception) {
                Log.w("DocumentFile", "Failed query: $e")
            } finally {
                // The cursor is closed whether the query succeeded, threw, or returned early.
                cursor?.close()
            }
            return null
        }
    }


}
