/*
 * Draws and drives a seek bar turned upright. Measuring and size changes swap width and height,
 * drawing rotates the canvas, and touches set progress from the vertical position.
 */
package app.audiobook.list;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

public final class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        new LinkedHashMap<>();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNull(motionEvent);
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
            // Progress runs from max at the top to 0 at the bottom. For example, with max 100,
            // height 200 and a touch at y 50, 100*50/200 = 25, so progress becomes 75.
            setProgress(getMax() - ((int) ((((float) getMax()) * motionEvent.getY()) / ((float) getHeight()))));
            int width = getWidth();
            // Passes height as the width to the parent, matching the swap in onSizeChanged.
            super.onSizeChanged(getHeight(), width, 0, 0);
        }
        // Every touch event is consumed, including those whose action leaves progress unchanged.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.rotate(-90.0f);
        }
        if (canvas != null) {
            // After the -90 degree turn the bar would sit above the view; shifting by minus the
            // height along the rotated axis moves it back into bounds.
            canvas.translate(((float) (-getHeight())) - 0.0f, 0.0f);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the parent with the specs swapped and then swaps the result back, so a
        // horizontal bar measured against the height fits the upright view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(height, width, oldHeight, oldWidth);
    }
}
