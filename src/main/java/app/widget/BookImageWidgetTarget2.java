package app.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.AppWidgetTarget;

import cz.teldario.ltaudiobookplayer.R;

import org.jetbrains.annotations.NotNull;

/**
 * The widget target used for loading the book image into a widget.
 */
public final class BookImageWidgetTarget2 extends AppWidgetTarget {
    public BookImageWidgetTarget2(@NotNull RemoteViews remoteViews, @NotNull Context context, @NotNull int[] appWidgetIds) {
        super(context, R.id.bookImage, remoteViews, appWidgetIds);
    }
}
