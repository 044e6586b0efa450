/*
 * Connects the Play Billing client and keeps the connection alive. The billing client reports
 * setup results and disconnects back to this object, which schedules reconnection attempts on the
 * main thread with a doubling delay. Each scheduled attempt passes this same object as the state
 * listener, so a failed setup or a later disconnect loops back into another retry.
 */
package app.billing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import cz.teldario.ltaudiobookplayer.common.Application;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * This class wraps {@link BillingClient} interaction.
 */
public final class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener  {

    public BillingClient billingClient;

    public static final Companion Companion = new Companion(null);
    public static volatile BillingDataSource instance;
    public final CoroutineScope scope;
    /**
     * Wait before the next reconnect attempt, starting at 1000 ms and doubled each time a retry is
     * scheduled.
     */
    public long retryDelayMillis;

    /**
     * Instantiate a new BillingDataSource.
     *
     * @param application the application for getting the billing client
     * @param scope the coroutine scope of this data source
     */
    public BillingDataSource(@NotNull Application application, @NotNull CoroutineScope scope, DefaultConstructorMarker constructorMarker) {
        this.scope = scope;
        this.retryDelayMillis = 1000L;
        // Registering this object with setListener routes purchase updates to onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(application).enablePendingPurchases().setListener(this).build();
    }


    /**
     * BillingClientStateListener overrides.
     */

    @Override
    public void onBillingSetupFinished(@NotNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("BillingDataSource", "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Any non-OK setup result is treated like a lost connection and retried.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            scheduleReconnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        scheduleReconnect();
    }


    /**
     * This is an exponential backoff algorithm to retry the connection with the billing service.
     * With each new attempt, the wait time will be exponentially longer than the previous, up to
     * 15 minutes.
     */
    public final void scheduleReconnect() {
        // The handler is bound to the main looper, so startConnection always runs on the main
        // thread, whichever thread triggered the retry.
        BillingDataSource.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                BillingDataSource dataSource = BillingDataSource.this;
                dataSource.billingClient.startConnection(dataSource);
            }
        }, this.retryDelayMillis);
        // Doubles the delay for the following retry up to a 900000 ms cap: 1000, 2000, 4000 and so
        // on, until the tenth doubling gives 1024000, which is clipped to 900000.
        this.retryDelayMillis = Math.min(this.retryDelayMillis * 2, 900000L);
    }

    @Override
    public void onPurchasesUpdated(@NotNull BillingResult billingResult, List<Purchase> purchases) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());


    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
        }
    }
}
