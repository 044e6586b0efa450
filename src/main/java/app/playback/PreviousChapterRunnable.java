/*
 * Skips to the previous chapter. It records in the service's playWhenReady flag whether playback
 * was running, then moves one chapter back only when the service reports the player prepared.
 */
package app.playback;

import android.media.MediaPlayer;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

public final class PreviousChapterRunnable implements Runnable {
    public final PlayerService service;

    public PreviousChapterRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
        // A missing player counts as not playing.
        PlayerService.playWhenReady = mediaPlayer != null && mediaPlayer.isPlaying();
        if (service.ensurePrepared()) {
            service.skipChapters(-1);
        }
    }
}
