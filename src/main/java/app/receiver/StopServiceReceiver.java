/*
 * Broadcast receiver that stops the player service whenever any broadcast reaches it. It never
 * reads the intent's action or extras, so which broadcasts reach it depends only on how it is
 * registered.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import kotlin.jvm.internal.Intrinsics;

public final class StopServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        context.stopService(new Intent(context, PlayerService.class));
    }
}
