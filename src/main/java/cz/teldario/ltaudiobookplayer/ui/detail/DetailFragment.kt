/*
 * Shows and edits one audiobook's metadata: author, genre, review text, star rating, favourite
 * flag, tags and bookmarks. onCreate reads the audiobook and the review flag from the arguments,
 * and onCreateView reads two display preferences. onViewCreated binds the views and copies the
 * audiobook's fields into the working state (reviewStars, favourite, bookmarks, selectedTags).
 * onClick changes that state and writes it through the DAO's updateMetadata on a background
 * thread. Dialogs requested while the fragment is not resumed wait in pendingDialogs until the
 * next onResume, and review mode turns the save button into a save-then-share-preview action.
 */
package cz.teldario.ltaudiobookplayer.ui.detail

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

import cz.teldario.ltaudiobookplayer.MainActivity
import cz.teldario.ltaudiobookplayer.R
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase

import app.audiobook.dao.AudiobookDao
import app.audiobook.model.Audiobook
import app.audiobook.util.AudiobookUtils
import app.bookmarks.BookmarksDialog
import app.bookmarks.SharePreviewDialog
import app.bookmarks.TagListDialog
import core.async.task.util.runOnBackgroundThread
import ui.detail.dialogs.BackPressRunnable
import ui.detail.dialogs.CancelDialogAction
import ui.detail.dialogs.SaveBookmarksAction
import ui.detail.dialogs.SaveTagsAction

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * The fragment is its own click listener, so one onClick handles the stars, the round action
 * buttons and the save and close buttons, told apart by view id.
 */
class DetailFragment: Fragment(), View.OnClickListener {

    companion object {
        /**
         * Zero is the rating held before onViewCreated copies the stored one; updateReviewStars
         * shows it as no stars.
         */
        const val DEFAULT_REVIEW_STARS = 0
    }

    /**
     * Assigned only in onCreate from the "AUDIOBOOK_DETAIL_KEY" argument, and read by every later
     * lifecycle step, so the fragment must be created with that argument.
     */
    private lateinit var audiobook: Audiobook
    /**
     * Stays null until onViewCreated; both save paths call it with ?., so a click before then
     * writes nothing.
     */
    private var audiobookDao: AudiobookDao? = null

    private var reviewStars = DEFAULT_REVIEW_STARS
    private var favourite = false
    /**
     * Comes from the "AUDIOBOOK_REVIEW_KEY" argument and defaults to false; it changes the layout
     * in onViewCreated and what save and close do.
     */
    private var reviewMode = false
    /**
     * True from onResume until onPause; while it is false, new dialogs are queued instead of
     * shown.
     */
    private var resumed = false
    @JvmField var bookmarks = ""
    /**
     * Working copy of the tag string, parsed by AudiobookUtils.parseTags when the tag dialog opens
     * and written unchanged by updateMetadata.
     */
    @JvmField var selectedTags = ""

    /**
     * onResume shows every entry once and then clears the list.
     * Entries are type-checked by class before being shown.
     */
    private val pendingDialogs: MutableList<Any> = mutableListOf()

    //Book views
    private lateinit var bookNameText: TextView
    private lateinit var bookImage: ImageView
    private lateinit var bookAuthorEdit: EditText
    private lateinit var bookGenreEdit: EditText
    private lateinit var bookDurationText: TextView
    private lateinit var listenedFromText: TextView
    private lateinit var listenedToText: TextView

    //Review views
    private lateinit var reviewStarOne: ImageView
    private lateinit var reviewStarTwo: ImageView
    private lateinit var reviewStarThree: ImageView
    private lateinit var reviewStarFour: ImageView
    private lateinit var reviewStarFive: ImageView
    private lateinit var reviewEdit: EditText
    private lateinit var favouriteIcon: ImageView

    //Buttons
    private lateinit var shareButton: RelativeLayout
    private lateinit var favouriteButton: RelativeLayout
    private lateinit var bookmarkButton: RelativeLayout
    private lateinit var tagButton: RelativeLayout
    private lateinit var saveButton: RelativeLayout
    private lateinit var closeButton: RelativeLayout

    /**
     * Both flags are read in onCreateView, which runs before onViewCreated uses them for button
     * backgrounds and the title.
     */
    private var darkMode = false
    private var showByFolder = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing or non-Audiobook value makes this cast throw; if the whole arguments
            // bundle is null, the block is skipped and audiobook stays unassigned.
            audiobook = it.getSerializable("AUDIOBOOK_DETAIL_KEY") as Audiobook
            reviewMode = it.getBoolean("AUDIOBOOK_REVIEW_KEY", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The dark mode key comes from a string resource, while the folder key below is a literal;
        // both default to false when unset.
        darkMode = sharedPreferences.getBoolean(resources.getString(R.string.dark_mode_key), false)
        showByFolder = sharedPreferences.getBoolean(
            "show_audiobooks_by_folder", false)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audiobook_detail, container, false)
    }

    /**
     * Pattern with zero-padded day and month and a four-digit year, using the device's default
     * locale.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the application context so the database instance does not hold on to this
        // fragment's activity.
        audiobookDao = AudiobookRoomDatabase.getInstance(requireContext().applicationContext).audiobookDao()

        //Initialize book views
        bookNameText = view.findViewById(R.id.bookName)
        bookAuthorEdit = view.findViewById(R.id.bookAuthorEdit)
        bookGenreEdit = view.findViewById(R.id.bookGenreEdit)
        bookDurationText = view.findViewById(R.id.bookDurationTime)
        listenedFromText = view.findViewById(R.id.listenedFromTime)
        listenedToText = view.findViewById(R.id.listenedToTime)

        //Initialize review views
        reviewStarOne = view.findViewById(R.id.reviewStarOne)
        reviewStarTwo = view.findViewById(R.id.reviewStarTwo)
        reviewStarThree = view.findViewById(R.id.reviewStarThree)
        reviewStarFour = view.findViewById(R.id.reviewStarFour)
        reviewStarFive = view.findViewById(R.id.reviewStarFive)
        reviewEdit = view.findViewById(R.id.reviewText)
        bookImage = view.findViewById(R.id.bookImage)
        favouriteIcon = view.findViewById(R.id.favouriteIcon)

        //Initialize buttons
        shareButton = view.findViewById(R.id.shareButton)
        favouriteButton = view.findViewById(R.id.favouriteButton)
        bookmarkButton = view.findViewById(R.id.bookmarkButton)
        tagButton = view.findViewById(R.id.tagButton)
        saveButton = view.findViewById(R.id.saveBtn)
        closeButton = view.findViewById(R.id.closeBtn)

        //Set click lister to buttons
        reviewStarOne.setOnClickListener(this)
        reviewStarTwo.setOnClickListener(this)
        reviewStarThree.setOnClickListener(this)
        reviewStarFour.setOnClickListener(this)
        reviewStarFive.setOnClickListener(this)
        shareButton.setOnClickListener(this)
        favouriteButton.setOnClickListener(this)
        bookmarkButton.setOnClickListener(this)
        tagButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        //Set book views
        bookNameText.text = audiobook.getDisplayTitle(showByFolder)
        bookAuthorEdit.setText(audiobook.bookAuthor)
        bookGenreEdit.setText(audiobook.bookGenre)
        // The duration in milliseconds is split into hours, minutes and seconds. For example,
        // 3,725,000 ms gives 01:02:05. Hours do not wrap, so 100 hours shows as "100".
        bookDurationText.text =
            String.format("%02d:%02d:%02d",
                audiobook.duration / (1000 * 60 * 60),
                audiobook.duration % (1000 * 60 * 60) / (1000 * 60),
                audiobook.duration % (1000 * 60) / 1000)

        // The placeholder is set at once, then Glide loads the audiobook path as a Uri; the same
        // drawable stays while loading and on failure, and the image is decoded at 500x500.
        bookImage.setImageResource(R.drawable.book_placeholder)

        Glide.with(this)
            .load(Uri.parse(audiobook.path))
            .placeholder(R.drawable.book_placeholder)
            .error(R.drawable.book_placeholder)
            .override(500,500).into(bookImage)

        //Set review views
        val listenedFromCalendar: Calendar = Calendar.getInstance()
        // Each date is formatted first and then replaced with "-" when the timestamp is zero or
        // negative, so such values never show the epoch date.
        listenedFromCalendar.timeInMillis = audiobook.startReading
        listenedFromText.text = dateFormat.format(listenedFromCalendar.time)
        if(audiobook.startReading <= 0){
            listenedFromText.text = "-"
        }
        val listenedToCalendar = Calendar.getInstance()
        listenedToCalendar.timeInMillis = audiobook.stopReading
        listenedToText.text = dateFormat.format(listenedToCalendar.time)
        if(audiobook.stopReading <= 0){
            listenedToText.text = "-"
        }

        reviewEdit.setText(audiobook.bookReview)
        // Copying these before the update calls matters: updateReviewStars and updateFavouriteIcon
        // draw from the fields, not from the audiobook.
        bookmarks = audiobook.bookmarks
        selectedTags = audiobook.tags
        // The rating is held in bookReviewStars and the favourite flag in isFavourite. Save writes the
        // rating back into bookReviewStars.
        reviewStars = audiobook.bookReviewStars
        favourite = audiobook.isFavourite
        updateReviewStars()
        updateFavouriteIcon()

        // Only the four round action buttons get the dark background; save and close keep their
        // layout background.
        if(darkMode){
            shareButton.setBackgroundResource(R.drawable.circle_button_background_dark)
            favouriteButton.setBackgroundResource(R.drawable.circle_button_background_dark)
            bookmarkButton.setBackgroundResource(R.drawable.circle_button_background_dark)
            tagButton.setBackgroundResource(R.drawable.circle_button_background_dark)
        }

        // Review mode hides the bottom action row and relabels close as save-and-close and save as
        // preview-and-share, which matches what onClick does for those ids.
        if(reviewMode){
            val bottomButtons = view.findViewById<LinearLayout>(R.id.bottomBookButtonsLayout)
            bottomButtons.visibility = LinearLayout.GONE

            val closeBtnText = view.findViewById<TextView>(R.id.closeBtnTxt)
            closeBtnText.text = getString(R.string.save_and_close_button)

            val saveBtnText = view.findViewById<TextView>(R.id.saveBtnTxt)
            saveBtnText.text = getString(R.string.preview_and_share_it_button)
        }

        // The action bar title is set only when the host is MainActivity; any other host keeps its
        // own title.
        if(activity is MainActivity){
            val mainActivity = activity as MainActivity
            val actionBar = mainActivity.supportActionBar

            actionBar?.title = audiobook.getDisplayTitle(showByFolder)
        }
    }

    /**
     * All five stars are reset to white first, then the first `reviewStars` stars turn red.
     * DEFAULT_REVIEW_STARS (0), or any value outside 1..5, leaves every star white.
     */
    private fun updateReviewStars(){
        reviewStarOne.setImageResource(R.drawable.star_white)
        reviewStarTwo.setImageResource(R.drawable.star_white)
        reviewStarThree.setImageResource(R.drawable.star_white)
        reviewStarFour.setImageResource(R.drawable.star_white)
        reviewStarFive.setImageResource(R.drawable.star_white)

        when(reviewStars){
            1 -> {
                reviewStarOne.setImageResource(R.drawable.star_red)
            }
            2 -> {
                reviewStarOne.setImageResource(R.drawable.star_red)
                reviewStarTwo.setImageResource(R.drawable.star_red)
            }
            3 -> {
                reviewStarOne.setImageResource(R.drawable.star_red)
                reviewStarTwo.setImageResource(R.drawable.star_red)
                reviewStarThree.setImageResource(R.drawable.star_red)
            }
            4 -> {
                reviewStarOne.setImageResource(R.drawable.star_red)
                reviewStarTwo.setImageResource(R.drawable.star_red)
                reviewStarThree.setImageResource(R.drawable.star_red)
                reviewStarFour.setImageResource(R.drawable.star_red)
            }
            5 -> {
                reviewStarOne.setImageResource(R.drawable.star_red)
                reviewStarTwo.setImageResource(R.drawable.star_red)
                reviewStarThree.setImageResource(R.drawable.star_red)
                reviewStarFour.setImageResource(R.drawable.star_red)
                reviewStarFive.setImageResource(R.drawable.star_red)
            }
        }
    }

    /**
     * The plain icon is set first, then replaced with the selected one when favourite is true, so
     * each call draws the current state whatever was shown before.
     */
    private fun updateFavouriteIcon(){
        favouriteIcon.setImageResource(R.drawable.favourite_button)
        if(favourite){
            favouriteIcon.setImageResource(R.drawable.favourite_selected_button)
        }
    }

    /**
     * Star and favourite taps change only in-memory state; nothing reaches the database until
     * save, or close in review mode.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.reviewStarOne -> { reviewStars = 1; updateReviewStars() }
            R.id.reviewStarTwo -> { reviewStars = 2; updateReviewStars() }
            R.id.reviewStarThree -> { reviewStars = 3; updateReviewStars() }
            R.id.reviewStarFour -> { reviewStars = 4; updateReviewStars() }
            R.id.reviewStarFive -> { reviewStars = 5; updateReviewStars() }
            R.id.shareButton -> { showPreviewDialog() }
            R.id.favouriteButton -> {
                // Each tap flips the flag, so two taps restore the loaded value.
                favourite = !favourite

                updateFavouriteIcon()
            }
            R.id.bookmarkButton -> {
                // The dialog receives the current working bookmark string, gets a shared cancel
                // action and a save action bound to this fragment, and is shown now or queued
                // depending on resumed.
                val arguments = Bundle();
                arguments.putString("KEY_BOOKMARKS", bookmarks)
                arguments.putLong("KET_TIME", -1)

                val bookmarksDialog = BookmarksDialog()
                bookmarksDialog.arguments = arguments
                bookmarksDialog.cancelListener = CancelDialogAction.INSTANCE
                bookmarksDialog.saveListener = SaveBookmarksAction(this)

                if(resumed){
                    bookmarksDialog.show(parentFragmentManager, "BookmarksListDialog")
                }else{
                    pendingDialogs.add(bookmarksDialog)
                }
            }
            R.id.tagButton -> {
                // Tags are turned into a JSON object that maps the tag id, as a string, to its
                // name; for example, id 7 named "Fantasy" gives {"7":"Fantasy"}. With duplicate
                // ids, JSONObject.put keeps the last name.
                val audiobookTags = AudiobookUtils.parseTags(selectedTags)

                val arguments = Bundle()
                val json = JSONObject()

                for (tag in audiobookTags) {
                    json.put(tag.tagId.toString(), tag.name)
                }

                arguments.putString("KEY_SELECTED_TAG_LIST", json.toString())

                val tagListDialog = TagListDialog()
                tagListDialog.arguments = arguments
                tagListDialog.onNegative = CancelDialogAction.INSTANCE
                tagListDialog.onPositive = SaveTagsAction(this)

                if(resumed){
                    tagListDialog.show(parentFragmentManager, "TagListSelectionDialog")
                }else{
                    pendingDialogs.add(tagListDialog)
                }
            }
            R.id.saveBtn -> {
                // One background task writes all eight values, then copies author, genre, review
                // and rating onto the in-memory audiobook, so a following share preview serializes
                // the edited text and stars.
                runOnBackgroundThread {
                    audiobookDao?.updateMetadata(audiobook.id, bookAuthorEdit.text.toString(), bookGenreEdit.text.toString(), reviewEdit.text.toString(), reviewStars, favourite, selectedTags, bookmarks)
                    audiobook.bookAuthor = bookAuthorEdit.text.toString()
                    audiobook.bookGenre = bookGenreEdit.text.toString()
                    audiobook.bookReview = reviewEdit.text.toString()
                    audiobook.bookReviewStars = reviewStars
                    if(reviewMode){
                        // In review mode the task waits 200 ms and then opens the share preview
                        // instead of showing a snackbar.
                        Thread.sleep(200)
                        showPreviewDialog()
                    }else{
                        // If the fragment no longer has a view when the task gets here, no
                        // snackbar is shown.
                        this@DetailFragment.view?.let { v ->
                            Snackbar.make(v, R.string.successfully_saved, Snackbar.LENGTH_SHORT).apply {
                                setTextColor(Color.WHITE)
                                show()
                            }
                        }
                    }
                }
            }
            R.id.closeBtn -> {
                // In review mode close also saves, using the same updateMetadata call as the save
                // button.
                if(reviewMode){
                    runOnBackgroundThread {
                        audiobookDao?.updateMetadata(audiobook.id, bookAuthorEdit.text.toString(), bookGenreEdit.text.toString(), reviewEdit.text.toString(), reviewStars, favourite, selectedTags, bookmarks)
                    }

                    // Leave the screen shortly after the save has been started
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(BackPressRunnable(this), 250)
                }else{
                    // Outside review mode close only navigates back, so edits not saved with the
                    // save button are not written.
                    if(activity is MainActivity){
                        (activity as MainActivity).onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * The audiobook object as it is now is serialized into the arguments; after a save it includes
     * the copied author, genre, review and rating.
     */
    private fun showPreviewDialog(){
        val arguments = Bundle();
        arguments.putSerializable("KEY_AUDIOBOOK", audiobook)

        val sharePreviewDialog = SharePreviewDialog()
        sharePreviewDialog.arguments = arguments

        if(resumed){
            sharePreviewDialog.show(parentFragmentManager, "PreviewDialog")
        }else{
            pendingDialogs.add(sharePreviewDialog)
        }
    }

    /**
     * The bottom sheet comes back before super.onPause and resumed is cleared after it; onResume
     * undoes both, so the sheet stays hidden only while this screen is resumed.
     */
    override fun onPause() {
        if(activity is MainActivity){
            (activity as MainActivity).showBottomSheet()
        }
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Queued dialogs are shown in the order they were added, with the same tags as the direct
        // show calls, so the fragment manager sees one tag per dialog type either way.
        for(dialog in pendingDialogs){
            if(dialog is SharePreviewDialog){
                dialog.show(parentFragmentManager, "PreviewDialog")
            }
            if(dialog is TagListDialog){
                dialog.show(parentFragmentManager, "TagListSelectionDialog")
            }
            if(dialog is BookmarksDialog){
                dialog.show(parentFragmentManager, "BookmarksListDialog")
            }
        }
        pendingDialogs.clear()
        if(activity is MainActivity){
            (activity as MainActivity).hideBottomSheet()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the queue here means dialogs queued while paused are dropped once the fragment
        // is destroyed rather than kept with it.
        pendingDialogs.clear()
    }
}
