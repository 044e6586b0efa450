package app.playback;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.model.Audiobook;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class SaveProgressAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
    public static final SaveProgressAction INSTANCE = new SaveProgressAction();

    public SaveProgressAction() {
        super(0);
    }

    @Override
    public Unit invoke() {
        AudiobookDao audiobookDao = PlayerService.audiobookDao;
        if (audiobookDao != null) {
            Audiobook audiobook = PlayerService.currentAudiobook;
            Long id = audiobook == null ? null : audiobook.id;
            Intrinsics.checkNotNull(id);
            Audiobook positionBook = PlayerService.currentAudiobook;
            Long position = positionBook == null ? null : positionBook.actualPlayTime;
            Intrinsics.checkNotNull(position);
            Audiobook ratingBook = PlayerService.currentAudiobook;
            Integer rating = ratingBook == null ? null : ratingBook.actualPlayChapter;
            Intrinsics.checkNotNull(rating);
            audiobookDao.updateProgress(id, position, rating);
        }
        return Unit.INSTANCE;
    }
}
