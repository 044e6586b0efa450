package app.player.dialog;

import c.q.r;
import c.q.z;

/**
 * Holds the title shown for the player screen.
 */
public final class PlayerTitleViewModel extends z {
    public final r<String> title;

    public PlayerTitleViewModel() {
        r<String> liveData = new r<>();
        // The title starts as "Player" until something else sets it.
        liveData.i("Player");
        this.title = liveData;
    }
}
