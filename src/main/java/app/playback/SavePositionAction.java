package app.playback;

import android.media.MediaPlayer;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.model.Audiobook;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import i.h_2;
import i.l.b.f_2;
import i.l.b.e_2;

public final class SavePositionAction extends f_2 implements i.l.a.a<h_2> {
    public static final SavePositionAction INSTANCE = new SavePositionAction();

    public SavePositionAction() {
        super(0);
    }

    @Override
    public h_2 b() {
        AudiobookDao audiobookDao = PlayerService.audiobookDao;
        if (audiobookDao != null) {
            Audiobook audiobook = PlayerService.currentAudiobook;
            Long id = audiobook == null ? null : audiobook.id;
            e_2.c(id);
            MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
            e_2.c(mediaPlayer);
            long position = mediaPlayer.getCurrentPosition();
            Audiobook audiobook2 = PlayerService.currentAudiobook;
            Integer rating = audiobook2 == null ? null : audiobook2.rating;
            e_2.c(rating);
            audiobookDao.updateProgress(id, position, rating);
        }
        return h_2.a;
    }
}
