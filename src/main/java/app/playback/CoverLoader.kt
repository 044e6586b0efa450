/*
 * Runs as a callable to make the player service's current audiobook match the book id in the
 * intent and then load its cover. The book is switched and prepared again, with playWhenReady
 * cleared, when there is no current book, its id differs, or its file URI is missing or differs
 * from the requested book's. After that, a placeholder cover is set at once, and Glide loads the
 * book's path as a 200 by 200 bitmap into CoverArtTarget.
 */
package app.playback

import android.content.Intent
import android.graphics.BitmapFactory
import app.audiobook.model.Audiobook
import com.bumptech.glide.Glide
import cz.teldario.ltaudiobookplayer.R
import cz.teldario.ltaudiobookplayer.service.PlayerService

class CoverLoader(
    private val intent: Intent,
    private val playerService: PlayerService
) : () -> Unit {
    override fun invoke() {
        // Gives -1 when the extra is absent.
        val audiobookId = intent.getLongExtra("cz.teldario.ltaudiobookplayer.action.PLAY_BOOK", -1)
        val requestedBook = PlayerService.audiobookDao?.getBookById(audiobookId) as Audiobook

        val currentAudiobook = PlayerService.currentAudiobook

        if (
            currentAudiobook == null ||
            audiobookId != currentAudiobook.id ||
            currentAudiobook.fileURI == null ||
            currentAudiobook.fileURI != requestedBook.fileURI
        ) {
            PlayerService.currentAudiobook = PlayerService.audiobookDao?.getBookById(audiobookId)

            PlayerService.playWhenReady = false

            playerService.prepareTrack()
        }

        // Set synchronously so the previous book's cover is not kept while Glide loads in the
        // background.
        PlayerService.coverBitmap = BitmapFactory.decodeResource(
            playerService.resources,
            R.drawable.book_placeholder_full
        )

        Glide.with(playerService)
            .asBitmap()
            .load(PlayerService.currentAudiobook?.path)
            .placeholder(R.drawable.book_placeholder_full) // show placeholder while loading
            .error(R.drawable.book_placeholder_full)       // show this if loading fails
            .override(200, 200)
            .into(CoverArtTarget(playerService))
    }
}
