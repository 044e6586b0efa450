package app.playback;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.model.Audiobook;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import i.h_2;
import i.l.b.f_2;
import i.l.b.e_2;

public final class SaveProgressAction extends f_2 implements i.l.a.a<h_2> {
    public static final SaveProgressAction INSTANCE = new SaveProgressAction();

    public SaveProgressAction() {
        super(0);
    }

    @Override
    public h_2 b() {
        AudiobookDao audiobookDao = PlayerService.audiobookDao;
        if (audiobookDao != null) {
            Audiobook audiobook = PlayerService.currentAudiobook;
            Long id = audiobook == null ? null : audiobook.id;
            e_2.c(id);
            Audiobook audiobook2 = PlayerService.currentAudiobook;
            Long position = audiobook2 == null ? null : audiobook2.position;
            e_2.c(position);
            Audiobook audiobook3 = PlayerService.currentAudiobook;
            Integer rating = audiobook3 == null ? null : audiobook3.rating;
            e_2.c(rating);
            audiobookDao.updateProgress(id, position, rating);
        }
        return h_2.a;
    }
}
