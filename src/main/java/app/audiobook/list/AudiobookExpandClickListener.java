/*
 * Toggles an audiobook row's button area on click and then, after a delay, reports the click as a
 * play request. The row's view holder, adapter, audiobook and position are captured when the
 * listener is built, so the position is the one the row had at bind time. onClick chooses collapse
 * or expand from the button area's visibility and starts a 250 ms animation on it. It then posts a
 * DelayedAudiobookClick to the main looper for 300 ms later, which is after the animation's set
 * duration.
 */
package app.audiobook.list;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.audiobook.model.Audiobook;
import app.audiobook.util.CollapseAnimation;
import app.audiobook.util.ExpandAnimation;
import kotlin.jvm.internal.Intrinsics;

public final class AudiobookExpandClickListener implements View.OnClickListener {
    public final Audiobook audiobook;
    public final AudiobookListAdapter.AudiobookViewHolder holder;
    public final AudiobookListAdapter owner;
    public final int position;

    public AudiobookExpandClickListener(AudiobookListAdapter.AudiobookViewHolder audiobookViewHolder, AudiobookListAdapter audiobookListAdapter, Audiobook audiobook, int position) {
        this.holder = audiobookViewHolder;
        this.owner = audiobookListAdapter;
        this.audiobook = audiobook;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AudiobookListAdapter.AudiobookViewHolder audiobookViewHolder = this.holder;
        AudiobookListAdapter audiobookListAdapter = this.owner;
        Audiobook audiobook = this.audiobook;
        int position = this.position;
        Intrinsics.checkNotNullParameter(audiobookViewHolder, "$holder");
        Intrinsics.checkNotNullParameter(audiobookListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(audiobook, "$audiobook");
        View buttonsLayout = audiobookViewHolder.buttonsLayout;
        // A visible row collapses starting from its current measured height.
        if (buttonsLayout.getVisibility() == View.VISIBLE) {
            Intrinsics.checkNotNullParameter(buttonsLayout, "view");
            // The collapse animation is given the height the area has on screen now, so it starts
            // from the area's real size.
            int measuredHeight = buttonsLayout.getMeasuredHeight();
            CollapseAnimation collapseAnimation = new CollapseAnimation(buttonsLayout, measuredHeight);
            collapseAnimation.setDuration(250);
            buttonsLayout.startAnimation(collapseAnimation);
        } else {
            View hiddenLayout = audiobookViewHolder.buttonsLayout;
            Intrinsics.checkNotNullParameter(hiddenLayout, "view");
            // Measuring while the area is still hidden gives the full height it wants, and that
            // height becomes the expansion target.
            hiddenLayout.measure(-1, -2);
            int targetHeight = hiddenLayout.getMeasuredHeight();
            // The area is made visible with zero height before the animation starts, so it starts
            // from no space rather than from targetHeight.
            hiddenLayout.getLayoutParams().height = 0;
            hiddenLayout.setVisibility(View.VISIBLE);
            ExpandAnimation expandAnimation = new ExpandAnimation(hiddenLayout, targetHeight);
            expandAnimation.setDuration(250);
            hiddenLayout.startAnimation(expandAnimation);
            hiddenLayout.startAnimation(expandAnimation);
        }
        // This post follows both branches, so every click, whether it expands or collapses, leads
        // to one play callback. The 300 ms delay is longer than the 250 ms animation.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedAudiobookClick(audiobookListAdapter, view, audiobook, position), 300);
    }
}
