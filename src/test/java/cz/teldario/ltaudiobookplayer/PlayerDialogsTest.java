/*
 * Robolectric tests that drive the player screen's dialogs and the Settings sleep-timer dialog
 * against a real Room database. setUp clears the database singleton and inserts one book row
 * directly with SQL, marked as playing now and placed in its second chapter; tearDown closes and
 * deletes that database so every test starts from the same single row. openPlayer builds
 * MainActivity, navigates to the player and polls until the fragment has its book. Tests then
 * click views, look up dialogs by fragment tag, read the commands queued for the service with
 * sentToService, and poll the DAO with waitFor until the stored values appear.
 */
package cz.teldario.ltaudiobookplayer;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.model.Audiobook;
import app.audiobook.model.PremiumStatus;
import app.bookmarks.EqualizerDialog;

import com.google.android.material.navigation.NavigationView;

import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase;
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's dialogs (speed, equalizer, chapters, review) and the sleep-timer dialog of Settings. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {
    /**
     * Prefix for both the intent actions and the extra keys: each command uses the same string,
     * such as ACTION + "PLAYBACK_SPEED", as its action and as the key of its value.
     */
    private static final String ACTION = "cz.teldario.ltaudiobookplayer.action.";
    private Application app;
    private AudiobookDao dao;
    private MainActivity main;
    private PlayerFragment player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the static field makes getInstance open a new database instead of returning
        // whatever instance the field still holds.
        AudiobookRoomDatabase.instance = null;
        // The insert lists no column names, so its values must follow the table's column order;
        // the chapters JSON is bound as a parameter and holds two chapters of 3 600 000 ms each.
        AudiobookRoomDatabase database = AudiobookRoomDatabase.getInstance(app);
        // The book being played (playingNow = 1), in its second chapter.
        database.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO audiobook_table VALUES (7, 'Dune', 'Ch 1', 'Herbert', 'content://media/external/audio/albumart/7', '/books/dune', 2, 0, 0, 0, 1, 5000, 1, 7200000, ?, X'', 1, '', '', 0, 0, '', '', '', 0, '', 1.0, '', 'dune')",
                new Object[]{"[{\"chapter\":\"01 Arrakis\",\"duration\":3600000},{\"chapter\":\"02 Muad'Dib\",\"duration\":3600000}]"});
        dao = database.audiobookDao();
    }

    @After
    public void tearDown() {
        // The database is closed before its file is deleted, and the field is nulled so the next
        // setUp cannot pick up the closed instance.
        AudiobookRoomDatabase.instance.close();
        AudiobookRoomDatabase.instance = null;
        app.deleteDatabase("audiobook_database");
    }

    private void openPlayer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The PremiumStatus is set before navigating, so the player is created with it already in
        // place.
        main.userData = new PremiumStatus("user", true, 0, false, false, 0L, 0L);
        main.navigateToPlayer();
        idle();
        // After idle() lets the navigation settle, the player is the nav host's primary navigation
        // fragment.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        player = (PlayerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The book loads asynchronously; until audiobook is non-null the player has nothing to
        // show or send.
        waitFor(() -> player.audiobook != null);
    }

    private DialogFragment dialog(String tag) {
        // Dialogs are shown through the player's parent fragment manager, so they are looked up
        // there; the tag doubles as the failure message.
        DialogFragment dialog = (DialogFragment) player.getParentFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    /** The last command the app sent to PlayerService with this action. */
    private Intent sentToService(String name) {
        Intent found = null;
        // Drains the whole started-service queue and keeps the last match, so the newest command
        // wins. The queue is then empty, so a second call for the same action fails unless a new
        // intent was sent.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if ((ACTION + name).equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(name, found);
        return found;
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper; tasks posted with a delay that has
        // not yet passed stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls at most 250 times with 20 ms sleeps, about 5 s plus looper work, then checks once
        // more so a timeout fails with the condition still false.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void playbackSpeedIsShownStoredAndSentToTheService() throws Exception {
        openPlayer();
        assertEquals(View.VISIBLE, player.speedButton.getVisibility());
        player.speedButton.performClick();
        idle();
        DialogFragment speed = dialog("PlaybackSpeedDialog");
        // speed150 selects 1.5x, and positiveBtn confirms it and closes the dialog.
        speed.requireView().findViewById(R.id.speed150).performClick();
        speed.requireView().findViewById(R.id.positiveBtn).performClick();
        idle();

        assertFalse(speed.isAdded());
        assertEquals("1.5x", player.speedTxt.getText().toString());
        // A delta of 0 requires exactly 1.5; the default of 0f means a missing extra fails.
        assertEquals(1.5f, sentToService("PLAYBACK_SPEED").getFloatExtra(ACTION + "PLAYBACK_SPEED", 0f), 0f);
        waitFor(() -> dao.getBookById(7).speed == 1.5f);

        // Opened again, the dialog starts from the book's speed.
        player.speedButton.performClick();
        idle();
        SeekBar bar = dialog("PlaybackSpeedDialog").requireView().findViewById(R.id.playbackBar);
        // On reopening, the bar sits at the position the dialog uses for the stored 1.5x, not at
        // its starting value.
        assertEquals(14, bar.getProgress());
    }

    @Test
    public void equalizerPreviewAppliesAndStaysOpenResetRestoresSaveStoresAndCloses() throws Exception {
        openPlayer();
        player.equalizerButton.performClick();
        idle();
        DialogFragment equalizer = dialog("EqualizerDialog");
        View view = equalizer.requireView();
        // The band sliders must already be in equalizerSeekBarLayout once the dialog's view
        // exists.
        assertEquals(5, ((ViewGroup) view.findViewById(R.id.equalizerSeekBarLayout)).getChildCount());
        SeekBar loudness = view.findViewById(R.id.loudnessEnhancerLevelBar);
        loudness.setProgress(30);
        // setProgress from code is not a user drag, so the stop-tracking callback is invoked by
        // hand to make the dialog read the new level.
        shadowOf(loudness).getOnSeekBarChangeListener().onStopTrackingTouch(loudness);

        view.findViewById(R.id.leftBtn).performClick();   // preview
        idle();
        // Preview sends SET_EQUALIZER, with the settings as a JSON string, and leaves the dialog
        // open.
        assertTrue(equalizer.getDialog().isShowing());
        String applied = sentToService("SET_EQUALIZER").getStringExtra(ACTION + "SET_EQUALIZER");
        assertEquals(30, new JSONObject(applied).getInt("loudnessEnhancer"));

        view.findViewById(R.id.rightBtn).performClick();  // reset
        // Reset puts the loudness level back to 0 without closing the dialog.
        assertEquals(0, loudness.getProgress());
        assertTrue(equalizer.getDialog().isShowing());

        loudness.setProgress(20);
        shadowOf(loudness).getOnSeekBarChangeListener().onStopTrackingTouch(loudness);
        view.findViewById(R.id.middleBtn).performClick(); // save
        idle();
        assertFalse(equalizer.isAdded());
        // Save closes the dialog and writes the JSON to the book row; the write is polled because
        // it is not immediate.
        waitFor(() -> new JSONObject(dao.getBookById(7).equalizer).getInt("loudnessEnhancer") == 20);
        // Closed, the dialog leaves neither its equalizer nor the player giving it a session.
        EqualizerDialog closed = (EqualizerDialog) equalizer;
        // A released audio effect throws IllegalStateException on any call, so this shows the
        // dialog released its equalizer.
        assertThrows(IllegalStateException.class, closed.equalizer::getEnabled);
        // END is the state a MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(closed.sessionPlayer).getState());

        // Opened again, the sliders start from the book's stored settings.
        player.equalizerButton.performClick();
        idle();
        SeekBar reopened = dialog("EqualizerDialog").requireView().findViewById(R.id.loudnessEnhancerLevelBar);
        assertEquals(20, reopened.getProgress());
    }

    @Test
    public void chapterListMarksTheCurrentChapterAndStartsThePickedOneFromZero() throws Exception {
        openPlayer();
        // The title shows the second chapter, matching the inserted row.
        assertEquals("02 Muad'Dib", player.bookChapter.getText().toString());
        player.bookChapter.performClick();
        idle();
        DialogFragment chapters = dialog("ChaptersListDialog");
        RecyclerView list = chapters.requireView().findViewById(R.id.itemsList);
        // RecyclerView creates no view holders until it is measured and laid out. With no real
        // window this is done by hand at 1000 x 1000, so that both rows exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chapterName);
        TextView current = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chapterName);
        assertEquals("02 Muad'Dib", current.getText().toString());
        // The current chapter is marked with the accent colour.
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), current.getCurrentTextColor());

        // Tapping the first row selects it, and rightBtn confirms and closes the list.
        first.performClick();
        chapters.requireView().findViewById(R.id.rightBtn).performClick();
        idle();
        assertFalse(chapters.isAdded());
        // The chapter index is 0-based; the default of -1 means a missing extra fails.
        assertEquals(0, sentToService("SET_CHAPTER").getIntExtra(ACTION + "SET_CHAPTER", -1));
        // Picking a chapter also resets the stored time in it to 0.
        waitFor(() -> dao.getBookById(7).actualPlayChapter == 0 && dao.getBookById(7).actualPlayTime == 0);
    }

    @Test
    public void sleepTimerFromSettingsIsPresetFromTheStoredSecondsAndStoresTheNewTotal() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // 3723 s is 1 h 2 min 3 s, which is what the three pickers must show.
        prefs.edit().putInt(app.getString(R.string.sleep_timer_settings), 3723).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Settings is opened through the drawer. Robolectric only records the started intent, so
        // SettingsActivity is built from it by hand.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        Preference sleepTimer = fragment.findPreference(settings.getString(R.string.sleep_timer));
        sleepTimer.performClick();
        idle();

        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SleepTimerDialog");
        NumberPicker hours = dialog.requireView().findViewById(R.id.hoursPicker);
        NumberPicker minutes = dialog.requireView().findViewById(R.id.minutesPicker);
        NumberPicker seconds = dialog.requireView().findViewById(R.id.secondsPicker);
        assertEquals(1, hours.getValue());
        assertEquals(2, minutes.getValue());
        assertEquals(3, seconds.getValue());
        hours.setValue(0);
        minutes.setValue(45);
        dialog.requireView().findViewById(R.id.rightBtn).performClick();
        idle();
        // 0 h 45 min with the untouched 3 s gives 45 × 60 + 3 = 2703 s, stored as one total.
        assertEquals(45 * 60 + 3, prefs.getInt(app.getString(R.string.sleep_timer_settings), 0));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void finishedBookOffersTheReviewWhichSavesAndCloses() throws Exception {
        openPlayer();
        // Stands in for the service's status broadcast with a FINISH extra; setPackage limits
        // delivery to the app's own receivers.
        app.sendBroadcast(new Intent(ACTION + "BROADCAST_STATUS").setPackage(app.getPackageName())
                .putExtra(ACTION + "FINISH", 0));
        idle();
        // In the finish alert, negativeBtn opens the review.
        dialog("CustomAlertDialog").requireView().findViewById(R.id.negativeBtn).performClick(); // "Review it"
        idle();
        DialogFragment review = dialog("ReviewDialog");
        View view = review.requireView();
        ((EditText) view.findViewById(R.id.bookAuthorEdit)).setText("Frank Herbert");
        ((EditText) view.findViewById(R.id.bookGenreEdit)).setText("Sci-fi");
        ((EditText) view.findViewById(R.id.reviewText)).setText("Spice.");
        view.findViewById(R.id.reviewStarFour).performClick();
        view.findViewById(R.id.positiveBtn).performClick();

        // The row is read as soon as the dialog has closed, so the save must be complete by then.
        waitFor(() -> !review.isAdded());
        Audiobook saved = dao.getBookById(7);
        assertEquals("Frank Herbert", saved.bookAuthor);
        assertEquals("Sci-fi", saved.bookGenre);
        assertEquals("Spice.", saved.bookReview);
        assertEquals(4, saved.bookReviewStars);
    }
}
