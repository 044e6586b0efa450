/*
 * Keeps a static handle to the running application so other code can reach its context through
 * getContext(). During onCreate() it makes sure one shared billing data source exists, bound to
 * the global coroutine scope.
 */
package cz.teldario.ltaudiobookplayer.common;

import android.content.Context;

import app.billing.BillingDataSource;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;

public final class Application extends android.app.Application {
    public static android.app.Application instance;

    /**
     * The instance is stored in the constructor, before onCreate(), so getContext() works as soon
     * as the platform has built this object; if getContext() is called earlier, instance is null
     * and it throws NullPointerException.
     */
    public Application() {
        instance = this;
    }

    public static final Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getContext();
        new AppScope();
    }

    public final class AppScope {
        public final CoroutineScope applicationScope;

        public AppScope() {
            applicationScope = GlobalScope.INSTANCE;
            BillingDataSource.Companion companion = BillingDataSource.Companion;
            // Creates the shared billing data source only once
            if (BillingDataSource.instance == null) {
                synchronized (companion) {
                    if (BillingDataSource.instance == null) {
                        BillingDataSource.instance = new BillingDataSource(Application.this, applicationScope, null);
                    }
                }
            }
        }
    }
}
