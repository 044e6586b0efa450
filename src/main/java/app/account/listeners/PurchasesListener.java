/*
 * Forwards the result of a purchases query to the account fragment. When the billing response code
 * is 0, the library's OK code, the full purchase list goes to handlePurchases; any other code is
 * dropped silently.
 */
package app.account.listeners;

import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PurchasesListener implements PurchasesResponseListener {
    public final AccountDetailFragment fragment;

    public PurchasesListener(AccountDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> java2KtList) {
        AccountDetailFragment this$0 = fragment;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        // A null purchase list throws here, before the response code is checked.
        Intrinsics.checkNotNullParameter(java2KtList, "purchases");

        int flag = AccountDetailFragment.NO_FLAG;
        if (result.getResponseCode() == 0) {
            this$0.handlePurchases(java2KtList);
        }
    }
}
