package app.playback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

public final class CoverArtTarget extends d.b.a.q.j.d_2<Bitmap> {
    public final PlayerService service;

    public CoverArtTarget(PlayerService service) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.service = service;
    }

    @Override
    public void c(Bitmap resource, d.b.a.q.k.b_2<? super Bitmap> transition) {
        PlayerService.coverBitmap = resource;
        service.updateNotification();
    }

    @Override
    public void g(Drawable placeholder) {
        // No-op
    }
}
