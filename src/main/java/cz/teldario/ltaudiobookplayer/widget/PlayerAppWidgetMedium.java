/*
 * Provider for the medium player widget, which mirrors the full-size provider but queues
 * MediumWidgetUpdateTask. onUpdate refreshes the given ids without an intent. onReceive refreshes
 * every placed medium instance and passes the received broadcast, so the task can read IS_PLAYING.
 * updateWidget reads the folder-display preference and gets the DAO from the database singleton
 * before queuing. buildActionIntent supplies the broadcast PendingIntents for the four playback
 * buttons.
 */
package cz.teldario.ltaudiobookplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.audiobook.dao.AudiobookDao;

import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase;
import cz.teldario.ltaudiobookplayer.receivers.PlayerControlsActionListener;

import core.async.task.util.RunOnBackgroundThreadKt;

public final class PlayerAppWidgetMedium extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId, null);
        }
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Intent fromIntent) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Looked up again on each refresh; defaults to false when the preference was never set.
        boolean showByFolder = sharedPrefs.getBoolean("show_audiobooks_by_folder", false);
        AudiobookDao audiobookDao = AudiobookRoomDatabase.Companion.getInstance(context).audiobookDao();

        RunOnBackgroundThreadKt.runOnBackgroundThread(new MediumWidgetUpdateTask(audiobookDao, context, appWidgetId, showByFolder, this, fromIntent, appWidgetManager));
    }

    public static PendingIntent buildActionIntent(PlayerAppWidgetMedium widget, Context context, String action) {
        // The receiver and request code 0 are shared by all buttons, so only the action
        // distinguishes their PendingIntents.
        Intent intent = new Intent(context, PlayerControlsActionListener.class);
        intent.setAction(action);

        PendingIntent pendingIntent = null;
        // On Android 12 and later a PendingIntent needs an explicit mutability flag or creation
        // throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, 0);
        }

        return pendingIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For an update broadcast super has already called onUpdate, which queued tasks with a
        // null intent; the loop below then queues one more per id carrying this intent.
        super.onReceive(context, intent);

        if (context != null) {
            ComponentName componentName = new ComponentName(context, PlayerAppWidgetMedium.class);
            // Only ids bound to this medium provider are returned; with none placed the loop does
            // nothing.
            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Refresh every instance of this widget, passing along the playback state
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, intent);
            }
        }
    }

}
