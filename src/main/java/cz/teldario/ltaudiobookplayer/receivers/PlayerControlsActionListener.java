/*
 * Forwards player-control broadcasts to PlayerService by starting it with a new intent that
 * carries the same action string. The switch accepts play, pause, previous, next, move backward
 * and move forward, each with a widget variant except pause. Any other action, or a null action,
 * is ignored. On Android 8.0 and later the service is started as a foreground service, and on
 * older versions with a plain startService.
 */
package cz.teldario.ltaudiobookplayer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cz.teldario.ltaudiobookplayer.common.Application;
import cz.teldario.ltaudiobookplayer.service.PlayerService;

public final class PlayerControlsActionListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action is copied onto the service intent, so extras on the incoming broadcast
        // do not reach the service; the application context is used instead of the receiver's
        // context argument.
        Intent serviceIntent = new Intent(Application.getContext(), PlayerService.class);
        serviceIntent.setAction(intent.getAction());
        String action = intent.getAction();
        if (action != null) {
            // An action not listed here matches no case and nothing is started.
            switch (action) {
                case "cz.teldario.ltaudiobookplayer.action.PLAY":
                case "cz.teldario.ltaudiobookplayer.action.PLAY_FROM_WIDGET":
                case "cz.teldario.ltaudiobookplayer.action.PAUSE":
                case "cz.teldario.ltaudiobookplayer.action.PREVIOUS":
                case "cz.teldario.ltaudiobookplayer.action.PREVIOUS_FROM_WIDGET":
                case "cz.teldario.ltaudiobookplayer.action.NEXT":
                case "cz.teldario.ltaudiobookplayer.action.NEXT_FROM_WIDGET":
                case "cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD":
                case "cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD_FROM_WIDGET":
                case "cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD_FROM_WIDGET":
                case "cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD":
                    // From API 26 the platform limits background service starts, so
                    // startForegroundService is used there, and the started service must then call
                    // startForeground soon or the system stops it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        Application.getContext().startForegroundService(serviceIntent);
                    else
                        Application.getContext().startService(serviceIntent);
                    break;
            }
        }
    }
}
