/*
 * Countdown step for the sleep timer, posted on the service's sleep handler once per second. Each
 * step broadcasts the remaining count, decrements it and re-posts itself while the count stays at
 * 0 or above. Once the count drops below zero, it disables the timer, broadcasts 0, cancels the
 * timer and pauses playback.
 */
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
        service.broadcastStatus("cz.teldario.ltaudiobookplayer.action.SLEEP_TIMER_REMAINING", PlayerService.sleepTimerMinutes);
        // Example: starting at 2, the steps broadcast 2, 1 and then 0; the third step drops the
        // count to -1 and ends the timer, so a start of n runs n + 1 steps.
        if (--PlayerService.sleepTimerMinutes >= 0) {
            Handler handler = PlayerService.sleepHandler;
            Runnable runnable = PlayerService.sleepRunnable;
            Intrinsics.checkNotNull(runnable);
            handler.postDelayed(runnable, 1000L);
        } else {
            PlayerService.sleepTimerEnabled = false;
            service.broadcastStatus("cz.teldario.ltaudiobookplayer.action.GET_SLEEP_TIMER", 0);
            service.cancelSleepTimer();
            service.pausePlayback();
        }
    }
}
