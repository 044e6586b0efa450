/*
 * Robolectric tests of the three widget providers, run over a seeded Room database and
 * PlayerService. setUp clears the statics of the database and the service. It then registers a
 * one-hour media file for the book's current chapter with ShadowMediaPlayer and inserts one book
 * row. tearDown undoes all of this, so no state passes from one test to the next. widget() places
 * a widget and blocks until its background update threads end, and waitFor polls a condition while
 * idling the main looper, because widget views change asynchronously. runService gives
 * PlayerService the intent a button sent, waits for a prepared player, then advances the main
 * clock by 600 ms.
 */
package cz.teldario.ltaudiobookplayer;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase;
import cz.teldario.ltaudiobookplayer.service.PlayerService;
import cz.teldario.ltaudiobookplayer.widget.PlayerAppWidget;
import cz.teldario.ltaudiobookplayer.widget.PlayerAppWidgetMedium;
import cz.teldario.ltaudiobookplayer.widget.PlayerAppWidgetSmall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home-screen widgets: last played book, buttons through the control receiver, refresh by the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.SerialWidgetHost.class)
public class WidgetsTest {
    /**
     * The test's widget host applies each update to its one host view on the calling thread; a device's host
     * applies them one at a time, so this one does too (two at once corrupt the host view).
     */
    @Implements(AppWidgetManager.class)
    public static class SerialWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // The lock is the class object, so updates for any widget id, from any thread, wait
            // for one another, not only updates for the same id.
            synchronized (SerialWidgetHost.class) {
                super.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Prefix of the service's actions; the tests append PLAY_FROM_WIDGET to it, both to check the
     * widget's command and to build one.
     */
    private static final String ACTION = "cz.teldario.ltaudiobookplayer.action.";
    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // These statics outlive a test in the same JVM, so they are cleared here. That way
        // getInstance builds a new database and the service cannot find a book or player left by
        // an earlier test.
        AudiobookRoomDatabase.instance = null;
        PlayerService.currentAudiobook = null;
        PlayerService.mediaPlayer = null;
        // The file of the book's current chapter (fileURI + "/" + chapter title).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/books/dune/02 Muad'Dib"),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The last played book (playingNow = 1), in its second chapter.
        AudiobookRoomDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO audiobook_table VALUES (7, 'Dune', 'Ch 1', 'Herbert', 'content://media/external/audio/albumart/7', '/books/dune', 2, 0, 0, 0, 1, 0, 1, 7200000, ?, X'', 1, '', '', 0, 0, '', '', '', 0, '', 1.0, '', 'dune')",
                new Object[]{"[{\"chapter\":\"01 Arrakis\",\"duration\":3600000},{\"chapter\":\"02 Muad'Dib\",\"duration\":3600000}]"});
    }

    @After
    public void tearDown() {
        if (PlayerService.mediaPlayer != null) {
            PlayerService.mediaPlayer.release();
        }
        PlayerService.mediaPlayer = null;
        PlayerService.currentAudiobook = null;
        PlayerService.playWhenReady = false;
        // Set back to a loss so the next test does not start holding audio focus that this one
        // gained.
        PlayerService.Companion.setAudioFocusState(AudioManager.AUDIOFOCUS_LOSS);
        // Closed and nulled before the file is deleted, so the next setUp's getInstance opens a
        // new database rather than returning the closed one.
        AudiobookRoomDatabase.instance.close();
        AudiobookRoomDatabase.instance = null;
        app.deleteDatabase("audiobook_database");
    }

    /**
     * Places a widget and waits until the updates that its placement broadcasts start, each on its own
     * background thread, are applied, so that none of them lands after a later one.
     */
    private int widget(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        // Threads alive before placement; any new thread named Thread-N is taken to be an update
        // thread. Example: if Thread-3 exists now and Thread-4 appears after createWidget, only
        // Thread-4 is waited for.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        int id = shadowOf(manager).createWidget(provider, layout);
        for (Thread update : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(update) && update.getName().startsWith("Thread-")) {
                // waitFor fails the test if the thread is still alive after about 10 s.
                waitFor(() -> !update.isAlive());
            }
        }
        return id;
    }

    private View view(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    /** The play button's icon; 0 while an update on the background thread is swapping it. */
    private int playIcon(int id) {
        Drawable icon = ((ImageView) view(id).findViewById(R.id.playButton)).getDrawable();
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it compares
        // directly with R.drawable values.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** Runs the service with the command a widget button sent and lets its delayed step run. */
    private void runService(Intent command) throws Exception {
        // startCommand(0, 1) hands the intent to onStartCommand with no flags and start id 1.
        Robolectric.buildService(PlayerService.class, command).create().startCommand(0, 1);
        // The chapter file was registered with a preparation delay of 0, so the shadow player
        // reaches PREPARED as soon as the service asks for preparation.
        waitFor(() -> PlayerService.mediaPlayer != null
                && shadowOf(PlayerService.mediaPlayer).getState() == ShadowMediaPlayer.State.PREPARED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s. Each round first idles the main looper so that
        // posted callbacks the condition depends on can run.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails here instead of letting the test go
        // on.
        assertTrue(condition.call());
    }

    @Test
    public void eachWidgetShowsTheLastPlayedBookAndOpensTheApp() throws Exception {
        int[] layouts = {R.layout.player_app_widget, R.layout.player_app_widget_medium, R.layout.player_app_widget_small};
        Class<?>[] providers = {PlayerAppWidget.class, PlayerAppWidgetMedium.class, PlayerAppWidgetSmall.class};
        for (int i = 0; i < 3; i++) {
            @SuppressWarnings("unchecked")
            View view = view(widget((Class<? extends AppWidgetProvider>) providers[i], layouts[i]));
            assertEquals("Dune", ((TextView) view.findViewById(R.id.bookName)).getText().toString());
            assertEquals("02 Muad'Dib", ((TextView) view.findViewById(R.id.chapterName)).getText().toString());
            view.findViewById(R.id.widgetLayout).performClick();
            // Robolectric records the click's activity start instead of launching it, so the next
            // started activity shows where the widget leads.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void playButtonReachesTheServiceThroughTheControlReceiverAndTheIconFollows() throws Exception {
        int id = widget(PlayerAppWidget.class, R.layout.player_app_widget);
        // Waiting for the initial play icon ensures the placement updates are applied, so none of
        // them replaces the view after the click.
        waitFor(() -> playIcon(id) == R.drawable.play_button);
        view(id).findViewById(R.id.playButton).performClick();
        // Idling runs the click's work on the main looper, so the service start is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), command.getComponent().getClassName());
        assertEquals(ACTION + "PLAY_FROM_WIDGET", command.getAction());

        runService(command);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        waitFor(() -> playIcon(id) == R.drawable.pause_button);
    }

    @Test
    public void theServiceRefreshesAllThreeWidgets() throws Exception {
        int large = widget(PlayerAppWidget.class, R.layout.player_app_widget);
        int medium = widget(PlayerAppWidgetMedium.class, R.layout.player_app_widget_medium);
        int small = widget(PlayerAppWidgetSmall.class, R.layout.player_app_widget_small);
        runService(new Intent(app, PlayerService.class).setAction(ACTION + "PLAY_FROM_WIDGET"));
        // A single service run must reach all three providers; the icons are polled until all
        // three show pause.
        waitFor(() -> playIcon(large) == R.drawable.pause_button && playIcon(medium) == R.drawable.pause_button
                && playIcon(small) == R.drawable.pause_button);
    }
}
