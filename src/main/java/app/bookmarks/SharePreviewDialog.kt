/*
 * Shows a full-screen dialog that previews one audiobook's title, author, genre, duration,
 * listening dates, review text, star rating and cover, and shares a PNG snapshot of that preview.
 * The lifecycle sets the order: onCreate picks the theme, onCreateView reads the folder-display
 * preference and inflates the layout, and onViewCreated binds the views, reads the Audiobook
 * argument and fills them. Each share button calls createShareUri, which hides the button row,
 * draws previewLayout into a bitmap, saves it under the app's files directory and returns a
 * FileProvider URI, or null if no URI could be made for the file.
 */
package app.bookmarks

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.audiobook.model.Audiobook
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import cz.teldario.ltaudiobookplayer.R
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SharePreviewDialog : DialogFragment(), View.OnClickListener {

    /**
     * These views are assigned in onViewCreated, so reading them before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bookNameTxt: TextView
    lateinit var bookAuthorTxt: TextView
    lateinit var bookGenreTxt: TextView
    lateinit var bookDurationTimeTxt: TextView
    lateinit var listenedFromTime: TextView
    lateinit var listenedToTime: TextView
    lateinit var reviewStarOne: ImageView
    lateinit var reviewStarTwo: ImageView
    lateinit var reviewStarThree: ImageView
    lateinit var reviewStarFour: ImageView
    lateinit var reviewStarFive: ImageView
    lateinit var reviewText: TextView
    lateinit var bookImage: ImageView
    lateinit var bottomButtons: LinearLayout
    lateinit var bottomButtonsLine: View
    lateinit var previewLayout: RelativeLayout
    /**
     * Set in onCreateView, which runs before onViewCreated reads it to choose the displayed title.
     */
    var showByFolder = false


    /**
     * Formats dates as day.month.year, so the 5th of March is shown as 05.03 followed by the
     * four-digit year.
     */
    var dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    /**
     * Filled from the fragment arguments in onViewCreated, and createShareUri uses its bookName
     * for the snapshot file name.
     */
    lateinit var audiobook: Audiobook

    /**
     * Must run after previewLayout has been laid out, because the bitmap takes the view's current
     * width and height, and Bitmap.createBitmap throws when either is zero.
     */
    fun createShareUri(): Uri? {
        // hide the buttons so they are not part of the snapshot
        bottomButtons.visibility = View.GONE
        bottomButtonsLine.visibility = View.GONE

        val width = previewLayout.width
        val bmp = Bitmap.createBitmap(width, previewLayout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Drawing happens at once on the calling thread, so the snapshot is taken while the
        // buttons are still hidden and before they are shown again below.
        previewLayout.draw(canvas)

        // The file is named after the title, with any path separator replaced by '_', so sharing
        // the same book again overwrites the previous snapshot instead of adding files.
        val file = File(context?.filesDir, audiobook.bookName.replace(File.separatorChar, '_') + ".png")
        val fOut = FileOutputStream(file)
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut)
        fOut.close()

        var uri: Uri? = null
        try {
            // The authority string must match a FileProvider declared for the app. getUriForFile
            // throws IllegalArgumentException when the file is outside that provider's configured
            // paths. The exception is only logged, so uri stays null and the click handlers do
            // nothing.
            uri = FileProvider.getUriForFile(requireContext(), "com.example.ltaudiobookplayer.fileprovider", file)
        } catch (e: IllegalArgumentException) {
            Log.e(
                "File Selector",
                "The selected file can't be shared: $file"
            )
        }

        // The button row is shown again whether or not a URI was produced.
        bottomButtons.visibility = View.VISIBLE
        bottomButtonsLine.visibility = View.VISIBLE
        return uri
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a theme without a title bar, so the dialog fills the screen with the preview
        // layout.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every share branch builds a fresh snapshot first and does nothing when createShareUri
     * returns null.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.backBtn -> {
                // Cancelling dismisses the dialog and also notifies any cancel listener set on it.
                dialog?.cancel()
            }
            R.id.shareBtn -> {
                val uri = createShareUri()
                if (uri != null) {
                    // A chooser lets the user pick any app that accepts ACTION_SEND with an image
                    // stream, and the content URI is passed in EXTRA_STREAM.
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    shareIntent.type = "image/*"
                    startActivity(
                        Intent.createChooser(
                            shareIntent,
                            resources.getText(R.string.share_it_button)
                        )
                    )
                }
            }
            R.id.instagramBtn -> {
                val uri = createShareUri()
                if (uri != null) {
                    // A custom action string is used, so startActivity throws
                    // ActivityNotFoundException when no installed app handles it. The catch below
                    // turns that into a snackbar.
                    val storyIntent = Intent("com.instagram.share.ADD_TO_STORY")
                    storyIntent.setDataAndType(uri, "image/*")
                    // The flag gives the receiving app temporary read access to the content URI
                    // carried in the intent data.
                    storyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        startActivity(
                            storyIntent
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The snackbar is attached to this dialog's root view so that it appears
                        // over the preview, and its text is set to white.
                        val snackBar: Snackbar = Snackbar.make(
                            requireView(),
                            R.string.instagram_not_installed,
                            Snackbar.LENGTH_SHORT
                        )
                        snackBar.setTextColor(Color.WHITE)
                        snackBar.show()
                    }
                }
            }
            R.id.facebookBtn -> {
                val uri = createShareUri()
                if (uri != null) {
                    val storyIntent = Intent("com.facebook.stories.ADD_TO_STORY")
                    storyIntent.setDataAndType(uri, "image/*")
                    storyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        startActivity(
                            storyIntent
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val snackBar: Snackbar = Snackbar.make(
                            requireView(),
                            R.string.facebook_not_installed,
                            Snackbar.LENGTH_SHORT
                        )
                        snackBar.setTextColor(Color.WHITE)
                        snackBar.show()
                    }
                }
            }
            R.id.twitterBtn -> {
                val uri = createShareUri()
                if (uri != null) {
                    // setPackage limits the send to one package, so a missing app makes
                    // startActivity throw and shows the snackbar instead of a chooser.
                    val storyIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/*"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        setPackage("com.twitter.android")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    try {
                        startActivity(
                            storyIntent
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val snackBar: Snackbar = Snackbar.make(
                            requireView(),
                            R.string.twitter_not_installed,
                            Snackbar.LENGTH_SHORT
                        )
                        snackBar.setTextColor(Color.WHITE)
                        snackBar.show()
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bookNameTxt = view.findViewById(R.id.bookName)
        bookAuthorTxt = view.findViewById(R.id.bookAuthorTxt)
        bookGenreTxt = view.findViewById(R.id.bookGenreTxt)
        bookDurationTimeTxt = view.findViewById(R.id.bookDurationTime)
        reviewStarOne = view.findViewById(R.id.reviewStarOne)
        reviewStarTwo = view.findViewById(R.id.reviewStarTwo)
        reviewStarThree = view.findViewById(R.id.reviewStarThree)
        reviewStarFour = view.findViewById(R.id.reviewStarFour)
        reviewStarFive = view.findViewById(R.id.reviewStarFive)
        reviewText = view.findViewById(R.id.reviewText)
        bookImage = view.findViewById(R.id.bookImage)
        listenedFromTime = view.findViewById(R.id.listenedFromTime)
        listenedToTime = view.findViewById(R.id.listenedToTime)
        bottomButtons = view.findViewById(R.id.bottomButtons)
        bottomButtonsLine = view.findViewById(R.id.bottomButtonsLine)
        previewLayout = view.findViewById(R.id.previewLayout)

        val bookDuration: TextView = view.findViewById(R.id.bookDuration)
        val watermark: TextView = view.findViewById(R.id.watermark)

        val backBtn: LinearLayout = view.findViewById(R.id.backBtn)
        backBtn.setOnClickListener(this)
        val shareBtn: LinearLayout = view.findViewById(R.id.shareBtn)
        shareBtn.setOnClickListener(this)
        val instagramBtn: LinearLayout = view.findViewById(R.id.instagramBtn)
        instagramBtn.setOnClickListener(this)
        val facebookBtn: LinearLayout = view.findViewById(R.id.facebookBtn)
        facebookBtn.setOnClickListener(this)
        val twitterBtn: LinearLayout = view.findViewById(R.id.twitterBtn)
        twitterBtn.setOnClickListener(this)

        // The caller must put a Serializable Audiobook under this key. If it is missing, casting
        // null to the non-null type throws.
        audiobook = arguments?.getSerializable("KEY_AUDIOBOOK") as Audiobook

        bookNameTxt.text = audiobook.getDisplayTitle(showByFolder)
        bookAuthorTxt.text = audiobook.bookAuthor
        bookGenreTxt.text = audiobook.bookGenre
        val duration = audiobook.duration
        // Converts the duration in milliseconds to HH:MM:SS without wrapping hours. For example,
        // 3,725,000 ms gives 01:02:05, and 100 hours prints as 100:00:00.
        val seconds = duration / 1000 % 60
        val minutes = duration / (60 * 1000) % 60
        val hours = duration / (60 * 60 * 1000)
        bookDurationTimeTxt.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)

        // Shows the placeholder straight away so the image is not blank while Glide loads the
        // cover from audiobook.path. Loading is resized to 500 by 500 and falls back to the same
        // placeholder on error.
        bookImage.setImageResource(R.drawable.book_placeholder)
        val requestBuilder = Glide.with(this).load(Uri.parse(audiobook.path))
            .placeholder(R.drawable.book_placeholder).error(R.drawable.book_placeholder).override(500, 500)
        requestBuilder.into(bookImage)

        val startDate = Calendar.getInstance()
        // startReading is epoch milliseconds. It is formatted first, and a value of zero or less
        // then replaces the date with "-" to mean no date is recorded.
        startDate.timeInMillis = audiobook.startReading
        listenedFromTime.text = dateFormat.format(startDate.time)
        if (audiobook.startReading <= 0) {
            listenedFromTime.text = "-"
        }
        val endDate = Calendar.getInstance()
        endDate.timeInMillis = audiobook.stopReading
        listenedToTime.text = dateFormat.format(endDate.time)
        // stopReading follows the same rule: zero or a negative value shows "-" instead of a date
        // near 1970.
        if (audiobook.stopReading <= 0) {
            listenedToTime.text = "-"
        }

        reviewText.text = audiobook.bookReview
        // All five stars are reset to white first, then the first N turn red. For example, 3 stars
        // colours One, Two and Three, and any value outside 1 to 5 leaves every star white.
        reviewStarOne.setImageResource(R.drawable.star_white)
        reviewStarTwo.setImageResource(R.drawable.star_white)
        reviewStarThree.setImageResource(R.drawable.star_white)
        reviewStarFour.setImageResource(R.drawable.star_white)
        reviewStarFive.setImageResource(R.drawable.star_white)

        when (audiobook.bookReviewStars) {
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The preference is read here, before inflation, so showByFolder is ready when
        // onViewCreated sets the title.
        val preferences = PreferenceManager.getDefaultSharedPreferences(inflater.context)
        showByFolder = preferences.getBoolean("show_audiobooks_by_folder", false)

        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.preview_old_dialog, container, false)
    }
}
