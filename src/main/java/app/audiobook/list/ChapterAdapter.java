/*
 * Lists chapter names from an insertion-ordered map keyed by chapter name. Even rows get a stripe
 * colour and the row at selectedIndex is drawn in the accent colour. A click on a name goes to
 * ChapterSelectClickListener with this adapter and the row position, and dark mode is read from
 * preferences each time a holder is created.
 */
package app.audiobook.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.teldario.ltaudiobookplayer.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    /**
     * Row drawn in the accent colour. It starts at 0, and code that changes it or replaces
     * chapters must notify the adapter itself.
     */
    public int selectedIndex;
    public final LayoutInflater inflater;
    public Map<String, Object[]> chapters;
    public boolean darkMode;

    public final class ChapterViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout chapterLayout;
        public final ImageView headphonesIcon;
        public final TextView chapterName;

        public ChapterViewHolder(View view) {
            super(view);
            chapterLayout = view.findViewById(R.id.chapterLayout);
            headphonesIcon = view.findViewById(R.id.headphonesIcon);
            chapterName = view.findViewById(R.id.chapterName);
        }
    }

    public ChapterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // A LinkedHashMap keeps keys in insertion order, which is what maps row positions to
        // chapter names.
        chapters = new LinkedHashMap<>();
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    @Override
    public ChapterAdapter.ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        darkMode = prefs.getBoolean(inflater.getContext().getString(
                R.string.dark_mode_key), false);
        View view = inflater.inflate(R.layout.chapters_list_item, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChapterViewHolder holder, final int position) {
        // elementAt walks the key set up to position, so each bind costs time proportional to the
        // row index.
        String chapterName = CollectionsKt.elementAt(chapters.keySet(), position);
        holder.chapterName.setText(chapterName);
        holder.chapterName.setOnClickListener(new ChapterSelectClickListener(this, position));

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's textColor attribute to a colour resource, which resets the text
        // colour from any earlier selected-row bind.
        inflater.getContext().getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
        holder.chapterName.setTextColor(ContextCompat.getColor(inflater.getContext(), typedValue.resourceId));
        holder.chapterLayout.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), darkMode ?
                R.color.colorBackgroundDialogDark : R.color.colorBackground));

        holder.headphonesIcon.setVisibility(View.GONE);
        // Even positions (0, 2, 4...) override the base background with black in dark mode or grey
        // selection otherwise, giving alternating stripes.
        if (position % 2 == 0)
            holder.chapterLayout.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), darkMode ?
                    R.color.colorBlack : R.color.colorGreySelection));
        if (position == selectedIndex)
            holder.chapterName.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.colorAccent));
    }
}
