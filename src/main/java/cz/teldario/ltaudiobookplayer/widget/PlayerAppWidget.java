/*
 * Provider for the full-size player widget, which turns each refresh into one WidgetUpdateTask per
 * placed instance run in the background. onUpdate queues tasks with no intent, while onReceive
 * refreshes every instance with the received intent so the task can read its playback state.
 * updateWidget gathers the preference and DAO each task needs, and buildActionIntent creates the
 * broadcast PendingIntents the task attaches to the buttons.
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

public final class PlayerAppWidget extends AppWidgetProvider {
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
        // Read on every call, so a changed preference shows on the next refresh; false when the
        // key is unset.
        boolean showByFolder = sharedPrefs.getBoolean("show_audiobooks_by_folder", false);
        AudiobookDao audiobookDao = AudiobookRoomDatabase.Companion.getInstance(context).audiobookDao();

        RunOnBackgroundThreadKt.runOnBackgroundThread(new WidgetUpdateTask(audiobookDao, context, appWidgetId, showByFolder, this, fromIntent, appWidgetManager));
    }

    public static PendingIntent buildActionIntent(PlayerAppWidget widget, Context context, String action) {
        // Every button targets the same receiver with request code 0, so the action string is what
        // keeps their PendingIntents apart.
        Intent intent = new Intent(context, PlayerControlsActionListener.class);
        intent.setAction(action);

        PendingIntent pendingIntent = null;
        // Android 12 and later reject PendingIntents created without a mutability flag.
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
        // super dispatches the standard widget broadcasts, so on an update broadcast onUpdate has
        // already queued one task per id with a null intent before the loop below queues another
        // with this intent.
        super.onReceive(context, intent);

        if (context != null) {
            ComponentName componentName = new ComponentName(context, PlayerAppWidget.class);
            // Empty when no instance of this provider is placed, in which case nothing is queued.
            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Refresh every instance of this widget, passing along the playback state
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, intent);
            }
        }
    }
}
