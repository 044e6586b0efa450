package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import i.l.b.e_2;

public final class StopServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        e_2.e(context, "context");
        e_2.e(intent, "intent");
        context.stopService(new Intent(context, PlayerService.class));
    }
}
