/*
 * Animates a view growing from zero to a target height, then hands its height back to WRAP_CONTENT
 * so its content decides the final size.
 */
package app.audiobook.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {


    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        boolean finished = interpolatedTime == 1.0F;
        // Before the end, height is targetHeight times time, e.g. 300 * 0.5 = 150; at time 1.0,
        // WRAP_CONTENT replaces the fixed value.
        layoutParams.height = finished ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)((float)this.targetHeight * interpolatedTime);
        this.view.requestLayout();
    }


    public ExpandAnimation(View view, int targetHeight) {
        super();
        this.view = view;
        this.targetHeight = targetHeight;
    }


    public final View view;

    public final int targetHeight;
}
