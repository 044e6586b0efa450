/*
 * Toggles playback: it pauses when the shared media player exists and is playing, and otherwise
 * resumes, which includes the case where no player exists yet.
 */
package app.playback;

import android.media.MediaPlayer;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

public final class PlayPauseRunnable implements Runnable {
    public final PlayerService service;

    public PlayPauseRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            service.pausePlayback();
        } else {
            service.resumePlayback();
        }
    }
}
