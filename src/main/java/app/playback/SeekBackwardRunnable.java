/*
 * Rewinds ten seconds. It makes sure a player exists and is prepared, seeks to the current
 * position minus 10000 ms, and broadcasts the position read back after the seek. The notification
 * is refreshed in every case, even when the player was not prepared.
 */
package app.playback;

import android.media.MediaPlayer;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import kotlin.jvm.internal.Intrinsics;

public final class SeekBackwardRunnable implements Runnable {
    public final PlayerService service;

    public SeekBackwardRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.createMediaPlayer();
        if (service.ensurePrepared()) {
            MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(mediaPlayer);
            MediaPlayer beforeSeek = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(beforeSeek);
            // Near the start the target is negative: at 4000 ms it asks for -6000 ms, and this
            // code applies no lower limit.
            mediaPlayer.seekTo(beforeSeek.getCurrentPosition() - 10000);
            MediaPlayer afterSeek = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(afterSeek);
            // The broadcast uses the position read back from the player, not the requested target.
            service.broadcastProgress(afterSeek.getCurrentPosition());
        }
        service.updateNotification();
    }
}
