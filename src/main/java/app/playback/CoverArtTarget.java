/*
 * Image loading target that receives a cover bitmap, stores it in the player service's static
 * cover field and asks the service to rebuild its notification.
 */
package app.playback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

public final class CoverArtTarget extends CustomTarget<Bitmap> {
    public final PlayerService service;

    public CoverArtTarget(PlayerService service) {
        // Integer.MIN_VALUE for width and height is Glide's original-size value, so the image is
        // delivered at its own dimensions.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.service = service;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        PlayerService.coverBitmap = resource;
        service.updateNotification();
    }

    /**
     * Clearing the load leaves the stored cover bitmap unchanged.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        // No-op
    }
}
