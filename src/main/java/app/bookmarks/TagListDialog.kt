/*
 * Shows a tag picker dialog. Tags that start out selected arrive as a JSON object string argument
 * and are parsed into selectedTags in onCreateView. On the first resume, selectedTags and allTags
 * go to TagListAdapter. The tag list from MyTagsViewModel is observed through TagListObserver. The
 * left button calls onNegative, and the right button copies the adapter's selection into
 * selectedTags and calls onPositive. The middle button opens an EditTextDialogFragment for a new
 * tag, which is queued in pendingDialogs while the fragment is not resumed and shown from
 * onResume.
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audiobook.list.TagListAdapter
import app.audiobook.model.Tag
import app.listener.AdapterItemListener
import app.mytags.MyTagsViewModel
import cz.teldario.ltaudiobookplayer.R
import org.json.JSONObject
import java.util.ArrayList

class TagListDialog : DialogFragment(), View.OnClickListener, AdapterItemListener {
    lateinit var tagListAdapter: TagListAdapter
    private lateinit var recyclerView: RecyclerView
    lateinit var emptyTagView: TextView
    lateinit var viewModel: MyTagsViewModel

    /**
     * True only between onResume and onPause. It decides whether the create-tag dialog is shown at
     * once or queued, because committing a fragment transaction after state is saved throws
     * IllegalStateException.
     */
    private var canShowDialogs = false

    // Dialogs requested while this fragment was not resumed; shown in onResume
    private val pendingDialogs = mutableListOf<Any>()

    /**
     * Set by the owner. When null, pressing the matching button does nothing, and this fragment
     * never dismisses itself on either button.
     */
    var onPositive: ((Dialog, List<Tag>) -> Unit)? = null
    var onNegative: ((Dialog) -> Unit)? = null

    /**
     * Must be assigned before the first onResume, since that is the only point where it is copied
     * into the adapter.
     */
    @JvmField var allTags: List<Tag> = ArrayList()
    @JvmField var selectedTags = mutableListOf<Tag>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the view model lives as long as the dialog fragment.
        viewModel = ViewModelProvider(this)[MyTagsViewModel::class.java]

        // Keys are tag ids as decimal strings and values are names, e.g. {"5":"Fiction"} gives
        // Tag(5, "Fiction"). A key that is not a number makes toLong throw NumberFormatException.
        if (arguments != null && requireArguments().containsKey("KEY_SELECTED_TAG_LIST")) {
            val selectedTagListString = requireArguments().getString("KEY_SELECTED_TAG_LIST")
            val jsonSelectedTagList = JSONObject(selectedTagListString!!)

            // Whatever selectedTags held before is replaced whenever this argument is present.
            selectedTags.clear()

            for (key in jsonSelectedTagList.keys()) {
                val tag = Tag(key.toLong(), jsonSelectedTagList.getString(key))
                selectedTags.add(tag)
            }
        }

        return inflater.inflate(R.layout.tag_list_dialog, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued dialogs are dropped so none is shown after the fragment is gone.
        pendingDialogs.clear()
    }

    override fun onPause() {
        super.onPause()
        canShowDialogs = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftBtn -> {
                // Runs only while the fragment has a Dialog, e.g. not when it is embedded as a
                // plain fragment.
                dialog?.let { this.onNegative?.invoke(it) }
            }

            R.id.middleBtn -> {
                val title = getString(R.string.new_tag_create)
                val positive = getString(R.string.create_button)
                val negative = getString(R.string.cancel_button)

                // The subtitle and initial edit text are empty, so the new-tag prompt starts
                // blank.
                val arguments = Bundle()
                arguments.putString("KEY_TITLE", title)
                arguments.putString("KEY_SUBTITLE", "")
                arguments.putString("KEY_EDIT_TEXT_VALUE", "")
                arguments.putString("KEY_POSITIVE_TEXT", positive)
                arguments.putString("KEY_NEGATIVE_TEXT", negative)
                arguments.putBoolean("KEY_MULTILINE", false)

                val addEditTagDialog = EditTextDialogFragment()

                addEditTagDialog.arguments = arguments
                addEditTagDialog.setCancelListener(CancelDialogAction())
                addEditTagDialog.setNegativeListener(DismissDialogAction())
                // CreateTagAction receives this fragment when the user confirms the new tag.
                addEditTagDialog.setPositiveListener(CreateTagAction(this))

                if (canShowDialogs) {
                    addEditTagDialog.show(parentFragmentManager, "EditTextAlertDialog")
                } else {
                    pendingDialogs.add(addEditTagDialog)
                }
            }

            R.id.rightBtn -> {
                // toMutableList makes a new list, so later changes in the adapter do not alter
                // what the callback received.
                this.selectedTags = tagListAdapter.selectedTags.toMutableList()
                dialog?.let { this.onPositive?.invoke(it, this.selectedTags) }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The adapter is filled only while it has no items, so a later resume does not reset the
        // user's checks.
        if (tagListAdapter.itemCount <= 0) {
            tagListAdapter.setTags(allTags, selectedTags)
        }

        canShowDialogs = true

        // Only EditTextDialogFragment entries are shown. Any other queued object is discarded by
        // the clear below.
        for (dialog in pendingDialogs) {
            when (dialog) {
                is EditTextDialogFragment -> {
                    dialog.show(parentFragmentManager, "EditTextAlertDialog")
                }
            }
        }
        pendingDialogs.clear()
    }

    override fun onStart() {
        super.onStart()

        if (dialog != null && dialog!!.window != null) {
            // Makes the window background transparent so only the inflated layout is drawn.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.itemsList)
        emptyTagView = view.findViewById(R.id.emptyTagList)

        // Created here, before onResume reads it. onResume depends on onViewCreated having run
        // first.
        tagListAdapter = TagListAdapter(requireContext())

        view.findViewById<RelativeLayout>(R.id.leftBtn).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.middleBtn).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rightBtn).setOnClickListener(this)

        recyclerView.adapter = tagListAdapter
        recyclerView.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )

        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.tags.observe(viewLifecycleOwner, TagListObserver(this))
    }

    override fun onItemClick(view: View, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemLongClick(view: View, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemMenuClick(view: View, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onItemValueChanged(view: View, item: Any, position: Int) {
        TODO("Not yet implemented")
    }

    companion object {
        const val NO_TAG_ID = 0
    }
}
