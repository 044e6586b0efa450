/*
 * Leaves foreground mode when no player exists or the player is not playing. Passing false to
 * stopForeground keeps the notification on screen.
 */
package app.playback;

import android.media.MediaPlayer;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

public final class StopForegroundRunnable implements Runnable {
    public final PlayerService service;

    public StopForegroundRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            service.stopForeground(false);
        }
    }
}
