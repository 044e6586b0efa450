/*
 * Runs audiobook playback as a started Android service around one shared MediaPlayer. It takes
 * commands from start intents, a media session callback and a private broadcast receiver. It
 * reports state through status broadcasts, a foreground media notification and the session's
 * metadata and playback state. All playback state lives in companion fields, so every entry point
 * and helper runnable sees the same values. The usual path is loadAudiobook or a command, then
 * prepareTrack to load and seek the chapter, then resumePlayback or pausePlayback, each ending in
 * updateNotification; onCompletion either moves to the next chapter through skipChapters or marks
 * the book finished. playWhenReady must be set before prepareTrack, because it decides whether the
 * prepared track starts.
 */
package cz.teldario.ltaudiobookplayer.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.preference.PreferenceManager
import app.audiobook.dao.AudiobookDao
import app.audiobook.model.Audiobook
import app.playback.CoverArtTarget
import app.playback.NextChapterRunnable
import app.playback.CoverLoader
import app.playback.PlayPauseRunnable
import app.playback.PreviousChapterRunnable
import app.playback.ProgressUpdateRunnable
import app.playback.SaveProgressAction
import app.playback.SeekBackwardRunnable
import app.playback.SeekForwardRunnable
import app.playback.SleepTimerRunnable
import app.playback.StopForegroundRunnable
import app.receiver.StopServiceReceiver
import app.audiobook.util.AudiobookUtils
import com.bumptech.glide.Glide
import core.async.task.util.runOnBackgroundThread
import cz.teldario.ltaudiobookplayer.MainActivity
import cz.teldario.ltaudiobookplayer.R
import cz.teldario.ltaudiobookplayer.database.AudiobookRoomDatabase
import cz.teldario.ltaudiobookplayer.receivers.PlayerControlsActionListener
import cz.teldario.ltaudiobookplayer.widget.PlayerAppWidget
import cz.teldario.ltaudiobookplayer.widget.PlayerAppWidgetMedium
import cz.teldario.ltaudiobookplayer.widget.PlayerAppWidgetSmall
import java.io.File
import java.util.Calendar
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject

/**
 * The service registers itself as the player's completion and error listener and as the audio
 * focus listener, so those callbacks arrive here.
 */
class PlayerService : Service(), MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
	companion object {
		/**
		 * Created lazily by createMediaPlayer and nulled in onDestroy; most methods reach it
		 * through !! once createMediaPlayer has run.
		 */
		@JvmField var mediaPlayer: MediaPlayer? = null
		@JvmField var audiobookDao: AudiobookDao? = null
		/**
		 * Bound to the player's audio session the first time applyEqualizer runs with a player; it
		 * is not recreated until onDestroy nulls it.
		 */
		var equalizer: Equalizer? = null

		var focusRequest: AudioFocusRequest? = null
		var audioManager: AudioManager? = null
		var mediaSession: MediaSessionCompat? = null

		/**
		 * Tells prepareTrack whether to start the track once it is prepared; a successful
		 * prepareTrack clears it again.
		 */
		@JvmField var playWhenReady = false
		/**
		 * True after a completion or error has already stopped and reset the player;
		 * ensurePrepared then re-prepares, and prepareTrack skips its own reset.
		 */
		var trackFinished = false
		/**
		 * Set when prepareTrack cannot load a track; ensurePrepared consumes it once when no
		 * player exists.
		 */
		var hasError = false
		/**
		 * Remembers whether playback was running when focus was lost, or whether a delayed focus
		 * request is pending, so AUDIOFOCUS_GAIN knows whether to resume.
		 */
		var resumeAfterFocus = false
		/**
		 * Holds the last focus change or request result; it starts as a loss so the first start
		 * goes through requestAudioFocusAndStart.
		 */
		var audioFocusState = AudioManager.AUDIOFOCUS_LOSS
		/**
		 * Flipped by SET_SLEEP_TIMER; sleepTimerMinutes is loaded from preferences each time it is
		 * switched on.
		 */
		@JvmField var sleepTimerEnabled = false
		@JvmField var sleepTimerMinutes = 0
		@JvmField var updateCounter = 0

		var loudnessEnhancer: LoudnessEnhancer? = null
		/**
		 * The notification's large icon; loadAudiobook first sets it to the placeholder drawable
		 * before the real cover arrives.
		 */
		@JvmField var coverBitmap: Bitmap? = null

		/**
		 * Both runnables are kept as single instances so removeCallbacks can cancel exactly what
		 * was posted.
		 */
		@JvmField var progressRunnable: Runnable? = null
		@JvmField var sleepRunnable: Runnable? = null

		@JvmField val mainHandler = Handler(Looper.getMainLooper())
		/**
		 * Also on the main looper, but it is a separate handler, so sleep timer posts and removals
		 * stay apart from the progress updates on mainHandler.
		 */
		@JvmField val sleepHandler = Handler(Looper.getMainLooper())

		var lastPosition = 0
		/**
		 * Much of the code dereferences this with !!, so most paths expect a book to be loaded.
		 */
		@JvmField var currentAudiobook: Audiobook? = null
		/**
		 * Refreshed from preferences on every start command; updateNotification uses it to prefer
		 * the folder name as the title.
		 */
		var showByFolder = false
	}

	/**
	 * Stops and resets the player and marks the track finished, so the next ensurePrepared or
	 * prepareTrack reloads it. Returning true reports the error as handled, which keeps
	 * MediaPlayer from also calling onCompletion.
	 */
	override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
		val logText = String.format("what: %d, extra %d", what, extra)
		Log.e("onError", logText)
		mediaPlayer?.stop()
		mediaPlayer?.reset()
		trackFinished = true
		return true
	}

	/**
	 * Builds the shared system objects once per service instance: the audio manager, the focus
	 * request on O and later, the DAO, an active media session, and the command receiver that
	 * onDestroy unregisters.
	 */
	override fun onCreate() {
		super.onCreate()
		audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
		@Suppress("DEPRECATION")
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			setupAudioFocusRequest()
		}
		audiobookDao = AudiobookRoomDatabase.getInstance(applicationContext).audiobookDao()

		// On S and later the session gets an explicit immutable broadcast PendingIntent for media
		// buttons; older versions pass null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
			val pendingIntent = PendingIntent.getBroadcast(
				baseContext,
				0,
				mediaButtonIntent,
				PendingIntent.FLAG_IMMUTABLE
			)
			mediaSession = MediaSessionCompat(this, "PlayerService", null, pendingIntent)
		} else {
			@Suppress("DEPRECATION")
			mediaSession = MediaSessionCompat(this, "PlayerService", null, null)
		}

		@Suppress("DEPRECATION")
		mediaSession!!.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS)
		// Button events routed to the session end up in mediaButtonCallback below.
		mediaSession!!.setCallback(mediaButtonCallback)
		mediaSession?.isActive = true
		// Registered as not exported, so only broadcasts from this app with this action reach
		// commandReceiver.
		ContextCompat.registerReceiver(
			this, commandReceiver,
			IntentFilter("cz.teldario.ltaudiobookplayer.action.BROADCAST_PENDING_INTENT"), ContextCompat.RECEIVER_NOT_EXPORTED
		)
	}

	/**
	 * Releases the session, player and both audio effects and nulls each field. A later
	 * createMediaPlayer and applyEqualizer then build fresh ones bound to the new player's audio
	 * session instead of reusing released objects.
	 */
	override fun onDestroy() {
		super.onDestroy()
		mediaSession?.isActive = false
		mediaSession?.release()
		mediaSession = null
		mediaPlayer?.stop()
		mediaPlayer?.release()
		mediaPlayer = null
		equalizer?.release()
		equalizer = null
		loudnessEnhancer?.release()
		loudnessEnhancer = null
		@Suppress("DEPRECATION")
		stopForeground(true)
		stopSelf()
		unregisterReceiver(commandReceiver)
	}

	/**
	 * Forwards any media button key event to the session, then dispatches on the intent action. It
	 * rebuilds the notification for every command. START_NOT_STICKY keeps the system from
	 * restarting the service with a null intent after it is killed.
	 */
	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		val settings = PreferenceManager.getDefaultSharedPreferences(this)
		showByFolder = settings.getBoolean("show_audiobooks_by_folder", false)

		var keyEvent: KeyEvent? = null

		// Sending the key event through the session controller runs mediaButtonCallback, so the
		// same handling applies whether the key comes from a start intent or from the session.
		if (mediaSession != null && Intent.ACTION_MEDIA_BUTTON == intent.action && intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
			keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
			mediaSession!!.controller.dispatchMediaButtonEvent(keyEvent)
		}

		if (keyEvent != null) {
			Log.d("keyEvent", keyEvent.toString())
		}
		when (intent.action) {
			"cz.teldario.ltaudiobookplayer.action.SET_PROGRESS" -> {
				val progress = intent.getIntExtra("cz.teldario.ltaudiobookplayer.action.SET_PROGRESS", 0)
				// The player is created and prepared before seeking; if ensurePrepared fails, the
				// requested position is dropped without being saved.
				this.createMediaPlayer()
				if (this.ensurePrepared()) {
					mediaPlayer!!.seekTo(progress)
					broadcastProgress(mediaPlayer?.currentPosition ?: 0)
					// The position is read back after the seek, so the saved time is where the
					// player actually landed, in milliseconds.
					currentAudiobook?.actualPlayTime = (mediaPlayer?.currentPosition ?: 0).toLong()
					runOnBackgroundThread(SaveProgressAction.INSTANCE)
				}
			}
			"cz.teldario.ltaudiobookplayer.action.PLAYBACK_SPEED" -> {
				val playbackSpeed =
					intent.getFloatExtra("cz.teldario.ltaudiobookplayer.action.PLAYBACK_SPEED", 1f)
				// The speed is stored on the book even when paused; here it only takes effect
				// while playing, and otherwise prepareTrack or resumePlayback applies it later.
				// Any failure to set params is ignored.
				currentAudiobook?.speed = playbackSpeed
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (mediaPlayer?.isPlaying == true) {
						try {
							val params = (mediaPlayer?.playbackParams
								?: PlaybackParams())
								.setSpeed(currentAudiobook?.speed ?: 1.0f)
							mediaPlayer?.playbackParams = params
						} catch (_: Exception) {
						}
					}
				}
			}
			"cz.teldario.ltaudiobookplayer.action.SET_CHAPTER" -> {
				// The default of -1 means an intent without the extra is ignored. Copying
				// isPlaying into playWhenReady keeps a playing book playing in the new chapter,
				// and a paused one paused, always from time 0.
				val chapter = intent.getIntExtra("cz.teldario.ltaudiobookplayer.action.SET_CHAPTER", -1)
				if (chapter >= 0) {
					playWhenReady = mediaPlayer?.isPlaying == true
					currentAudiobook?.actualPlayChapter = chapter
					currentAudiobook?.actualPlayTime = 0
					prepareTrack()
					broadcastStatus(
						"NEW_TRACK",
						currentAudiobook?.actualPlayChapter!!
					)
				}
			}
			"cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD" -> {
				// loadAudiobook only starts a background load when no book is in memory. The 500
				// ms delay (50 * 10) gives that load a head start but does not wait for it.
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					SeekForwardRunnable(this),
					50 * 10
				)
			}
			"cz.teldario.ltaudiobookplayer.action.PREVIOUS" -> {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					PreviousChapterRunnable(this),
					50 * 10
				)
			}
			"cz.teldario.ltaudiobookplayer.action.PLAY_FROM_WIDGET" -> {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					PlayPauseRunnable(this),
					50 * 10
				)
			}
			"cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD" -> {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					SeekBackwardRunnable(this),
					50 * 10
				)
			}
			"cz.teldario.ltaudiobookplayer.action.PLAY" -> {
				// PLAY toggles, so sending it while playing pauses; PAUSE acts only while the
				// player is playing.
				this.togglePlayPause()
			}
			"cz.teldario.ltaudiobookplayer.action.PAUSE" -> {
				if (mediaPlayer?.isPlaying == true) this.pausePlayback()
			}
			"cz.teldario.ltaudiobookplayer.action.NEXT" -> {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					NextChapterRunnable(this),
					50 * 10
				)
			}
			"cz.teldario.ltaudiobookplayer.action.GET_SLEEP_TIMER" -> broadcastStatus(
				"cz.teldario.ltaudiobookplayer.action.GET_SLEEP_TIMER",
				if (sleepTimerEnabled) 1 else 0
			)
			"cz.teldario.ltaudiobookplayer.action.SET_SLEEP_TIMER" -> {
				// Each call flips the timer and broadcasts the new state. When switched on, it
				// broadcasts the minutes from preferences (0 if unset) and schedules the first
				// tick 1000 ms later.
				sleepTimerEnabled = !sleepTimerEnabled
				broadcastStatus(
					"cz.teldario.ltaudiobookplayer.action.GET_SLEEP_TIMER",
					if (sleepTimerEnabled) 1 else 0
				)
				if (sleepTimerEnabled) {
					sleepTimerMinutes = PreferenceManager.getDefaultSharedPreferences(this)
						.getInt(getString(R.string.sleep_timer_settings), 0)
					broadcastStatus(
						"cz.teldario.ltaudiobookplayer.action.SLEEP_TIMER_REMAINING",
						sleepTimerMinutes
					)
					// The same runnable instance is reused so that cancelSleepTimer removes the
					// very callback posted here.
					if (sleepRunnable == null) {
						sleepRunnable = SleepTimerRunnable(this)
					}
					sleepHandler.postDelayed(sleepRunnable!!, 1000)
				} else {
					cancelSleepTimer()
				}
			}
			"cz.teldario.ltaudiobookplayer.action.SET_EQUALIZER" -> {
				val equalizerSettings =
					intent.getStringExtra("cz.teldario.ltaudiobookplayer.action.SET_EQUALIZER")
				// Null or empty settings are ignored; otherwise the JSON string is stored on the
				// book and applied right away if a player exists.
				if (!equalizerSettings.isNullOrEmpty()) {
					currentAudiobook?.equalizer = equalizerSettings
					applyEqualizer()
				}
			}
			"cz.teldario.ltaudiobookplayer.action.PLAY_BOOK" -> {
				// Book loading for PLAY_BOOK runs off the main thread through CoverLoader, which
				// gets the whole intent.
				runOnBackgroundThread(CoverLoader(intent, this))
			}
			"cz.teldario.ltaudiobookplayer.action.INIT" -> {
				// INIT only makes sure the progress runnable exists; it posts nothing.
				createProgressRunnable()
			}
			"cz.teldario.ltaudiobookplayer.action.INIT_PATH", "cz.teldario.ltaudiobookplayer.action.FINISH" -> {
			}
		}
		updateNotification()
		return START_NOT_STICKY
	}

	/**
	 * Acts only on ACTION_UP, so one key press triggers one action. Every key code is broadcast as
	 * MEDIA_KEY_EVENT first; PLAY, PAUSE and PLAY_PAUSE all toggle, and STOP only pauses.
	 */
	val mediaButtonCallback: MediaSessionCompat.Callback =
		object : MediaSessionCompat.Callback() {
			override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
				if (mediaButtonEvent?.action == Intent.ACTION_MEDIA_BUTTON) {
					val event =
						mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
					if (event?.action == KeyEvent.ACTION_UP) {
						broadcastStatus(
							"MEDIA_KEY_EVENT",
							event.keyCode
						)
						when (event.keyCode) {
							KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePlayPause()
							KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> togglePlayPause()
							KeyEvent.KEYCODE_MEDIA_STOP -> pausePlayback()
							KeyEvent.KEYCODE_MEDIA_NEXT -> {
								loadAudiobook()
								Handler(Looper.getMainLooper()).postDelayed(
									NextChapterRunnable(this@PlayerService),
									50 * 10
								)
							}
							KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
								loadAudiobook()
								Handler(Looper.getMainLooper()).postDelayed(
									PreviousChapterRunnable(this@PlayerService),
									50 * 10
								)
							}
							KeyEvent.KEYCODE_MEDIA_REWIND -> {
								loadAudiobook()
								Handler(Looper.getMainLooper()).postDelayed(
									SeekBackwardRunnable(this@PlayerService),
									50 * 10
								)
							}
							KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
								loadAudiobook()
								Handler(Looper.getMainLooper()).postDelayed(
									SeekForwardRunnable(this@PlayerService),
									50 * 10
								)
							}
						}
					}
				}
				// The result of the base callback is returned after the custom handling, whether
				// or not a key matched above.
				return super.onMediaButtonEvent(mediaButtonEvent)
			}
		}

	/**
	 * Each command extra is checked on its own, so an intent carrying several extras runs several
	 * commands in the order written here. Chapter and seek commands use the same load-then-delay
	 * pattern as onStartCommand.
	 */
	val commandReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent) {
			if (intent.hasExtra("cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD")) {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					SeekBackwardRunnable(this@PlayerService),
					50 * 10
				)
			}

			if (intent.hasExtra("cz.teldario.ltaudiobookplayer.action.PREVIOUS")) {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					PreviousChapterRunnable(this@PlayerService),
					50 * 10
				)
			}

			if (intent.hasExtra("cz.teldario.ltaudiobookplayer.action.PLAY")) {
				this@PlayerService.togglePlayPause()
			}

			if (intent.hasExtra("cz.teldario.ltaudiobookplayer.action.NEXT")) {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					NextChapterRunnable(this@PlayerService),
					50 * 10
				)
			}

			if (intent.hasExtra("cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD")) {
				loadAudiobook()
				Handler(Looper.getMainLooper()).postDelayed(
					SeekForwardRunnable(this@PlayerService),
					50 * 10
				)
			}
		}
	}

	/**
	 * Every kind of loss, including the duckable one, pauses and records whether playback was
	 * running. A later gain resumes only in that case, and resumePlayback then rewinds one second.
	 */
	override fun onAudioFocusChange(focusChange: Int) {
		audioFocusState = focusChange
		val logText = String.format("focusChange: %d", audioFocusState)
		Log.d("onAudioFocusChange", logText)
		when (audioFocusState) {
			AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
				resumeAfterFocus = mediaPlayer?.isPlaying == true
				pausePlayback()
			}
			AudioManager.AUDIOFOCUS_GAIN -> {
				if (resumeAfterFocus) {
					resumePlayback()
				}
			}
			else -> {
			}
		}
	}

	/**
	 * Binding returns null; clients only start the service with intents.
	 */
	override fun onBind(intent: Intent): IBinder? {
		return null
	}

	/**
	 * Pushes the final position, resets the player and sets trackFinished and playWhenReady, so
	 * the following prepare starts the next chapter by itself. On the last chapter it instead
	 * records the book as read, saves progress, stops progress updates and broadcasts FINISH.
	 */
	override fun onCompletion(mp: MediaPlayer?) {
		Log.d("onCompletion", currentAudiobook?.bookChapter ?: "no chapter")
		// The full duration is broadcast only when the saved time had not reached it yet, so the
		// UI ends exactly at the end of the track.
		if (mediaPlayer!!.duration.toLong() > currentAudiobook?.actualPlayTime!!) {
			broadcastProgress(mediaPlayer!!.duration)
		}
		currentAudiobook?.actualPlayTime = mediaPlayer!!.duration.toLong()
		mediaPlayer?.stop()
		mediaPlayer?.reset()
		trackFinished = true
		playWhenReady = true
		// First holds whether the book was already marked finished, then whether the last track was handled
		var lastTrackPlayed = false
		val chapters = currentAudiobook?.getChapters()
		// The last chapter is the index chapters.size - 1; for 5 chapters that is index 4.
		if (chapters != null && currentAudiobook?.actualPlayChapter!! == chapters.size - 1) {
			lastTrackPlayed = currentAudiobook?.readStatus == 1
			if (!lastTrackPlayed) {
				runOnBackgroundThread {
					// Read status 1 and the current time are written only when the book was not
					// already marked as read.
					audiobookDao?.updateReadStatusAndStopReading(
						currentAudiobook?.id!!,
						1,
						Calendar.getInstance().timeInMillis
					)
				}
			}
			broadcastProgress(currentAudiobook?.actualPlayTime!!.toInt())
			runOnBackgroundThread {
				audiobookDao?.updateProgress(
					currentAudiobook?.id!!,
					currentAudiobook?.actualPlayTime!!,
					currentAudiobook?.actualPlayChapter!!
				)
			}
			// The runnable is created first because removeCallbacks dereferences it with !!.
			this.createProgressRunnable()
			mainHandler.removeCallbacks(progressRunnable!!)
			broadcastStatus("IS_PLAYING")
			this.updateNotification()
			broadcastStatus("cz.teldario.ltaudiobookplayer.action.FINISH")
			// No chapter follows, so the next prepare must not start playback by itself.
			playWhenReady = false
			lastTrackPlayed = true
		}
		if (!lastTrackPlayed) {
			this.skipChapters(1)
		}
	}

	/**
	 * All control intents use request code 0; their different actions keep the PendingIntents
	 * distinct. S and later need an explicit mutability flag.
	 */
	fun createControlIntent(intentAction: String): PendingIntent {
		val intent = Intent(this, PlayerControlsActionListener::class.java)
		intent.action = intentAction
		@Suppress("DEPRECATION")
		val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_MUTABLE)
		} else {
			PendingIntent.getBroadcast(applicationContext, 0, intent, 0)
		}
		return pendingIntent
	}

	/**
	 * Rebuilds and reposts the whole foreground notification, then mirrors the title, duration,
	 * state, position and speed into the media session. It is called after almost every state
	 * change, so its cost repeats often.
	 */
	@Suppress("DEPRECATION")
	fun updateNotification() {
		var albumName = currentAudiobook?.bookName ?: ""
		if (showByFolder) {
			val folderName = currentAudiobook?.bookFolderName
			if (!folderName.isNullOrEmpty()) {
				albumName = folderName
			}
		}
		val trackName = AudiobookUtils.getCurrentKey(currentAudiobook)

		val fileDuration: Long = AudiobookUtils.getCurrentFileLength(currentAudiobook)
		// The remaining time of the current file is clamped to 0 through fileDuration. For
		// example, a 60000 ms file at 15000 ms leaves 45000, and while playing the notification
		// time becomes now + 45000.
		var timeLeft = fileDuration - (mediaPlayer?.currentPosition ?: 0)
		when {
			timeLeft <= 0 -> {
				timeLeft = 0
			}
			timeLeft >= fileDuration -> {
				timeLeft = fileDuration
			}
		}
		var notifWhen = if (mediaPlayer?.isPlaying == true) System.currentTimeMillis() + timeLeft else 0L
		val notifShowWhen = mediaPlayer?.isPlaying == true
		val notifUsesChronometer = mediaPlayer?.isPlaying == true
		val notifOngoing = mediaPlayer?.isPlaying == true
		// Creating the channel with the same id on every call is allowed, because an existing
		// channel is kept rather than duplicated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val notificationManager =
				getSystemService(NOTIFICATION_SERVICE) as NotificationManager
			val notificationChannelName = resources.getString(R.string.app_name)
			val notificationChannel = NotificationChannel(
				"audiobook_player_channel",
				notificationChannelName,
				NotificationManager.IMPORTANCE_LOW
			)
			notificationChannel.enableLights(false)
			notificationChannel.enableVibration(false)
			notificationManager.createNotificationChannel(notificationChannel)
		}
		// Dismissing the notification sends NOTIFICATION_DISMISSED to StopServiceReceiver through
		// the delete intent set below.
		val intent = Intent(this, StopServiceReceiver::class.java)
		intent.action = "cz.teldario.ltaudiobookplayer.action.NOTIFICATION_DISMISSED"

		@Suppress("DEPRECATION")
		val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			PendingIntent.getBroadcast(
				this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE
			)
		} else {
			PendingIntent.getBroadcast(
				this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT
			)
		}
		val notificationBuilder: NotificationCompat.Builder =
			NotificationCompat.Builder(applicationContext, "audiobook_player_channel")

		notificationBuilder.setContentTitle(albumName)
		notificationBuilder.setContentText(trackName)
		notificationBuilder.setSmallIcon(R.drawable.ic_stat_book)
		var coverImage = coverBitmap
		// Covers are scaled down only below O_MR1, keeping the aspect ratio. For example, with a
		// 128x128 limit a 400x200 cover gets scale min(0.32, 0.64) = 0.32 and becomes 128x64;
		// max(1, ...) avoids a division by zero.
		if (coverImage != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
			val res: Resources = applicationContext.resources
			val width =
				res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width)
			val height =
				res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height)
			val needsScale = coverImage.width > width || coverImage.height > height
			if (needsScale) {
				val scale = min(
					width / max(
						1,
						coverImage.width
					).toDouble(), height / max(1, coverImage.height)
						.toDouble()
				)
				coverImage = Bitmap.createScaledBitmap(
					coverImage, ceil(coverImage.width * scale)
						.toInt(), ceil(coverImage.height * scale).toInt(),
					true
				)
			}
		}
		notificationBuilder.setLargeIcon(coverImage)
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
		notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
		notificationBuilder.setWhen(notifWhen)
		notificationBuilder.setShowWhen(notifShowWhen)
		notificationBuilder.setUsesChronometer(notifUsesChronometer)
		val mainActivityIntent = Intent(this, MainActivity::class.java)
		val mainActivityPendingIntent: PendingIntent
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			mainActivityPendingIntent = PendingIntent.getActivity(
				this,
				0,
				mainActivityIntent,
				PendingIntent.FLAG_MUTABLE
			)
		} else {
			mainActivityPendingIntent =
				PendingIntent.getActivity(this, 0, mainActivityIntent, 0)
		}
		notificationBuilder.setContentIntent(mainActivityPendingIntent)
		notificationBuilder.setOngoing(notifOngoing)
		notificationBuilder.setChannelId("audiobook_player_channel")
		notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE)
		notificationBuilder.setDeleteIntent(pendingIntent)
		// Compact view indices follow the order of the addAction calls: 0 previous, 1 back 10, 2
		// play or pause, 3 forward 10, 4 next. So the compact view shows the middle three.
		val mediaStyle = MediaStyle()
			.setShowActionsInCompactView(1, 2, 3)
			.setMediaSession(mediaSession?.sessionToken)
		notificationBuilder.setStyle(mediaStyle)
		notificationBuilder.addAction(
			R.drawable.ic_round_skip_previous_30,
			"cz.teldario.ltaudiobookplayer.action.PREVIOUS",
			createControlIntent("cz.teldario.ltaudiobookplayer.action.PREVIOUS")
		)
		notificationBuilder.addAction(
			R.drawable.ic_round_replay_10_30,
			"cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD",
			createControlIntent("cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD")
		)
		val playButtonIcon: Int = if (mediaPlayer?.isPlaying == true) {
			R.drawable.pause_notif_button
		} else {
			R.drawable.play_notif_button
		}
		notificationBuilder.addAction(
			playButtonIcon,
			"cz.teldario.ltaudiobookplayer.action.PLAY",
			createControlIntent("cz.teldario.ltaudiobookplayer.action.PLAY")
		)
		notificationBuilder.addAction(
			R.drawable.ic_round_forward_10_30,
			"cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD",
			createControlIntent("cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD")
		)
		notificationBuilder.addAction(
			R.drawable.ic_round_skip_next_30,
			"cz.teldario.ltaudiobookplayer.action.NEXT",
			createControlIntent("cz.teldario.ltaudiobookplayer.action.NEXT")
		)
		// Every call promotes the service to foreground with notification id 666, then posts
		// StopForegroundRunnable to run 200 ms later.
		startForeground(666, notificationBuilder.build())
		Handler(Looper.getMainLooper()).postDelayed(StopForegroundRunnable(this), 200)
		val state = if (mediaPlayer?.isPlaying == true) {
			PlaybackStateCompat.STATE_PLAYING
		} else {
			PlaybackStateCompat.STATE_PAUSED
		}
		// The state includes position, speed and the elapsed-realtime stamp, so session
		// controllers can extrapolate the position. An IllegalStateException from the session is
		// swallowed.
		try {
			mediaSession?.setMetadata(
				MediaMetadataCompat.Builder()
					.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentAudiobook?.bookName)
					.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, currentAudiobook?.path)
					.putLong(
						MediaMetadataCompat.METADATA_KEY_DURATION,
						fileDuration
					)
					.build()
			)
			mediaSession?.setPlaybackState(
				PlaybackStateCompat.Builder()
					.setState(
						state,
						mediaPlayer?.currentPosition?.toLong() ?: 0L,
						currentAudiobook?.speed ?: 1.0f,
						SystemClock.elapsedRealtime()
					)
					.build()
			)
		} catch (_: IllegalStateException) {
		}
	}

	/**
	 * Creating the runnable when it is missing gives removeCallbacks a non-null argument. Because
	 * it is the same instance that gets posted, pending sleep ticks are removed.
	 */
	fun cancelSleepTimer() {
		if (sleepRunnable == null) {
			sleepRunnable = SleepTimerRunnable(this)
		}
		sleepHandler.removeCallbacks(sleepRunnable!!)
	}

	/**
	 * Returns true when the player holds a track with a positive duration. It first re-prepares
	 * after a finished or failed track, and re-prepares without autoplay when the duration is 0.
	 * With no player, a pending hasError is consumed and reported as true just once.
	 */
	fun ensurePrepared(): Boolean {
		if (trackFinished) prepareTrack()
		if (mediaPlayer != null) {
			if (mediaPlayer!!.duration == 0) {
				playWhenReady = false
				prepareTrack()
			}
			return mediaPlayer!!.duration > 0
		}
		if (hasError) {
			hasError = false
			return true
		}
		return false
	}

	/**
	 * Does nothing when a player already exists. A new player gets a partial wake lock so playback
	 * continues with the screen off, media attributes, this service as its listeners, and the
	 * current equalizer settings.
	 */
	fun createMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer()
			mediaPlayer!!.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
			mediaPlayer!!.setAudioAttributes(
				AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build()
			)
			mediaPlayer!!.setOnCompletionListener(this)
			mediaPlayer!!.setOnErrorListener(this)
			this.applyEqualizer()
		}
	}

	/**
	 * Keeping a single instance lets the posts in resumePlayback and the removals in pause and
	 * completion refer to the same callback.
	 */
	fun createProgressRunnable() {
		if (progressRunnable != null) {
			return
		}
		progressRunnable = ProgressUpdateRunnable(this)
	}

	/**
	 * Does nothing when a book is already in memory. Otherwise it loads the last played book on a
	 * background thread and prepares it without playing. It then shows the placeholder cover and
	 * has Glide load the book's path at 200x200 into CoverArtTarget.
	 */
	fun loadAudiobook() {
		if (currentAudiobook == null) {
			runOnBackgroundThread {
				currentAudiobook = audiobookDao?.getLastPlayed()
				playWhenReady = false
				prepareTrack()
				coverBitmap =
					BitmapFactory.decodeResource(resources, R.drawable.book_placeholder)
				Glide.with(this)
					.asBitmap()
					.load(currentAudiobook?.path)
					.error(R.drawable.book_placeholder)
					.placeholder(R.drawable.book_placeholder)
					.override(200, 200)
					.into(
						CoverArtTarget(
							this
						)
					)
			}
		}
	}

	/**
	 * Requests full gain, accepts a delayed grant, and asks to be paused rather than ducked. Duck
	 * events therefore reach onAudioFocusChange, which pauses.
	 */
	fun setupAudioFocusRequest() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val attributes =
				AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
			focusRequest =
				AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(attributes)
					.setAcceptsDelayedFocusGain(true)
					.setWillPauseWhenDucked(true)
					.setOnAudioFocusChangeListener(this)
					.build()
		}
	}

	/**
	 * Starts the player only when focus is granted right away. Before O it uses the deprecated
	 * stream-based request, with this service as the listener.
	 */
	fun requestAudioFocusAndStart() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (focusRequest == null) {
				setupAudioFocusRequest()
			}
			val result =
				audioManager?.requestAudioFocus(focusRequest!!)
			// AUDIOFOCUS_REQUEST_GRANTED and AUDIOFOCUS_GAIN share the value 1, so storing the
			// granted result in audioFocusState makes later "== AUDIOFOCUS_GAIN" checks start
			// playback directly. A delayed or failed request returns here without starting; a
			// delayed one starts when the focus arrives.
			if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) resumeAfterFocus = true
			// also stores a non-null result in audioFocusState before the comparison, so a failed
			// result is remembered as well.
			if (result == null || result.also { audioFocusState = it } != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return
			mediaPlayer?.start()
		} else {
			val result =
				audioManager?.requestAudioFocus(
					this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN
				)
			// On pre-O the result is only granted or failed, so a non-granted result returns
			// without starting.
			@Suppress("DEPRECATION") if (result == null || result.also { audioFocusState = it } != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return
			mediaPlayer?.start()
		}
	}

	/**
	 * Resolves the current chapter's source, loads it synchronously, seeks to the saved time and
	 * starts it if playWhenReady is set. It then broadcasts the position, saves progress on a
	 * background thread and refreshes the notification. Callers set actualPlayChapter,
	 * actualPlayTime and playWhenReady before calling it.
	 */
	fun prepareTrack() {
		if (currentAudiobook?.getChapters() == null) {
			updateNotification()
			return
		}
		val key = AudiobookUtils.getCurrentKey(currentAudiobook)
		// The stored file length for the current key is checked before anything is loaded; 0 or
		// less counts as a broken track below.
		val duration: Long = AudiobookUtils.getCurrentFileLength(currentAudiobook)

		var currentChapterUri = ""
		if (currentAudiobook != null) {
			// Walks the chapter map in iteration order up to the entry at actualPlayChapter and
			// takes element 1 of its array as a content URI. With actualPlayChapter 2, the third
			// entry is used; an empty string leaves the file path below as the source.
			for ((index, entry) in currentAudiobook!!.getChapters().entries.withIndex()) {
				val chapterData = entry.value as Array<*>
				if (index == currentAudiobook!!.actualPlayChapter) {
					currentChapterUri = chapterData[1] as String
					break
				}
			}
		}

		val dataSource =
			currentAudiobook?.fileURI.toString() + File.separator + key
		val dataSourceFile = dataSource.let { File(it) }
		// A path that is a directory is reported as TRACK_FILE_ERROR without setting hasError,
		// unlike the zero-length case.
		if (dataSourceFile.isDirectory) {
			broadcastStatus("TRACK_FILE_ERROR")
			return
		}
		if (duration <= 0) {
			hasError = true
			broadcastStatus("TRACK_FILE_ERROR")
			return
		}
		this.createMediaPlayer()
		// setDataSource needs an idle player, so the player is reset here unless completion or
		// onError already reset it.
		if (!trackFinished) {
			mediaPlayer?.reset()
			if (mediaPlayer == null) return
		}
		Log.d("setDataSource", dataSource)
		Log.d("actualPlayTime", currentAudiobook?.actualPlayTime!!.toInt().toString())
		try {
			if (currentChapterUri.isNotEmpty())
				mediaPlayer?.setDataSource(applicationContext, Uri.parse(currentChapterUri))
			else
				mediaPlayer?.setDataSource(dataSource)
			mediaPlayer?.prepare()
			// The seek uses the saved chapter time in milliseconds, so a resumed book continues
			// where it stopped.
			mediaPlayer?.seekTo(currentAudiobook?.actualPlayTime!!.toInt())
			val preparedDuration = mediaPlayer?.duration!!
			Log.d("duration", "$preparedDuration")
			if (playWhenReady) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						val params = (mediaPlayer?.playbackParams
							?: PlaybackParams())
							.setSpeed(currentAudiobook?.speed ?: 1.0f)
						mediaPlayer?.playbackParams = params
					} catch (_: Exception) {
					}
				}
				// A state already at gain starts at once; anything else goes through a focus
				// request that may start later or not at all.
				if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
					mediaPlayer?.start()
				} else {
					requestAudioFocusAndStart()
				}
			}
			// Both flags are cleared only after a successful prepare; on failure playWhenReady
			// keeps its value.
			playWhenReady = false
			trackFinished = false
		} catch (e: Exception) {
			e.printStackTrace()
			// On any load failure the player is stopped and reset, and hasError lets
			// ensurePrepared report one pass without a player.
			mediaPlayer?.stop()
			mediaPlayer?.reset()
			hasError = true
			broadcastStatus("TRACK_FILE_ERROR")
		}
		// The position broadcast and the database save run even after a failed load, so the stored
		// chapter always follows actualPlayChapter.
		broadcastProgress(currentAudiobook?.actualPlayTime!!.toInt())
		runOnBackgroundThread {
			audiobookDao?.updateProgress(
				currentAudiobook?.id!!,
				currentAudiobook?.actualPlayTime!!,
				currentAudiobook?.actualPlayChapter!!
			)
		}
		this.updateNotification()
	}

	/**
	 * Makes sure a track is prepared, then rewinds one second when past the first second. For
	 * example, 45300 becomes 44300, while 800 stays. It applies the stored speed, starts playback
	 * directly or through a focus request, and schedules progress updates from 200 ms on.
	 */
	fun resumePlayback() {
		this.createMediaPlayer()
		// The equalizer is reapplied before every resume, so settings saved while paused take
		// effect.
		this.applyEqualizer()
		if (this.ensurePrepared()) {
			if (mediaPlayer!!.currentPosition > 1000) {
				mediaPlayer!!.seekTo(mediaPlayer!!.currentPosition - 1000)
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					val params = (mediaPlayer?.playbackParams
						?: PlaybackParams())
						.setSpeed(currentAudiobook?.speed ?: 1.0f)
					mediaPlayer?.playbackParams = params
				} catch (_: Exception) {
				}
			}
			if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
				mediaPlayer?.start()
			} else {
				requestAudioFocusAndStart()
			}
			this.createProgressRunnable()
			mainHandler.postDelayed(progressRunnable!!, 200)
			broadcastStatus("IS_PLAYING")
		}
		this.updateNotification()
	}

	fun togglePlayPause() {
		if (mediaPlayer?.isPlaying == true) pausePlayback() else resumePlayback()
	}

	/**
	 * A positive direction moves forward and any other value moves back; 0 reloads the same
	 * chapter from the start. A move past either end, such as +1 from index 9 of 10 chapters or -1
	 * from index 0, leaves the chapter unchanged and clears playWhenReady.
	 */
	fun skipChapters(direction: Int) {
		val chapters = currentAudiobook?.getChapters()
		if (chapters == null) return
		var validPlaybackSwitch = true
		if (direction > 0) {
			if (currentAudiobook?.actualPlayChapter!! + direction >= chapters.size) {
				validPlaybackSwitch = false
			} else currentAudiobook?.actualPlayChapter = currentAudiobook?.actualPlayChapter!! + direction
		} else {
			if (currentAudiobook?.actualPlayChapter!! + direction < 0) {
				validPlaybackSwitch = false
			} else currentAudiobook?.actualPlayChapter = currentAudiobook?.actualPlayChapter!! + direction
		}
		if (validPlaybackSwitch) {
			currentAudiobook?.actualPlayTime = 0
			// Time 0 is saved before prepareTrack, so the new chapter is stored as starting at its
			// beginning.
			runOnBackgroundThread {
				audiobookDao?.updateProgress(
					currentAudiobook?.id!!,
					0L,
					currentAudiobook?.actualPlayChapter!!
				)
			}
			this.prepareTrack()
			broadcastStatus(
				"NEW_TRACK",
				currentAudiobook?.actualPlayChapter!!
			)
		} else {
			playWhenReady = false
		}
	}

	/**
	 * Pauses only a prepared player, stops progress updates and broadcasts the new state; the
	 * notification is refreshed in every case.
	 */
	fun pausePlayback() {
		this.createMediaPlayer()
		if (this.ensurePrepared()) {
			mediaPlayer?.pause()
			this.createProgressRunnable()
			mainHandler.removeCallbacks(progressRunnable!!)
			broadcastStatus("IS_PLAYING")
			this.updateNotification()
		}
		this.updateNotification()
	}

	/**
	 * Progress is sent in milliseconds under the GET_PROGRESS key and only reaches the app-wide
	 * status broadcast, not the widgets.
	 */
	fun broadcastProgress(progress: Int) {
		broadcastStatus("cz.teldario.ltaudiobookplayer.action.GET_PROGRESS", progress)
	}

	/**
	 * Always sends the app-wide BROADCAST_STATUS intent. Track, error, finish and key events also
	 * go as explicit intents to the three widget providers, along with the current playing flag.
	 * IS_PLAYING carries the flag to all four, timer and progress modes add their value only to
	 * the main intent, and unknown modes send it bare.
	 */
	fun broadcastStatus(mode: String, value: Int? = null) {
		val intent = Intent("cz.teldario.ltaudiobookplayer.action.BROADCAST_STATUS")
		val widgetIntent = Intent(this, PlayerAppWidget::class.java)
		val mediumWidgetIntent = Intent(this, PlayerAppWidgetMedium::class.java)
		val smallWidgetIntent = Intent(this, PlayerAppWidgetSmall::class.java)
		when (mode) {
			"cz.teldario.ltaudiobookplayer.action.FINISH", "NEW_TRACK", "TRACK_FILE_ERROR", "MEDIA_KEY_EVENT" -> {
				intent.putExtra(mode, value)
				widgetIntent.putExtra(mode, value)
				widgetIntent.putExtra(
					"IS_PLAYING",
					mediaPlayer?.isPlaying == true
				)
				sendBroadcast(widgetIntent)
				mediumWidgetIntent.putExtra(mode, value)
				mediumWidgetIntent.putExtra(
					"IS_PLAYING",
					mediaPlayer?.isPlaying == true
				)
				sendBroadcast(mediumWidgetIntent)
				smallWidgetIntent.putExtra(mode, value)
				smallWidgetIntent.putExtra(
					"IS_PLAYING",
					mediaPlayer?.isPlaying == true
				)
				sendBroadcast(smallWidgetIntent)
			}
			"IS_PLAYING" -> {
				intent.putExtra(
					mode,
					mediaPlayer?.isPlaying == true
				)
				widgetIntent.putExtra(
					mode,
					mediaPlayer?.isPlaying == true
				)
				sendBroadcast(widgetIntent)
				mediumWidgetIntent.putExtra(
					mode,
					mediaPlayer?.isPlaying == true
				)
				sendBroadcast(mediumWidgetIntent)
				smallWidgetIntent.putExtra(
					mode,
					mediaPlayer?.isPlaying == true
				)
				sendBroadcast(smallWidgetIntent)
			}
			"cz.teldario.ltaudiobookplayer.action.GET_SLEEP_TIMER", "cz.teldario.ltaudiobookplayer.action.GET_PROGRESS", "cz.teldario.ltaudiobookplayer.action.SLEEP_TIMER_REMAINING" -> intent.putExtra(
				mode,
				value
			)
			else -> {
			}
		}
		sendBroadcast(intent)
	}

	/**
	 * Reads the book's JSON settings. Keys "0", "1" and so on are band indices whose values are
	 * offsets from the minimum band level, and "loudnessEnhancer" is scaled by 100 into millibels
	 * of target gain. Only differing values are written. Without a book, settings or player
	 * nothing changes, and exceptions raised while creating or setting the effects are printed and
	 * ignored.
	 */
	fun applyEqualizer() {
		if (currentAudiobook == null) return
		val equalizerSettings = currentAudiobook?.equalizer ?: ""
		if (equalizerSettings.isEmpty()) return
		val parameters = JSONObject(equalizerSettings)
		if (mediaPlayer != null) {
			try {
				var value: Int
				if (PlayerService.equalizer == null) {
					PlayerService.equalizer =
						Equalizer(0, mediaPlayer!!.audioSessionId)
					PlayerService.equalizer?.enabled = true
				}

				val numberOfBands = PlayerService.equalizer?.numberOfBands ?: 0
				val levelRange = PlayerService.equalizer!!.bandLevelRange

				for (i in 0 until numberOfBands) {
					if (parameters.has(i.toShort().toString())) {
						// The stored value counts up from the lowest level. With a range starting
						// at -1500 mB, a stored 1200 becomes -300 mB.
						value = parameters.getInt(i.toShort().toString()) + levelRange[0]
						if (PlayerService.equalizer!!.getBandLevel(i.toShort()) != value.toShort()) {
							PlayerService.equalizer!!.setBandLevel(i.toShort(), value.toShort())
						}
					}
				}

				// The enhancer is created once per player session, alongside the equalizer, and
				// stays enabled until onDestroy releases it.
				if (loudnessEnhancer == null) {
					loudnessEnhancer = LoudnessEnhancer(mediaPlayer!!.audioSessionId)
					loudnessEnhancer?.setEnabled(true)
				}

				if (parameters.has("loudnessEnhancer")) {
					// For example, a stored 5 becomes a 500 mB target gain.
					value = parameters.getInt("loudnessEnhancer") * 100
					if (loudnessEnhancer!!.targetGain != value.toFloat()) {
						loudnessEnhancer!!.setTargetGain(value)
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
}
