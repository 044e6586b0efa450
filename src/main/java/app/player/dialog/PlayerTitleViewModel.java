/*
 * Holds the player screen's title as observable LiveData, starting with a fixed default.
 */
package app.player.dialog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class PlayerTitleViewModel extends ViewModel {
    public final MutableLiveData<String> title;

    public PlayerTitleViewModel() {
        MutableLiveData<String> liveData = new MutableLiveData<>();
        // setValue must run on the main thread, so this view model must be created there.
        liveData.setValue("Player");
        this.title = liveData;
    }
}
