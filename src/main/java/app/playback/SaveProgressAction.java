/*
 * Background action that writes the current audiobook's id, its stored actualPlayTime and its
 * chapter through the audiobook DAO. It reads only values kept on the audiobook and never touches
 * the media player. It does nothing when there is no DAO, and it throws a NullPointerException
 * through the Kotlin checks when the audiobook or any of the three values is null.
 */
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
            Audiobook playTimeBook = PlayerService.currentAudiobook;
            // This is the value last stored on the audiobook, such as the copy the progress tick
            // makes while playing.
            Long actualPlayTime = playTimeBook == null ? null : playTimeBook.actualPlayTime;
            Intrinsics.checkNotNull(actualPlayTime);
            Audiobook chapterBook = PlayerService.currentAudiobook;
            Integer actualPlayChapter = chapterBook == null ? null : chapterBook.actualPlayChapter;
            Intrinsics.checkNotNull(actualPlayChapter);
            audiobookDao.updateProgress(id, actualPlayTime, actualPlayChapter);
        }
        return Unit.INSTANCE;
    }
}
