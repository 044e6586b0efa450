package app.listeners;

import androidx.appcompat.widget.SearchView;

import cz.teldario.ltaudiobookplayer.MainActivity;

public final class SearchListener implements SearchView.OnQueryTextListener {
    public final MainActivity activity;

    public SearchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
