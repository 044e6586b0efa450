/*
 * A callback that ignores its string argument and refreshes the activity's drawer menu items
 * according to whether the stored user data is premium.
 */
package app.listeners;

import app.audiobook.model.PremiumStatus;
import cz.teldario.ltaudiobookplayer.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UpdateStateAction extends Lambda<Unit> implements Function1<String, Unit> {
    public final MainActivity activity;

    public UpdateStateAction(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Unit invoke(String str) {
        MainActivity mainActivity = activity;

        PremiumStatus userData = mainActivity.userData;
        // userData must already be set when this runs, because a null value throws here before the
        // drawer is touched.
        Intrinsics.checkNotNull(userData);
        mainActivity.updateDrawerMenuItems(userData.isPremium());

        return Unit.INSTANCE;
    }
}
