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
            MediaPlayer mediaPlayer2 = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(mediaPlayer2);
            mediaPlayer.seekTo(mediaPlayer2.getCurrentPosition() - 10000);
            MediaPlayer mediaPlayer3 = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(mediaPlayer3);
            service.broadcastProgress(mediaPlayer3.getCurrentPosition());
        }
        service.updateNotification();
    }
}
