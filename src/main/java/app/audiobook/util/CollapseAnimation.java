/*
 * Animates a view shrinking from a given height down to zero, then hides the view once the
 * animation completes.
 */
package app.audiobook.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation {


    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // On the final frame the view is set GONE rather than left at height zero, so it stops
        // taking up layout space.
        if (interpolatedTime == 1.0F) {
            this.view.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
            // Height shrinks linearly with interpolated time: with initialHeight 200 and time 0.25
            // this sets 200 - 50 = 150 pixels.
            layoutParams.height = this.initialHeight - (int)((float)this.initialHeight * interpolatedTime);
            this.view.requestLayout();
        }

    }


    public CollapseAnimation(View view, int initialHeight) {
        super();
        this.view = view;
        this.initialHeight = initialHeight;
    }


    public final View view;

    public final int initialHeight;
}
