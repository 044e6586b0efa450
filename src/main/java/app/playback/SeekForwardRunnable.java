package app.playback;

import android.media.MediaPlayer;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import i.l.b.e_2;

public final class SeekForwardRunnable implements Runnable {
    public final PlayerService service;

    public SeekForwardRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.checkPlayer();
        if (service.isPlayerReady()) {
            MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
            e_2.c(mediaPlayer);
            MediaPlayer mediaPlayer2 = PlayerService.mediaPlayer;
            e_2.c(mediaPlayer2);
            mediaPlayer.seekTo(mediaPlayer2.getCurrentPosition() + 10000);
            MediaPlayer mediaPlayer3 = PlayerService.mediaPlayer;
            e_2.c(mediaPlayer3);
            service.updatePlaybackPosition(mediaPlayer3.getCurrentPosition());
        }
        service.updateNotification();
    }
}
