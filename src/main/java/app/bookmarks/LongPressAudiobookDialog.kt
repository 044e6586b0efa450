/*
 * Shows a small action menu for one audiobook, with its title, a detail button, a hide or unhide
 * button and a close button. onCreateView reads the "show_audiobooks_by_folder" preference, and
 * onViewCreated, which runs afterwards, uses it to build the title. The audiobook itself comes
 * from the "KEY_AUDIOBOOK" argument. Any button click dismisses the dialog. Detail and hide clicks
 * are then forwarded to actionListener with position -1.
 */
package app.bookmarks

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.audiobook.model.Audiobook
import app.listener.ItemActionListener
import cz.teldario.ltaudiobookplayer.R

class LongPressAudiobookDialog : DialogFragment(), View.OnClickListener {
    var showByFolder: Boolean = false
    val viewCache = mutableMapOf<Int, View?>()
    lateinit var audiobook: Audiobook
    lateinit var titleView: TextView
    lateinit var hideButtonLabel: TextView
    lateinit var detailButton: RelativeLayout
    lateinit var hideButton: RelativeLayout
    lateinit var closeButton: RelativeLayout
    var actionListener: ItemActionListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inject views
        titleView = view.findViewById(R.id.title)
        hideButtonLabel = view.findViewById(R.id.hideBtnTxt)
        detailButton = view.findViewById(R.id.detailBtn)
        hideButton = view.findViewById(R.id.hideBtn)
        closeButton = view.findViewById(R.id.closeBtn)

        // Attach listener for events
        detailButton.setOnClickListener(this)
        hideButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        // Get audiobook entity from arguments
        audiobook = (arguments?.getSerializable("KEY_AUDIOBOOK")) as Audiobook

        // With an empty bookName, the title view keeps the text from the layout.
        if (audiobook.bookName.isNotEmpty()) {
            titleView.text = audiobook.getDisplayTitle(showByFolder)
        }

        // Check if audiobook is hidden
        if (audiobook.isHidden) {
            // Only the label changes. The same hideBtn click reaches onItemHide for hidden and
            // visible books alike, so the listener must check isHidden itself.
            hideButtonLabel.text = getString(R.string.unhide_audiobook)
        }
    }

    /** Clears the view cache when the fragment's view is destroyed. */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        showByFolder = PreferenceManager.getDefaultSharedPreferences(inflater.context).getBoolean("show_audiobooks_by_folder", false)
        return inflater.inflate(R.layout.long_press_audiobook_dialog, container, false)
    }

    override fun onClick(view: View?) {
        // Dismissing first means the close button needs no branch of its own in the when below.
        dismiss()
        when (view?.id) {
            // -1 is passed because this dialog has no list position for the audiobook.
            R.id.detailBtn -> actionListener?.onItemDetail(view, audiobook, -1)
            R.id.hideBtn -> actionListener?.onItemHide(view, audiobook, -1)
        }
    }

    /** Called when the dialog starts.  */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
