package app.playback;

import android.os.Handler;

import cz.teldario.ltaudiobookplayer.service.PlayerService;

import kotlin.jvm.internal.Intrinsics;

public final class SleepTimerRunnable implements Runnable {
    public final PlayerService service;

    public SleepTimerRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.broadcastState("com.example.player.action.SLEEP_TIMER_REMAINING", PlayerService.sleepTimerRemaining);
        if (--PlayerService.sleepTimerRemaining >= -1) {
            Handler handler = PlayerService.sleepTimerHandler;
            Runnable runnable = PlayerService.sleepTimerRunnable;
            Intrinsics.checkNotNull(runnable);
            handler.postDelayed(runnable, 1000L);
        } else {
            PlayerService.sleepTimerActive = false;
            service.broadcastState("com.example.player.action.GET_SLEEP_TIMER", 0);
            service.cancelSleepTimer();
            service.pausePlayback();
        }
    }
}
