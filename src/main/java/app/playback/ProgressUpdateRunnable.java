package app.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import app.audiobook.model.Audiobook;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressUpdateRunnable implements Runnable {
    public final PlayerService service;

    public ProgressUpdateRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.checkPlayer();
        MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            MediaPlayer current = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(current);
            service.updatePlaybackPosition(current.getCurrentPosition());
            Audiobook audiobook = PlayerService.currentAudiobook;
            if (audiobook != null) {
                MediaPlayer player = PlayerService.mediaPlayer;
                Intrinsics.checkNotNull(player);
                audiobook.position = (long) player.getCurrentPosition();
            }
            // Persist the position once more than 50 ticks have passed
            if (PlayerService.updateCounter > 50) {
                MediaPlayer player = PlayerService.mediaPlayer;
                Intrinsics.checkNotNull(player);
                if (player.getCurrentPosition() > 0) {
                    MediaPlayer logged = PlayerService.mediaPlayer;
                    Intrinsics.checkNotNull(logged);
                    Log.d("updateToDB", String.valueOf((long) logged.getCurrentPosition()));
                    d.c.a.c.a.s0(SavePositionAction.INSTANCE);
                    PlayerService.updateCounter = 0;
                }
            }
        }
        service.broadcastState("IS_PLAYING", null);
        PlayerService.updateCounter++;
        Handler handler = PlayerService.progressHandler;
        Runnable runnable = PlayerService.progressRunnable;
        Intrinsics.checkNotNull(runnable);
        handler.postDelayed(runnable, 200L);
    }
}
