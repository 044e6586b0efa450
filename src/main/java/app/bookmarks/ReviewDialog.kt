/*
 * A full-screen dialog that shows one audiobook and lets the user edit its author, genre, review
 * text and star rating, then writes them through the audiobook DAO. The fragment lifecycle sets it
 * up in order: onCreate picks the theme, onCreateView reads the folder-display preference and
 * inflates the layout, and onViewCreated binds the views, reads the audiobook from the arguments
 * and fills them. Star taps change the in-memory audiobook and redraw the stars. Each button press
 * saves the current field values and rating on a background thread and then dismisses the dialog.
 */
package app.bookmarks

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.audiobook.dao.AudiobookDao
import app.audiobook.model.Audiobook
import com.bumptech.glide.Glide
import core.async.task.util.runOnBackgroundThread
import com.bumptech.glide.request.RequestOptions
import cz.teldario.ltaudiobookplayer.R
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dialog for editing the author, genre, review and star rating of an audiobook
 */
class ReviewDialog : DialogFragment(), View.OnClickListener {
    private lateinit var reviewStarOne: ImageView
    private lateinit var reviewStarTwo: ImageView
    private lateinit var reviewStarThree: ImageView
    private lateinit var reviewStarFour: ImageView
    private lateinit var reviewStarFive: ImageView

    private lateinit var reviewEdit: EditText
    private lateinit var bookAuthorEdit: EditText
    private lateinit var bookGenreEdit: EditText

    private lateinit var positiveBtn: RelativeLayout
    private lateinit var negativeBtn: RelativeLayout

    /**
     * Set in onCreateView and read in onViewCreated, which runs later, to choose how the title is
     * displayed.
     */
    private var showByFolder: Boolean = false

    /**
     * Assigned from the arguments in onViewCreated. Star taps change only this object's
     * bookReviewStars until a button press saves it.
     */
    private lateinit var audiobook: Audiobook
    /**
     * Stays null until onViewCreated. The save calls use ?., so a null DAO skips the write without
     * an error.
     */
    private var audiobookDao: AudiobookDao? = null

    private lateinit var bookNameTxt: TextView
    private lateinit var bookImage: ImageView
    private lateinit var bookDurationTimeTxt: TextView
    private lateinit var listenedFromTime: TextView
    private lateinit var listenedToTime: TextView
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    /**
     * Every call first resets all five stars to white and then paints the first N red. For
     * example, 3 makes stars one to three red and four and five white.
     */
    private fun updateStars() {
        val stars = listOf(reviewStarOne, reviewStarTwo, reviewStarThree, reviewStarFour, reviewStarFive)
        stars.forEach { it.setImageResource(R.drawable.star_white) }
        // The star rating is stored in bookReviewStars; any value outside 1..5, such as 0, leaves every
        // star white.
        val reviewStars = audiobook.bookReviewStars
        if (reviewStars in 1..5) {
            stars.take(reviewStars).forEach { it.setImageResource(R.drawable.star_red) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // DialogFragment applies its style when it creates the dialog, so setStyle has to run here
        // in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar_Fullscreen)
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch. Each star sets the rating to its
        // position, from 1 to 5.
        when (view?.id) {
            R.id.reviewStarOne -> {
                audiobook.bookReviewStars = 1
                updateStars()
            }
            R.id.reviewStarTwo -> {
                audiobook.bookReviewStars = 2
                updateStars()
            }
            R.id.reviewStarThree -> {
                audiobook.bookReviewStars = 3
                updateStars()
            }
            R.id.reviewStarFour -> {
                audiobook.bookReviewStars = 4
                updateStars()
            }
            R.id.reviewStarFive -> {
                audiobook.bookReviewStars = 5
                updateStars()
            }

            // The save reads the three text fields and the current rating at the moment of the
            // press and writes them under audiobook.id. It then waits 200 ms and dismisses the
            // dialog.
            R.id.positiveBtn -> runOnBackgroundThread {
                audiobookDao?.saveReview(audiobook.id, bookAuthorEdit.text.toString(), bookGenreEdit.text.toString(), reviewEdit.text.toString(),audiobook.bookReviewStars)
                Thread.sleep(200)
                dialog?.dismiss()
            }

            // Runs the same save and dismiss steps as the positive button.
            R.id.negativeBtn -> runOnBackgroundThread {
                audiobookDao?.saveReview(audiobook.id, bookAuthorEdit.text.toString(), bookGenreEdit.text.toString(), reviewEdit.text.toString(),audiobook.bookReviewStars)
                Thread.sleep(200)
                dialog?.dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        // Uses the application context so the database instance is not tied to this fragment.
        audiobookDao = AudiobookRoomDatabase.getInstance(requireContext().applicationContext).audiobookDao()
        bookNameTxt = view.findViewById(R.id.bookName)
        bookAuthorEdit = view.findViewById(R.id.bookAuthorEdit)
        bookGenreEdit = view.findViewById(R.id.bookGenreEdit)
        val bookDurationTxt = view.findViewById<TextView>(R.id.bookDuration)
        bookDurationTimeTxt = view.findViewById(R.id.bookDurationTime)
        listenedFromTime = view.findViewById(R.id.listenedFromTime)
        listenedToTime = view.findViewById(R.id.listenedToTime)
        reviewStarOne = view.findViewById(R.id.reviewStarOne)
        reviewStarTwo = view.findViewById(R.id.reviewStarTwo)
        reviewStarThree = view.findViewById(R.id.reviewStarThree)
        reviewStarFour = view.findViewById(R.id.reviewStarFour)
        reviewStarFive = view.findViewById(R.id.reviewStarFive)
        reviewEdit = view.findViewById(R.id.reviewText)
        bookImage = view.findViewById(R.id.bookImage)

        val positiveBtnTxt = view.findViewById<TextView>(R.id.positiveBtnTxt)
        val negativeBtnTxt = view.findViewById<TextView>(R.id.negativeBtnTxt)
        positiveBtn = view.findViewById(R.id.positiveBtn)
        negativeBtn = view.findViewById(R.id.negativeBtn)

        // All seven clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        reviewStarOne.setOnClickListener(this)
        reviewStarTwo.setOnClickListener(this)
        reviewStarThree.setOnClickListener(this)
        reviewStarFour.setOnClickListener(this)
        reviewStarFive.setOnClickListener(this)
        positiveBtn.setOnClickListener(this)
        negativeBtn.setOnClickListener(this)

        // Get audiobook from dialog argument
        audiobook = arguments?.getSerializable("KEY_AUDIOBOOK") as Audiobook

        // getDisplayTitle depends on showByFolder, which onCreateView has already read from
        // preferences.
        bookNameTxt.text = audiobook.getDisplayTitle(showByFolder)
        bookAuthorEdit.setText(audiobook.bookAuthor)
        bookGenreEdit.setText(audiobook.bookGenre)
        // duration is in milliseconds and shown as hh:mm:ss, e.g. 3725000 gives 01:02:05; 100
        // hours or more print more than two hour digits.
        bookDurationTimeTxt.text = String.format("%02d:%02d:%02d", audiobook.duration / 3600000, (audiobook.duration % 3600000) / 60000, (audiobook.duration % 60000) / 1000)

        bookImage.setImageResource(R.drawable.book_placeholder)

        // The placeholder shows while the image loads and the error image shows if loading fails.
        // override asks Glide for a 500×500 px target size.
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.book_placeholder)
            .error(R.drawable.book_placeholder)
            .override(500, 500)

        // Glide.with(this) ties the request to the fragment's lifecycle. The audiobook path is
        // parsed as a URI and used as the image source.
        Glide.with(this).load(Uri.parse(audiobook.path)).apply(requestOptions).into(bookImage)
        val startDate: Calendar = Calendar.getInstance()
        startDate.timeInMillis = audiobook.startReading
        listenedFromTime.text = dateFormat.format(startDate.time)
        // startReading holds epoch milliseconds. A value of zero or less counts as not set and
        // replaces the formatted date with "-".
        if (audiobook.startReading <= 0) {
            listenedFromTime.text = "-"
        }
        val endDate: Calendar = Calendar.getInstance()
        endDate.timeInMillis = audiobook.stopReading
        listenedToTime.text = dateFormat.format(endDate.time)
        // Same rule as above for stopReading.
        if (audiobook.stopReading <= 0) {
            listenedToTime.text = "-"
        }
        reviewEdit.setText(audiobook.bookReview)

        // This must run after audiobook is assigned, because updateStars reads it and a lateinit
        // read before assignment throws.
        updateStars()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The preference defaults to false when the key has never been written.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(inflater.context)
        showByFolder = sharedPref.getBoolean("show_audiobooks_by_folder", false)

        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.review_dialog, container, false)
    }
}
