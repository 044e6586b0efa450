/*
 * Filters the books list as the user types in the search view. Each text change goes to the
 * books-list fragment currently shown in the nav host, which stores the query and rebuilds its
 * list, while submitting adds nothing more.
 */
package app.listeners;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.bookslist.BooksListFragment;

public final class SearchListener implements SearchView.OnQueryTextListener {
    public final MainActivity activity;

    public SearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The books list on screen (the nav host's current destination) filters by the query.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // Any other destination ignores the query entirely.
        if (fragment instanceof BooksListFragment) {
            ((BooksListFragment) fragment).setSearchQuery(newText);
            ((BooksListFragment) fragment).updateList();
        }
        return false;
    }
}
