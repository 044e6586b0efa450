/*
 * Shows an audiobook's chapters as a vertical list in a dialog and reports the chosen chapter
 * index to the host through callbacks. onViewCreated wires the list and both buttons, then reads
 * the audiobook from the "KEY_AUDIOBOOK" argument. onResume later fills the adapter with that
 * chapter map and the starting selection. A long press moves the selection in both this fragment
 * and the adapter. The confirm button passes the adapter's selected index to onChapterSelected,
 * and the close button calls onCloseClicked.
 */
package app.bookmarks

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audiobook.list.ChapterAdapter
import app.audiobook.model.Audiobook
import app.listener.AdapterItemListener
import cz.teldario.ltaudiobookplayer.R

class ChaptersListDialog : DialogFragment(), View.OnClickListener, AdapterItemListener {
    var onCloseClicked: ((Dialog) -> Unit)? = null
    var onChapterSelected: ((Dialog, Int) -> Unit)? = null
    /**
     * Stays an empty map when the arguments lack "KEY_AUDIOBOOK", so the adapter is then given no
     * chapters.
     */
    var chaptersList: Map<String, Array<Any>> = mutableMapOf()
    /**
     * Starts as the audiobook's actualPlayChapter. It is overwritten by a long press and by
     * confirming.
     */
    var selectedChapter: Int = 0
    lateinit var audiobook: Audiobook

    lateinit var recyclerView: RecyclerView
    lateinit var chaptersAdapter: ChapterAdapter
    val viewCache = mutableMapOf<Int, View?>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.itemsList)
        val emptyText = view.findViewById<TextView>(R.id.emptyChaptersList)
        chaptersAdapter = ChapterAdapter(requireContext())

        // Click listeners for the close and confirm buttons
        val btnClose = view.findViewById<RelativeLayout>(R.id.leftBtn)
        val btnConfirm = view.findViewById<RelativeLayout>(R.id.rightBtn)
        btnClose.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)

        recyclerView.adapter = chaptersAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Update the audiobook, chapters list and selected chapter from arguments
        arguments?.let { arguments ->
            if (arguments.containsKey("KEY_AUDIOBOOK")) {
                // The value under this key must be an Audiobook; otherwise this cast throws and
                // the view setup fails.
                audiobook = (arguments.getSerializable("KEY_AUDIOBOOK")) as Audiobook
                chaptersList = audiobook.getChapters()
                selectedChapter = audiobook.actualPlayChapter
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /** Clears the view cache when the fragment's view is destroyed. */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chapters_list_dialog, container, false)
    }

    override fun onPause() {
        super.onPause()
    }

    /** Called when the dialog starts.  */
    override fun onStart() {
        super.onStart()
        // A transparent window background means only the inflated layout's own drawing is visible
        // around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    override fun onResume() {
        super.onResume()

        // Fill the adapter only when it has no items yet
        if (chaptersAdapter.itemCount <= 0) {
            // After the first fill, later resumes leave the adapter's chapters and selection as
            // they are, so a selection made by long press is not reset.
            chaptersAdapter.chapters = chaptersList
            chaptersAdapter.selectedIndex = selectedChapter
            chaptersAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Nothing here dismisses the dialog; the Dialog is handed to the callback, which
            // decides what to do with it.
            R.id.leftBtn -> dialog?.let { onCloseClicked?.invoke(it) }
            R.id.rightBtn -> {
                // The adapter's index is read rather than the field, so the reported chapter is
                // whatever selection the adapter currently holds.
                selectedChapter = chaptersAdapter.selectedIndex
                // When the fragment has no dialog, neither callback fires.
                dialog?.let {
                    onChapterSelected?.invoke(
                        it,
                        selectedChapter
                    )
                }
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemMenuClick(view: View, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemLongClick(view: View, position: Int) {
        selectedChapter = position
        chaptersAdapter.selectedIndex = position
        // The whole list is redrawn so that the previously selected row and the new one both
        // refresh.
        chaptersAdapter.notifyDataSetChanged()
    }

    override fun onItemValueChanged(view: View, item: Any, position: Int) {
        TODO("Not yet implemented")
    }
}
