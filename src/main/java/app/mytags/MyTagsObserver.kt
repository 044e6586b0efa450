/*
 * Rebuilds the fragment's audiobooks list each time the observed data changes. It keeps only books
 * whose file URI contains the preferred folder, ignoring case, and that pass the hidden and
 * deleted filter. It then gives that list to tagListAdapter and redraws it.
 */
package app.mytags

import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import app.audiobook.model.Audiobook
import cz.teldario.ltaudiobookplayer.ui.mytags.MyTagsFragment

class MyTagsObserver(private val fragment: MyTagsFragment) : Observer<Any> {

    override fun onChanged(audiobooks: Any) {
        // Clearing first stops repeated emissions from adding the same books twice.
        fragment.audiobooks.clear()
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
        val folder = sharedPref.getString("audiobook_folder_key", "") as String
        val showHidden = sharedPref.getBoolean("show_hidden_audiobook", false)
        // An unchecked cast, so a value that is not a List throws here.
        for (audiobook in audiobooks as List<Audiobook>) {
            if (audiobook.fileURI.contains(folder, ignoreCase = true)) {
                // Only books not deleted are kept. Hidden ones pass only when the show-hidden
                // setting is on.
                if ((showHidden && !audiobook.isDeleted) || (!audiobook.isHidden && !audiobook.isDeleted)) {
                    fragment.audiobooks.add(audiobook)
                }
            }
        }
        // The adapter gets the same list object as the fragment.
        fragment.tagListAdapter.books = fragment.audiobooks
        fragment.tagListAdapter.notifyDataSetChanged()
    }
}
