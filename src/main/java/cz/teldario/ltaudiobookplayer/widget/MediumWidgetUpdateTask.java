/*
 * Fills the medium player widget for one widget id with the most recently played audiobook.
 * PlayerAppWidgetMedium.updateWidget creates one task per id with the DAO, the folder-display
 * preference and an optional broadcast intent, then hands it to runOnBackgroundThread, which calls
 * invoke. invoke queries the DAO, builds a RemoteViews with title, chapter, cover request and
 * click actions, and pushes it through AppWidgetManager. When the DAO returns no audiobook nothing
 * is pushed, and the widget keeps what it showed before.
 */
package cz.teldario.ltaudiobookplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.model.Audiobook;
import app.audiobook.util.AudiobookUtils;
import app.widget.BookImageWidgetTarget;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Loads the last played audiobook and pushes it into one instance of the medium player widget
public final class MediumWidgetUpdateTask extends Lambda<Unit> implements Function0<Unit> {
    public final AudiobookDao dao;

    public final Context context;

    public final int appWidgetId;

    public final boolean showByFolder;

    public final PlayerAppWidgetMedium widget;

    /**
     * Null when the task comes from onUpdate; otherwise it is the broadcast the provider received,
     * read only for its IS_PLAYING extra.
     */
    public final Intent fromIntent;

    public final AppWidgetManager appWidgetManager;

    public MediumWidgetUpdateTask (AudiobookDao audiobookDao, Context context, int appWidgetId, boolean showByFolder, PlayerAppWidgetMedium widget, Intent fromIntent, AppWidgetManager appWidgetManager)
    {
        // Arity 0 matches Function0, so invoke takes no arguments.
        super(0);
        dao = audiobookDao;
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.showByFolder = showByFolder;
        this.widget = widget;
        this.fromIntent = fromIntent;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public Unit invoke() {
        Audiobook playingNow = dao.getLastPlayed();

        if (playingNow != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.player_app_widget_medium);

            // The cover is fetched asynchronously from the audiobook's path and scaled to 200 by
            // 200 pixels, with the placeholder shown while loading and on failure; the target is
            // given the same views and this widget's id.
            RequestBuilder<Bitmap> bitmapRequest = Glide.with(context).asBitmap().load(Uri.parse(playingNow.path))
                            .placeholder(R.drawable.book_placeholder_full)
                            .error(R.drawable.book_placeholder_full).override(200, 200);
            bitmapRequest.into(new BookImageWidgetTarget(views, context.getApplicationContext(), new int[]{appWidgetId}));

            String chapterName = AudiobookUtils.getCurrentKey(playingNow);

            // Which title form is shown follows the show_audiobooks_by_folder preference the
            // provider read before queuing the task.
            views.setTextViewText(R.id.bookName, AudiobookUtils.fixMojibake(playingNow.getDisplayTitle(showByFolder)));
            views.setTextViewText(R.id.chapterName, chapterName);

            // Playback control buttons send their action to the controls receiver
            views.setOnClickPendingIntent(R.id.rewindButton, PlayerAppWidgetMedium.buildActionIntent(widget, context, "cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD"));
            // All four PendingIntents share request code 0 and the same receiver, yet stay
            // distinct because each intent carries a different action.
            views.setOnClickPendingIntent(R.id.playButton, PlayerAppWidgetMedium.buildActionIntent(widget, context, "cz.teldario.ltaudiobookplayer.action.PLAY_FROM_WIDGET"));
            views.setOnClickPendingIntent(R.id.pauseButton, PlayerAppWidgetMedium.buildActionIntent(widget, context, "cz.teldario.ltaudiobookplayer.action.PAUSE"));
            views.setOnClickPendingIntent(R.id.forwardButton, PlayerAppWidgetMedium.buildActionIntent(widget, context, "cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD"));

            // Create an Intent to launch MainActivity
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent mainIntent = null;

            // From Android 12 on, creating a PendingIntent without an explicit mutability flag
            // fails, so FLAG_MUTABLE is passed there; older versions get flags 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mainIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_MUTABLE);
            } else {
                mainIntent = PendingIntent.getActivity(context, 0,
                        intent, 0);
            }

            views.setOnClickPendingIntent(R.id.widgetLayout, mainIntent);

            // Play is the default; it is replaced only when the intent carries IS_PLAYING, e.g.
            // true gives the pause icon, while false or onUpdate's null intent leaves play.
            int playButtonIcon = R.drawable.play_button;
            views.setImageViewResource(R.id.playButton, playButtonIcon);

            if (fromIntent != null && fromIntent.hasExtra("IS_PLAYING")) {
                playButtonIcon = fromIntent.getBooleanExtra("IS_PLAYING",
                        false) ?
                        R.drawable.pause_button : R.drawable.play_button;

                views.setImageViewResource(R.id.playButton, playButtonIcon);
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            try {
                // Exceptions from the manager are caught here, so the task still returns normally.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception e) {

            }

        }

        // Returning Unit satisfies Function0; the caller gets no value back.
        return Unit.INSTANCE;
    }
}
