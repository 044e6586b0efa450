/*
 * Expands or collapses the book list under a tag row when the row is clicked, flips the arrow icon
 * to match, and 300 ms later hands the click to TagDelayedClickRunnable. The holder, adapter, tag
 * and position are fixed when the listener is built. Both branches use a 250 ms animation, so the
 * delayed callback fires after the animation's set duration.
 */
package app.audiobook.list;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.audiobook.model.Tag;
import app.audiobook.util.CollapseAnimation;
import app.audiobook.util.ExpandAnimation;
import cz.teldario.ltaudiobookplayer.R;
import kotlin.jvm.internal.Intrinsics;

public final class TagExpandClickListener implements View.OnClickListener {
    public final TagAdapter.TagViewHolder holder;
    public final TagAdapter owner;
    public final int position;
    public final Tag tag;

    public TagExpandClickListener(TagAdapter.TagViewHolder tagViewHolder, TagAdapter tagAdapter, Tag clickedTag, int position) {
        this.holder = tagViewHolder;
        this.owner = tagAdapter;
        this.tag = clickedTag;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        TagAdapter.TagViewHolder tagViewHolder = this.holder;
        TagAdapter tagAdapter = this.owner;
        Tag clickedTag = this.tag;
        int position = this.position;
        Intrinsics.checkNotNullParameter(tagViewHolder, "$holder");
        Intrinsics.checkNotNullParameter(tagAdapter, "this$0");
        Intrinsics.checkNotNullParameter(clickedTag, "$tag");
        // A visible list collapses from its current measured height and the arrow points down.
        if (tagViewHolder.booksList.getVisibility() == View.VISIBLE) {
            View booksList = tagViewHolder.booksList;
            Intrinsics.checkNotNullParameter(booksList, "view");
            int measuredHeight = booksList.getMeasuredHeight();
            CollapseAnimation collapseAnimation = new CollapseAnimation(booksList, measuredHeight);
            collapseAnimation.setDuration(250);
            booksList.startAnimation(collapseAnimation);
            // The down arrow marks the collapsed state, and the up arrow in the other branch marks
            // the expanded one.
            tagViewHolder.arrowIcon.setImageResource(R.drawable.ic_round_keyboard_arrow_down_24);
        } else {
            View hiddenList = tagViewHolder.booksList;
            Intrinsics.checkNotNullParameter(hiddenList, "view");
            // Measuring while the list is still hidden gives the full height it needs, which
            // becomes the expansion's target.
            hiddenList.measure(-1, -2);
            int targetHeight = hiddenList.getMeasuredHeight();
            // With zero height and VISIBLE together, the list is shown but takes no space when the
            // animation begins.
            hiddenList.getLayoutParams().height = 0;
            hiddenList.setVisibility(View.VISIBLE);
            ExpandAnimation expandAnimation = new ExpandAnimation(hiddenList, targetHeight);
            expandAnimation.setDuration(250);
            hiddenList.startAnimation(expandAnimation);
            hiddenList.startAnimation(expandAnimation);
            tagViewHolder.arrowIcon.setImageResource(R.drawable.ic_round_keyboard_arrow_up_24);
        }
        // This is posted after either branch, so every click reaches the listener once, whichever
        // way the list moved.
        new Handler(Looper.getMainLooper()).postDelayed(new TagDelayedClickRunnable(tagAdapter, view, clickedTag, position), 300);
    }
}
