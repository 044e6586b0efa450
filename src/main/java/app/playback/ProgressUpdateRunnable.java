/*
 * Progress tick that re-posts itself on the service's main handler every 200 ms. Each tick makes
 * sure a player exists. While the player is playing, the tick broadcasts the position and copies
 * it into the current audiobook, and after more than 50 ticks it saves the position on a
 * background thread and resets the counter. Every tick also broadcasts a playing status and
 * increments the counter.
 */
package app.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import app.audiobook.model.Audiobook;
import core.async.task.util.RunOnBackgroundThreadKt;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressUpdateRunnable implements Runnable {
    public final PlayerService service;

    public ProgressUpdateRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.createMediaPlayer();
        MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            MediaPlayer current = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(current);
            service.broadcastProgress(current.getCurrentPosition());
            Audiobook audiobook = PlayerService.currentAudiobook;
            if (audiobook != null) {
                MediaPlayer player = PlayerService.mediaPlayer;
                Intrinsics.checkNotNull(player);
                audiobook.actualPlayTime = (long) player.getCurrentPosition();
            }
            // Persist the position once more than 50 ticks have passed
            if (PlayerService.updateCounter > 50) {
                MediaPlayer player = PlayerService.mediaPlayer;
                Intrinsics.checkNotNull(player);
                // At 200 ms per tick, 51 ticks are about 10.2 seconds. A position of 0 is not
                // saved and the counter is not reset, so the save is tried again on the next tick.
                if (player.getCurrentPosition() > 0) {
                    MediaPlayer logged = PlayerService.mediaPlayer;
                    Intrinsics.checkNotNull(logged);
                    Log.d("updateToDB", String.valueOf((long) logged.getCurrentPosition()));
                    RunOnBackgroundThreadKt.runOnBackgroundThread(SavePositionAction.INSTANCE);
                    PlayerService.updateCounter = 0;
                }
            }
        }
        // The status broadcast and the counter increment also run while paused. The counter can
        // therefore pass 50 while paused, and the save then fires on the first playing tick with a
        // position above 0.
        service.broadcastStatus("IS_PLAYING", null);
        PlayerService.updateCounter++;
        Handler handler = PlayerService.mainHandler;
        Runnable runnable = PlayerService.progressRunnable;
        Intrinsics.checkNotNull(runnable);
        // This posts the runnable stored in the service rather than this instance, and the loop
        // has no stop condition of its own.
        handler.postDelayed(runnable, 200L);
    }
}
