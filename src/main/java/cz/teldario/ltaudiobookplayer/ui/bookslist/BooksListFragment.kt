/*
 * Shows the stored audiobooks in a RecyclerView that can be narrowed by read status, a title
 * search and a favourites-only flag, and sends taps on items to the detail screen, the player, or
 * hide and delete changes. onCreateView wires the views and two fragment-scoped view models,
 * starts the storage scan in the library view model's scope, asks for storage read permission and
 * may queue a folder-selection dialog. allAudiobooks is the in-memory source that onClick and
 * updateList filter into the adapter, with currentFilter, searchQuery and favouritesOnly deciding
 * which books pass. Dialogs requested while the fragment is not resumed wait in pendingDialogs
 * until onResume shows them, and onPause makes later requests queue again.
 */
package cz.teldario.ltaudiobookplayer.ui.bookslist

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import cz.teldario.ltaudiobookplayer.MainActivity
import cz.teldario.ltaudiobookplayer.R
import app.audiobook.list.AudiobookListAdapter
import app.audiobook.model.Audiobook
import app.bookmarks.AlertDialogFragment
import app.bookmarks.LongPressAudiobookDialog
import app.listener.ItemActionListener
import app.bookslist.callbacks.AudiobookChangeObserver
import app.bookslist.callbacks.StoredBooksObserver
import app.bookslist.callbacks.LibraryViewModel
import app.bookslist.callbacks.LoadAudioFilesCoroutine
import app.bookslist.callbacks.FirstStartFlagAction
import app.bookslist.callbacks.FolderSelectionDialogAction
import app.audiobook.util.AudiobookUtils
import app.audiobook.AudiobookViewModel
import kotlinx.coroutines.launch

/**
 * Serves as the click listener for the four filter buttons and as the ItemActionListener of both
 * the adapter and the long-press dialog, so item actions from either place arrive in the on-item
 * methods below.
 */
class BooksListFragment : Fragment(), View.OnClickListener
    , ItemActionListener {

    lateinit var booksListViewModel: LibraryViewModel
    lateinit var audiobookViewModel: AudiobookViewModel

    lateinit var recyclerView: RecyclerView
    lateinit var audiobookListAdapter: AudiobookListAdapter
    lateinit var loadingProgress: LinearLayout
    lateinit var emptyBooksList: TextView
    lateinit var allFilter: TextView
    lateinit var readFilter: TextView
    lateinit var readingFilter: TextView
    lateinit var notReadFilter: TextView
    lateinit var settings: SharedPreferences
    lateinit var audiobookFolder: String

    // Read from preferences in onCreateView and passed to the adapter on hide and delete;
    // onItemHide also uses it to decide whether a newly hidden book leaves allAudiobooks.
    var showHiddenAudiobooks: Boolean = false
    var showAudiobooksByFolder: Boolean = false
    var booksLoaded: Boolean = false
    var loadingStarted: Boolean = false

    var favouritesOnly: Boolean = false
    // True only between onResume and onPause. Every dialog request checks it and queues the dialog
    // when it is false, which is always the case during the first onCreateView.
    private var isResumed = false
    // Toggled per book by onItemPlay and handed to the adapter as selectedBooks in updateList.
    var selectedAudiobooks: MutableList<Audiobook> = mutableListOf()
    // Source of every filtered list; onItemHide and onItemDelete remove books from it by id, so
    // later filtering no longer shows them.
    var allAudiobooks: MutableList<Audiobook> = mutableListOf()
    var filteredAudiobooks: MutableList<Audiobook> = mutableListOf()
    // Receives books that onItemHide removes from allAudiobooks; nothing in this class moves them
    // back.
    var unusedAudiobooks: MutableList<Audiobook> = mutableListOf()

    var currentFilter: Int = -1 //All = -1, NotRead = 0, Read = 1, Reading = 2

    var searchQuery = ""

    // Typed Any, but onResume shows only LongPressAudiobookDialog and AlertDialogFragment entries,
    // each under its own tag.
    val pendingDialogs = mutableListOf<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing FAVOURITE_KEY leave favouritesOnly false; true makes
        // every filter also require isFavourite.
        arguments?.let {
            it.getBoolean("FAVOURITE_KEY", false).run {
                favouritesOnly = this
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // ViewModelProvider(this) scopes both view models to this fragment, so they survive a view
        // re-creation but are not shared with the activity.
        booksListViewModel = ViewModelProvider(this).get(LibraryViewModel::class.java)

        audiobookViewModel = ViewModelProvider(this).get(AudiobookViewModel::class.java)

        val rootView = inflater.inflate(R.layout.fragment_books_list, container, false)

        settings = PreferenceManager.getDefaultSharedPreferences(requireContext())
        audiobookFolder = settings.getString("audiobook_folder_key", "") as String

        // Read once per view creation, so a changed setting applies only when the view is built
        // again.
        showHiddenAudiobooks = settings.getBoolean("show_hidden_audiobook",
            false
        )

        recyclerView = rootView.findViewById(R.id.booksList)
        loadingProgress = rootView.findViewById(R.id.loadingProgress)
        emptyBooksList = rootView.findViewById(R.id.emptyBooksList)
        allFilter = rootView.findViewById(R.id.allFilter)
        readFilter = rootView.findViewById(R.id.readFilter)
        readingFilter = rootView.findViewById(R.id.readingFilter)
        notReadFilter = rootView.findViewById(R.id.notReadFilter)

        audiobookListAdapter = AudiobookListAdapter(
            requireContext()
        )

        audiobookListAdapter.actionListener = this

        allFilter.setOnClickListener(this)
        readFilter.setOnClickListener(this)
        readingFilter.setOnClickListener(this)
        notReadFilter.setOnClickListener(this)

        recyclerView.adapter = audiobookListAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Observed with viewLifecycleOwner, so the observer is removed with the view and a
        // re-created view registers a fresh one.
        booksListViewModel.books.observe(viewLifecycleOwner, StoredBooksObserver(this))

        // The load runs in the view model's scope, so it is not tied to this view's lifetime. A view
        // model kept over a re-creation drops its earlier scan, so only this one is merged.
        booksListViewModel.audiobookList.value = null
        booksListViewModel.viewModelScope.launch {
            LoadAudioFilesCoroutine(booksListViewModel).loadAudioFiles()
        }

        val activity = activity
        if (activity is MainActivity) {
            // Stays false below Android 6.0, where no runtime check is made, so older devices go
            // straight to the folder-selection check.
            var neededToAsk = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissionsNeeded = ArrayList<String>()

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    neededToAsk = true
                    permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }


                if (permissionsNeeded.size > 0) {
                    val permissions = permissionsNeeded.toTypedArray()
                    // The request is made on the activity, so its result with request code 1
                    // reaches the activity's callback. While asking, the folder dialog is skipped
                    // for this view creation.
                    activity.requestPermissions(permissions, 1)
                } else {
                    neededToAsk = false
                }
            }

            if (neededToAsk.not()) {
                val folderSelectionDone = settings.getBoolean(
                    getString(R.string.folder_selection_after_first_start_key),
                    false
                )
                // Offer the folder selection until it was done or declined once
                if (folderSelectionDone.not()) {
                    val title = getString(R.string.folder_title)
                    val message = getString(R.string.folder_empty_summary_show_settings)
                    val positiveText = getString(R.string.ok_button)
                    val negativeText = getString(R.string.cancel_button)

                    val dialogArguments = Bundle()
                    dialogArguments.putString("KEY_TITLE", title)
                    dialogArguments.putString("KEY_MESSAGE", message)
                    dialogArguments.putString("KEY_POSITIVE_TEXT", positiveText)
                    dialogArguments.putString("KEY_NEGATIVE_TEXT", negativeText)
                    val alertDialog = AlertDialogFragment()
                    alertDialog.arguments = dialogArguments
                    // OK runs FolderSelectionDialogAction and Cancel runs FirstStartFlagAction,
                    // both given this fragment.
                    alertDialog.setPositiveListener(
                        FolderSelectionDialogAction(
                            this
                        )
                    )
                    alertDialog.setNegativeListener(
                        FirstStartFlagAction(
                            this
                        )
                    )

                    // During a first creation onCreateView runs before onResume, so isResumed is
                    // false here and the dialog is queued for onResume.
                    if (isResumed)
                        alertDialog.show(parentFragmentManager, "CustomAlertDialog")
                    else
                        pendingDialogs.add(alertDialog)
                }
            }
        }

        // Highlights the button for currentFilter; it starts at -1 and, as a field, keeps its
        // value when only the view is re-created.
        updateFilterButtons()

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()

        // Queued dialogs hold this fragment as their listener; clearing drops any that were never
        // shown.
        pendingDialogs.clear()
    }

    // Each filter button stores its status code in currentFilter and filters allAudiobooks the
    // same way updateList does; a click on any other view returns without touching the list or
    // buttons. For example, tapping readFilter sets currentFilter to 1 and keeps only books whose
    // readStatus is 1 and whose title contains searchQuery.
    override fun onClick(view: View?) {

        var list: List<Audiobook>

        when (view?.id) {
            R.id.allFilter -> {
                currentFilter = -1
                list = allAudiobooks.filter {
                    if (favouritesOnly) {
                        it.bookName.contains(searchQuery, true) && it.isFavourite
                    } else {
                        it.bookName.contains(searchQuery, true)
                    }
                }
            }
            R.id.readFilter -> {
                currentFilter = 1
                list = allAudiobooks.filter {
                    if (favouritesOnly) {
                        it.readStatus == currentFilter && it.bookName.contains(searchQuery, true) && it.isFavourite
                    } else {
                        it.readStatus == currentFilter && it.bookName.contains(searchQuery, true)
                    }
                }
            }
            R.id.readingFilter -> {
                currentFilter = 2
                list = allAudiobooks.filter {
                    if (favouritesOnly) {
                        it.readStatus == currentFilter && it.bookName.contains(searchQuery, true) && it.isFavourite
                    } else {
                        it.readStatus == currentFilter && it.bookName.contains(searchQuery, true)
                    }
                }
            }
            R.id.notReadFilter -> {
                currentFilter = 0
                list = allAudiobooks.filter {
                    if (favouritesOnly) {
                        it.readStatus == currentFilter && it.bookName.contains(searchQuery, true) && it.isFavourite
                    } else {
                        it.readStatus == currentFilter && it.bookName.contains(searchQuery, true)
                    }
                }
            }
            else -> return
        }

        // filter already returns a new list and toMutableList copies it, so the adapter never
        // receives allAudiobooks itself.
        audiobookListAdapter.setBooks(list.toMutableList())

        updateFilterButtons()
        updateEmptyState()
    }

    // Hides the message first, then shows it only when the adapter has no rows, for example when
    // the search matches nothing or allAudiobooks is empty.
    fun updateEmptyState() {
        emptyBooksList.visibility = View.GONE

        if (audiobookListAdapter.itemCount <= 0) {
            emptyBooksList.visibility = View.VISIBLE
        }
    }

    fun updateFilterButtons() {
        // With resolveRefs true, resourceId holds the colour resource behind the theme attribute,
        // which getColor turns into the plain text colour.
        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(R.attr.textColor
            , typedValue
            , true
        )
        // All four buttons are reset before one is highlighted, so switching filters never leaves
        // two highlighted.
        allFilter.setTextColor(ContextCompat.getColor(requireContext(), typedValue.resourceId))
        allFilter.background = null
        readFilter.setTextColor(ContextCompat.getColor(requireContext(), typedValue.resourceId))
        readFilter.background = null
        readingFilter.setTextColor(ContextCompat.getColor(requireContext(), typedValue.resourceId))
        readingFilter.background = null
        notReadFilter.setTextColor(ContextCompat.getColor(requireContext(), typedValue.resourceId))
        notReadFilter.background = null

        // A value other than the four handled codes leaves every button plain.
        when (currentFilter) {
            1 -> {
                readFilter.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorAccent
                    )
                )
                readFilter.setBackgroundResource(R.drawable.filter_button_selected)
            }
            2 -> {
                readingFilter.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorAccent
                    )
                )
                readingFilter.setBackgroundResource(R.drawable.filter_button_selected)
            }
            0 -> {
                notReadFilter.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorAccent
                    )
                )
                notReadFilter.setBackgroundResource(R.drawable.filter_button_selected)
            }
            -1 -> {
                allFilter.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorAccent
                    )
                )
                allFilter.setBackgroundResource(R.drawable.filter_button_selected)
            }
        }
    }

    // indexOfAudiobook returning -1 means the book is absent, so it is added; otherwise the found
    // entry is removed. The adapter is not notified here; updateList sets selectedBooks and calls
    // notifyDataSetChanged.
    override fun onItemPlay(view: View, audiobook: Audiobook, position: Int) {
        val index = AudiobookUtils.indexOfAudiobook(audiobook, selectedAudiobooks)

        if (index > -1) {
            selectedAudiobooks.removeAt(index)
        } else {
            selectedAudiobooks.add(audiobook)
        }

        recyclerView.smoothScrollToPosition(position)
    }

    override fun onItemDetail(view: View, audiobook: Audiobook, position: Int) {

        // Detail and listen actions act only when hosted by MainActivity; any other host ignores
        // the tap.
        val activity = activity
        if (activity is MainActivity) {
            activity.openAudiobookDetail(audiobook, false)
        }
    }

    override fun onItemListen(view: View, audiobook: Audiobook, position: Int) {

        val activity = activity
        if (activity is MainActivity) {
            // A book missing from storage only gets a short Snackbar. Neither the player nor
            // startReading is reached.
            if (audiobook.existsInStorage.not()) {
                Snackbar.make(requireView()
                    , R.string.audiobook_not_exist_in_storage
                    , Snackbar.LENGTH_SHORT
                ).apply {
                    setTextColor(Color.WHITE)
                    show()
                }
            } else {

                // The book playing now goes straight to the player. Others start reading first and
                // navigate through the observer on currentAudiobook.
                if (audiobook.isPlayingNow) {
                    activity.navigateToPlayer()
                } else {
                    // The id is copied before launching, so the coroutine starts the book tapped
                    // now.
                    val id = audiobook.id
                    audiobookViewModel.viewModelScope.launch {
                        audiobookViewModel.startReading(id)
                    }

                    // Registered with viewLifecycleOwner on each listen tap; the observer is built
                    // with the tapped book and the activity it navigates with.
                    audiobookViewModel.currentAudiobook.observe(viewLifecycleOwner, AudiobookChangeObserver(
                        audiobook,
                        activity
                    ))
                }
            }
        }
    }

    override fun onItemHide(view: View, audiobook: Audiobook, position: Int) {

        // The flag is flipped on the Audiobook object itself, so the adapter update and the saved
        // value both see the new state.
        audiobook.isHidden = !audiobook.isHidden

        // Copying id and hidden makes the save match this toggle even if the object changes again
        // before the coroutine runs. For example, hiding a visible book with showHiddenAudiobooks
        // false saves true and moves the book from allAudiobooks to unusedAudiobooks.
        val id = audiobook.id
        val hidden = audiobook.isHidden
        audiobookViewModel.viewModelScope.launch {
            audiobookViewModel.updateHidden(id, hidden)
        }
        // The adapter gets the change before allAudiobooks, which it may hold itself, loses the book.
        audiobookListAdapter.updateBook(audiobook, showHiddenAudiobooks)
        // A book hidden while hidden books are not shown leaves the in-memory list too, as on load.
        if (hidden && !showHiddenAudiobooks && allAudiobooks.removeAll { it.id == id }) unusedAudiobooks.add(audiobook)
    }

    // Toggles the deleted flag, updates the adapter row, and saves the new value through
    // updateDeleted.
    override fun onItemDelete(view: View, audiobook: Audiobook, position: Int) {

        audiobook.isDeleted = !audiobook.isDeleted
        audiobookListAdapter.updateBook(audiobook, showHiddenAudiobooks)

        if (audiobook.isDeleted) {
            // Only marking a book deleted drops it from allAudiobooks, found by id (the adapter
            // position belongs to the filtered list). Clearing the flag does not put it back.
            allAudiobooks.removeAll { it.id == audiobook.id }
        }

        // As in onItemHide, the values are copied so the launched save matches this toggle.
        val id = audiobook.id
        val deleted = audiobook.isDeleted
        audiobookViewModel.viewModelScope.launch {
            audiobookViewModel.updateDeleted(id, deleted)
        }
    }

    // putSerializable needs Audiobook to be Serializable. Setting this fragment as actionListener
    // lets the dialog call the on-item methods.
    override fun onItemLongPress(view: View, audiobook: Audiobook, position: Int) {
        val dialog = LongPressAudiobookDialog()
        dialog.arguments = Bundle().apply { putSerializable("KEY_AUDIOBOOK", audiobook) }
        dialog.actionListener = this
        if (isResumed)
            dialog.show(parentFragmentManager, "LongPressAudiobookDialog")
        else
            pendingDialogs.add(dialog)
    }

    override fun onResume() {
        super.onResume()

        // Set before the queued dialogs are shown, so requests made from now on are shown at once.
        isResumed = true

        // Show the dialogs that were requested while the fragment was not resumed
        for (dialog in pendingDialogs) {
            if (dialog is LongPressAudiobookDialog) {
                dialog.show(parentFragmentManager, "LongPressAudiobookDialog")
            }
            if (dialog is AlertDialogFragment) {
                dialog.show(parentFragmentManager, "CustomAlertDialog")
            }
        }
        // Each pending dialog is shown once, not again on every resume.
        pendingDialogs.clear()

        // Runs on every resume, so the list reflects changes made to allAudiobooks, the filter or
        // the search while paused.
        updateList()
    }

    // Rebuilds the shown list from allAudiobooks with the current filter, favourites and search.
    fun updateList() {

        // The selection is passed and the whole list redrawn before setBooks replaces the rows
        // below.
        audiobookListAdapter.selectedBooks = selectedAudiobooks
        audiobookListAdapter.notifyDataSetChanged()

        var list: List<Audiobook>

        // A negative currentFilter means All, so only the title search applies. Any other code
        // must equal the book's readStatus.
        if (currentFilter < 0) {
            list = allAudiobooks.filter {
                if (favouritesOnly) {
                    it.bookName.contains(searchQuery, true) && it.isFavourite
                } else {
                    it.bookName.contains(searchQuery, true)
                }
            }
        } else {
            list = allAudiobooks.filter {
                // With favouritesOnly, isFavourite must also hold. For example, query "ring"
                // matches "The Ring" because the comparison ignores case.
                if (favouritesOnly) {
                    it.readStatus == currentFilter && it.bookName.contains(searchQuery, true) && it.isFavourite
                } else {
                    it.readStatus == currentFilter && it.bookName.contains(searchQuery, true)
                }
            }
        }

        audiobookListAdapter.setBooks(list.toMutableList())

        updateEmptyState()
    }

    override fun onPause() {
        super.onPause()
        // Until the next onResume, dialog requests go to pendingDialogs.
        isResumed = false
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }

}
