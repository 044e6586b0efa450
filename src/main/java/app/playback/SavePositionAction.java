/*
 * Background action that writes the current audiobook's id, the media player's live position and
 * the current chapter through the audiobook DAO. It does nothing when there is no DAO. It throws a
 * NullPointerException through the Kotlin checks when the current audiobook, its id, the player or
 * the chapter is null.
 */
package app.playback;

import android.media.MediaPlayer;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.model.Audiobook;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class SavePositionAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
    public static final SavePositionAction INSTANCE = new SavePositionAction();

    public SavePositionAction() {
        super(0);
    }

    @Override
    public Unit invoke() {
        AudiobookDao audiobookDao = PlayerService.audiobookDao;
        if (audiobookDao != null) {
            Audiobook audiobook = PlayerService.currentAudiobook;
            Long id = audiobook == null ? null : audiobook.id;
            Intrinsics.checkNotNull(id);
            MediaPlayer mediaPlayer = PlayerService.mediaPlayer;
            Intrinsics.checkNotNull(mediaPlayer);
            // The position is read from the player at save time rather than from the audiobook's
            // actualPlayTime, so it can be later than the last tick's copy.
            long actualPlayTime = mediaPlayer.getCurrentPosition();
            Audiobook chapterBook = PlayerService.currentAudiobook;
            Integer actualPlayChapter = chapterBook == null ? null : chapterBook.actualPlayChapter;
            Intrinsics.checkNotNull(actualPlayChapter);
            audiobookDao.updateProgress(id, actualPlayTime, actualPlayChapter);
        }
        return Unit.INSTANCE;
    }
}
