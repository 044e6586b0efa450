/*
 * Robolectric tests that run the player fragment together with PlayerService and a real Room
 * database. A custom MediaPlayer shadow reports the target of a pending seek as the position, and
 * a duration of 0 before any source is set. Before each test, PlayerService's static state is
 * cleared, two chapter files are written, their lengths (60 s and 12 s) are registered with the
 * shadow player by path, and the book is inserted through the DAO. Robolectric does not run
 * services by itself, so deliver() passes every queued PlayerService intent to one
 * ServiceController. idleUntil and advance alternate that delivery with main-looper time so that
 * the UI, the service and the database can catch up.
 */
package cz.teldario.ltaudiobookplayer

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import app.audiobook.model.Audiobook
import app.audiobook.model.PremiumStatus
import androidx.fragment.app.DialogFragment
import app.bookmarks.AlertDialogFragment
import app.receiver.StopServiceReceiver
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import cz.teldario.ltaudiobookplayer.receivers.PlayerControlsActionListener
import cz.teldario.ltaudiobookplayer.service.PlayerService
import cz.teldario.ltaudiobookplayer.ui.player.PlayerFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.time.Duration

/**
 * The Config installs SeekingMediaPlayer in place of the stock shadow for every MediaPlayer in
 * these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayerTest.SeekingMediaPlayer::class])
class PlayerTest {
    /**
     * As on a device (libmedia), the position reads as the seek target while a seek is pending; the stock shadow
     * keeps the old position until the seek completes. An idle player (no source yet) reports duration 0.
     */
    @Implements(MediaPlayer::class)
    class SeekingMediaPlayer : ShadowMediaPlayer() {
        /**
         * pendingSeek is 0 or more only while a seek is outstanding. minOf clamps it to the
         * chapter length, so a seek to 70 000 in a 60 000 ms chapter reads as 60 000.
         */
        @Implementation
        override fun getCurrentPosition(): Int =
            if (pendingSeek >= 0) minOf(pendingSeek, mediaInfo.duration) else super.getCurrentPosition()

        /**
         * mediaInfo is null until a data source has been set.
         */
        @Implementation
        override fun getDuration(): Int = if (mediaInfo == null) 0 else super.getDuration()
    }

    @get:Rule val tmp = TemporaryFolder()
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a cached value: each access calls getInstance, so after reset nulls the
     * instance the next test gets a new database.
     */
    private val dao get() = AudiobookRoomDatabase.getInstance(app).audiobookDao()
    /**
     * Created by deliver() on the first PlayerService intent; null means no service instance
     * exists yet.
     */
    private var service: ServiceController<PlayerService>? = null
    private var activity: ActivityController<MainActivity>? = null
    private lateinit var dir: File

    @Before
    fun book() {
        // The service's state is process-wide: start from none, whatever an earlier test class left.
        PlayerService.mediaPlayer = null
        PlayerService.equalizer = null
        PlayerService.loudnessEnhancer = null
        PlayerService.coverBitmap = null
        clearService()
        AudiobookRoomDatabase.instance = null
        // The book's folder. The paths of the chapter files inside it are the keys that the shadow
        // player's media info is registered under.
        dir = tmp.newFolder("Dune")
        // Two chapter files; the shadow player learns their lengths from their paths.
        for ((name, ms) in listOf("01.mp3" to 60_000, "02.mp3" to 12_000)) {
            // The files exist on disk with placeholder bytes. Their length and behaviour come from
            // addMediaInfo, not from their contents.
            val file = File(dir, name).apply { writeBytes(ByteArray(16)) }
            // MediaInfo takes the duration in ms and a preparation delay; a delay of 0 lets
            // preparation finish without waiting.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(ms, 0))
        }
        runBlocking {
            // 5_000 is the saved position in the first chapter, and 72_000 the book length: 60 000
            // + 12 000.
            dao.insertBook(Audiobook(1, "Dune", "01.mp3", "Herbert", "", dir.path, 0, 0, 0, false, true, 5_000, 0, 72_000,
                """[{"chapter":"01.mp3","duration":60000},{"chapter":"02.mp3","duration":12000}]""",
                byteArrayOf(), true, "", "", 0, false, "", "", "", false, "", 1.0f, "", "Dune"))
        }
    }

    @After
    fun reset() {
        // The service is destroyed first so that its cleanup runs while its static state is still
        // set; clearService then wipes what remains.
        service?.destroy()
        activity?.pause()?.stop()?.destroy()
        clearService()
        AudiobookRoomDatabase.instance?.close()
        AudiobookRoomDatabase.instance = null
    }

    private fun clearService() {
        PlayerService.currentAudiobook = null
        PlayerService.progressRunnable = null
        PlayerService.sleepRunnable = null
        PlayerService.sleepTimerEnabled = false
        PlayerService.playWhenReady = false
        PlayerService.trackFinished = false
        PlayerService.hasError = false
        PlayerService.audioFocusState = AudioManager.AUDIOFOCUS_LOSS
    }

    /** Hands every startService/startForegroundService intent to the one service instance, as the system would. */
    private fun deliver() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            // Intents meant for other services are skipped.
            if (intent.component?.className != PlayerService::class.java.name) continue
            // The first intent creates the service. Later intents reuse the same controller, just
            // as the system keeps one running instance.
            val controller = service ?: Robolectric.buildService(PlayerService::class.java, intent).create().also { service = it }
            controller.withIntent(intent).startCommand(0, 1)
        }
    }

    /** The service prepares tracks on a background thread, so a look at the player may land mid-change. */
    private fun safe(cond: () -> Boolean) = try { cond() } catch (e: RuntimeException) { false }

    private fun idleUntil(cond: () -> Boolean) {
        // The deadline is 10 s of wall-clock time. The final check is unguarded, so a condition
        // that still throws surfaces its exception.
        val end = System.currentTimeMillis() + 10_000
        while (!safe(cond) && System.currentTimeMillis() < end) {
            deliver()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("condition not met in time", cond())
    }

    /** Lets [ms] of clock time pass (posted runnables, the shadow player's position and completion). */
    private fun advance(ms: Long) {
        deliver()
        // idleFor moves the paused looper's clock forward, which runs delayed runnables and drives
        // the shadow player's position and completion. Delivering again afterwards passes on any
        // service commands sent during that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        deliver()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openPlayer(premium: Boolean = false): PlayerFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = activity!!.get()
        main.navigateToPlayer()
        shadowOf(Looper.getMainLooper()).idle()
        // The player sits inside the nav host's child fragment manager, so find() searches nested
        // managers recursively.
        val fragment = find(main.supportFragmentManager)!!
        if (premium) {
            // The premium status is set after the fragment exists, so updateLockState is called to
            // apply it.
            main.userData = PremiumStatus("u1", true)
            fragment.updateLockState()
        }
        // Waits for both sides: the screen shows the title, and the service holds the chapter
        // prepared at the saved 5 000 ms.
        idleUntil { fragment.bookName.text.toString() == "Dune" && prepared(5_000) }
        return fragment
    }

    private fun find(fm: FragmentManager): PlayerFragment? {
        for (f in fm.fragments) {
            if (f is PlayerFragment) return f
            find(f.childFragmentManager)?.let { return it }
        }
        return null
    }

    private fun destination() = NavHostFragment.findNavController(
        activity!!.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!).currentDestination!!.id

    private fun stored(): Audiobook = dao.getBookById(1)

    /**
     * Fails with a null-pointer error if the service has no player yet.
     */
    private val player get() = PlayerService.mediaPlayer!!

    /** The service's player holds a prepared chapter at [position] ms. */
    private fun prepared(position: Int) = PlayerService.mediaPlayer?.let {
        // True only in PREPARED at exactly this position; once playback starts the state changes
        // and this returns false.
        shadowOf(it).state == ShadowMediaPlayer.State.PREPARED && it.currentPosition == position } == true

    @Test
    fun openingThePlayerShowsTheCurrentBookAndLeavesWhenItVanishes() {
        val fragment = openPlayer()
        assertEquals("Herbert", fragment.bookAuthor.text.toString())
        assertEquals("01.mp3", fragment.bookChapter.text.toString())
        // The bars count whole seconds: 60 000 ms gives a max of 60, the 72 s book gives 72, and 5
        // 000 ms gives a progress of 5.
        assertEquals(60, fragment.chapterBar.max)
        assertEquals(72, fragment.bookBar.max)
        assertEquals(5, fragment.chapterBar.progress)
        // Remaining time is shown negative: 60 − 5 = 55 s.
        assertEquals("-00:00:55", fragment.chapterActualTime.text.toString())
        // 5 000 of 72 000 ms is about 6.9 %, shown as 6 %, so the percentage is rounded down.
        assertEquals("6%", fragment.bookActualPercentage.text.toString())
        // trimEnd accepts either suffix character after the speed.
        assertEquals("1.0", fragment.speedTxt.text.toString().trimEnd('x', '×'))
        // The service loaded the same book and prepared its saved position.
        assertEquals(5_000, player.currentPosition)

        // The book is no longer the one playing now: back to the list.
        runBlocking { dao.clearPlayingNow() }
        // The player watches the stored book and goes back to the list when it stops being the one
        // playing now.
        idleUntil { destination() == R.id.nav_books_list }
    }

    @Test
    fun playAndPauseDriveTheServiceNotificationAndButtons() {
        val fragment = openPlayer()
        fragment.playButton.performClick()
        idleUntil { fragment.pauseButton.visibility == View.VISIBLE }
        assertTrue(player.isPlaying)
        // Playback resumes one second before the saved point: 5 000 − 1 000 = 4 000 ms, with up to
        // 200 ms allowed for playback since then.
        assertTrue(player.currentPosition in 4_000..4_200) // resumes one second back
        assertNotNull(shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest)
        // 666 is the notification id the service posts under.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(666)
        assertEquals("Dune", notification.extras.getCharSequence("android.title").toString())
        assertEquals("01.mp3", notification.extras.getCharSequence("android.text").toString())
        assertEquals(5, notification.actions.size)
        assertNotNull(shadowOf(service!!.get()).lastForegroundNotification)
        idleUntil { stored().readStatus == 2 } // reading

        fragment.pauseButton.performClick()
        idleUntil { fragment.playButton.visibility == View.VISIBLE }
        assertFalse(player.isPlaying)
    }

    @Test
    fun chapterSkipSeekAndDragMoveAndSaveThePosition() {
        val fragment = openPlayer()
        fragment.fastForwardButton.performClick()
        // advance lets the posted chapter change and its save run.
        advance(600)
        // Saved as chapter 2 at 0 ms, and the screen's book follows the database.
        idleUntil { fragment.bookChapter.text.toString() == "02.mp3" && stored().actualPlayChapter == 1 && fragment.audiobook.actualPlayTime == 0L }
        assertEquals(12, fragment.chapterBar.max)

        fragment.requireView().findViewById<View>(R.id.forwardButton).performClick()
        advance(600)
        // In the 12 s chapter, forward moves from 0 to 10 000 ms; rewind then brings it back to 0.
        assertEquals(10_000, player.currentPosition)
        assertEquals(10, fragment.chapterBar.progress)
        fragment.requireView().findViewById<View>(R.id.rewindButton).performClick()
        advance(600)
        assertEquals(0, player.currentPosition)

        fragment.chapterBar.progress = 8
        // Setting progress from code does not call the listener, so onStopTrackingTouch is called
        // directly; a progress of 8 means 8 000 ms.
        fragment.onStopTrackingTouch(fragment.chapterBar)
        idleUntil { stored().actualPlayTime == 8_000L }
        assertEquals(8_000, player.currentPosition)
        // 12 − 8 = 4 s remain.
        assertEquals("-00:00:04", fragment.chapterActualTime.text.toString())

        fragment.fastRewindButton.performClick()
        advance(600)
        idleUntil { fragment.bookChapter.text.toString() == "01.mp3" && stored().actualPlayChapter == 0 && stored().actualPlayTime == 0L }
    }

    @Test
    fun chaptersAdvanceAndTheLastOneFinishesTheBook() {
        val fragment = openPlayer()
        // 59 s into the 60 s chapter. Playback resumes one second back, at 58 s, so the 2 500 ms
        // advance runs past the chapter's end.
        fragment.chapterBar.progress = 59
        fragment.onStopTrackingTouch(fragment.chapterBar)
        fragment.playButton.performClick()
        idleUntil { player.isPlaying }
        advance(2_500)
        idleUntil { fragment.bookChapter.text.toString() == "02.mp3" }
        // Playback carries on into the next chapter without another tap.
        assertTrue(player.isPlaying)
        // The progress loop saves the position while playing.
        advance(10_500)
        idleUntil { stored().actualPlayChapter == 1 && stored().actualPlayTime > 0 }
        // Two more seconds run past the end of the last chapter, which finishes the book and stops
        // playback.
        advance(2_000)
        idleUntil { stored().readStatus == 1 && fragment.playButton.visibility == View.VISIBLE }
        assertTrue(stored().stopReading > 0) // finish date
        val dialog = fragment.parentFragmentManager.findFragmentByTag("CustomAlertDialog") as AlertDialogFragment
        assertEquals(app.getString(R.string.audiobook_finish_title), dialog.requireArguments().getString("KEY_TITLE"))
        // "Review it": the review shows the start and finish dates the database holds
        dialog.requireView().findViewById<View>(R.id.negativeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val review = fragment.parentFragmentManager.findFragmentByTag("ReviewDialog")!!.requireView()
        // The review formats the dates as dd.MM.yyyy in the default locale, so the expected text
        // is built the same way.
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        assertEquals(format.format(Date(stored().startReading)), review.findViewById<TextView>(R.id.listenedFromTime).text.toString())
        assertEquals(format.format(Date(stored().stopReading)), review.findViewById<TextView>(R.id.listenedToTime).text.toString())
    }

    @Test
    fun aChapterFileThatCannotBeOpenedRaisesTheFileErrorDialog() {
        // addException makes opening that path throw, so moving to the second chapter fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(File(dir, "02.mp3").path), IOException("gone"))
        val fragment = openPlayer()
        fragment.fastForwardButton.performClick()
        advance(600)
        idleUntil { fragment.parentFragmentManager.findFragmentByTag("CustomAlertDialog") != null }
        val dialog = fragment.parentFragmentManager.findFragmentByTag("CustomAlertDialog") as AlertDialogFragment
        assertEquals(app.getString(R.string.audiobook_file_error_title), dialog.requireArguments().getString("KEY_TITLE"))
        // The message must name the book's folder.
        assertTrue(dialog.requireArguments().getString("KEY_MESSAGE")!!.contains(dir.path))
    }

    @Test
    fun favouriteLockSleepTimerAndReview() {
        // A 2 s sleep timer keeps the countdown short.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.sleep_timer_settings), 2).commit()
        val fragment = openPlayer(premium = true)
        fragment.favouriteButton.performClick()
        idleUntil { stored().isFavourite }

        assertEquals(View.VISIBLE, fragment.lockButton.visibility)
        fragment.lockButton.performClick()
        // Locking hides the skip control (GONE) and leaves a gap where favourite was (INVISIBLE).
        assertEquals(View.GONE, fragment.fastForwardButton.visibility)
        assertEquals(View.INVISIBLE, fragment.favouriteButton.visibility)
        fragment.lockButton.performClick()
        assertEquals(View.VISIBLE, fragment.fastForwardButton.visibility)

        fragment.playButton.performClick()
        idleUntil { player.isPlaying }
        fragment.sleepButton.performClick()
        idleUntil { fragment.sleepTimerLayout.visibility == View.VISIBLE }
        assertEquals("00:00:02", fragment.sleepTimer.text.toString())
        // The display is read after two 1 s steps; after a third it reaches zero, playback pauses
        // and the countdown is hidden.
        advance(1_000)
        advance(1_000)
        assertEquals("00:00:01", fragment.sleepTimer.text.toString())
        advance(1_000)
        assertEquals("00:00:00", fragment.sleepTimer.text.toString())
        assertFalse(player.isPlaying)
        assertEquals(View.INVISIBLE, fragment.sleepTimerLayout.visibility)

        // Share navigates to the book detail screen.
        fragment.shareButton.performClick()
        idleUntil { destination() == R.id.nav_detail }
    }

    @Test
    fun theBookButtonsDoNothingWhileNoBookIsLoaded() {
        val fragment = openPlayer()
        // With no book, none of these buttons may navigate or open a dialog.
        fragment.audiobook = null
        for (button in listOf(fragment.favouriteButton, fragment.bookmarkButton, fragment.bookChapter, fragment.shareButton)) button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_player, destination())
        assertTrue(fragment.parentFragmentManager.fragments.none { it is DialogFragment })
    }

    @Test
    fun aReopenedPlayerShowsTheRunningSleepTimerAndOneTapStopsIt() {
        // 600 s, so the timer is still running when the player is reopened.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.sleep_timer_settings), 600).commit()
        openPlayer(premium = true).sleepButton.performClick()
        idleUntil { PlayerService.sleepTimerEnabled }
        val main = activity!!.get()
        // Back leaves the player, and the bottom sheet opens a new player fragment, which is
        // looked up again.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.bottomSheet).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = find(main.supportFragmentManager)!!
        idleUntil { fragment.sleepTimerLayout.visibility == View.VISIBLE }
        // While the timer is running, one tap cancels it and hides the countdown.
        fragment.sleepButton.performClick()
        idleUntil { !PlayerService.sleepTimerEnabled && fragment.sleepTimerLayout.visibility == View.INVISIBLE }
    }

    private fun key(code: Int) {
        // The session callback is called directly with a key-down and a key-up, the pair a headset
        // button sends.
        val callback = service!!.get().mediaButtonCallback
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            callback.onMediaButtonEvent(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, code)))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun notificationButtonsMediaKeysAndSwipe() {
        // Starts the service alone, without the activity, asking it to load book id 1.
        app.startService(Intent(app, PlayerService::class.java).setAction("cz.teldario.ltaudiobookplayer.action.PLAY_BOOK")
            .putExtra("cz.teldario.ltaudiobookplayer.action.PLAY_BOOK", 1L))
        idleUntil { prepared(5_000) }
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification's play button goes through the control receiver to the service.
        nm.getNotification(666).actions[2].actionIntent.send()
        idleUntil { PlayerService.mediaPlayer?.isPlaying == true }
        // Headset keys reach the media session's callback: pause, then next chapter.
        key(KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertFalse(player.isPlaying)
        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        advance(600)
        // After NEXT the service's book is in chapter index 1.
        idleUntil { PlayerService.currentAudiobook!!.actualPlayChapter == 1 }

        val notification = nm.getNotification(666)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // The delete intent, sent when the notification is swiped away, must stop PlayerService.
        notification.deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aWidgetPlayWithNothingLoadedResumesTheLastPlayedBook() {
        // The receiver is called directly. With no book loaded in the service, it falls back to
        // the book stored in the database.
        PlayerControlsActionListener().onReceive(app, Intent("cz.teldario.ltaudiobookplayer.action.PLAY_FROM_WIDGET"))
        idleUntil { PlayerService.currentAudiobook != null }
        advance(600)
        idleUntil { PlayerService.mediaPlayer?.isPlaying == true }
        assertEquals("Dune", PlayerService.currentAudiobook!!.bookName)
        assertTrue(player.currentPosition in 4_000..4_200) // from the saved 5 s, one second back
    }

    @Test
    fun theEqualizerIsReleasedWithTheServiceAndMadeAnewOnTheNextPlayer() {
        // The equalizer settings are stored before playback so that the service has them when it
        // creates its effects.
        runBlocking { dao.updateEqualizer(1, """{"0":1500,"loudnessEnhancer":3}""") }
        app.startService(Intent(app, PlayerService::class.java).setAction("cz.teldario.ltaudiobookplayer.action.PLAY_BOOK")
            .putExtra("cz.teldario.ltaudiobookplayer.action.PLAY_BOOK", 1L))
        idleUntil { prepared(5_000) }
        app.startService(Intent(app, PlayerService::class.java).setAction("cz.teldario.ltaudiobookplayer.action.PLAY"))
        idleUntil { PlayerService.mediaPlayer?.isPlaying == true }
        val first = PlayerService.equalizer!!
        service!!.destroy()
        // Dropping the controller makes the next deliver() create a new service instance in the
        // same process.
        service = null
        // Destroying the service nulls its static effect fields.
        assertNull(PlayerService.equalizer)
        assertNull(PlayerService.loudnessEnhancer)
        // Swiped away and started again in the same process: a new player gets a new equalizer.
        app.startService(Intent(app, PlayerService::class.java).setAction("cz.teldario.ltaudiobookplayer.action.PLAY"))
        idleUntil { PlayerService.mediaPlayer?.isPlaying == true }
        // A new instance, not the released one, shows the effect was created again for the new
        // player.
        assertTrue(PlayerService.equalizer != null && PlayerService.equalizer !== first)
    }
}
