/*
 * Receives the SKU details query result for the account screen. When the query succeeds with at
 * least one SKU, it opens the purchase flow for the first SKU on the given activity, using the
 * fragment's billing client. A failed query instead shuts that client down and shows an error
 * dialog. The fragment owns the billingClient field, and this listener both reads and clears it,
 * so any later billing step must check it for null.
 */
package app.account.listeners;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BillingPurchaseListener implements SkuDetailsResponseListener {
    public final AccountDetailFragment fragment;
    public final FragmentActivity activity;

    public BillingPurchaseListener(AccountDetailFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList) {
        AccountDetailFragment this$0 = this.fragment;
        FragmentActivity f = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(f, "$it");
        Intrinsics.checkNotNullParameter(result, "result");
        int responseBillingCode = result.getResponseCode();
        if (responseBillingCode == 0) {
            // A successful query with a null or empty list does nothing: no flow starts and no
            // dialog is shown.
            if (detailsList != null && !detailsList.isEmpty()) {
                // launch flow for the first returned SKU
                SkuDetails selectedSKU = (SkuDetails) detailsList.get(0);

                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(selectedSKU).build();
                Intrinsics.checkNotNullExpressionValue(flowParams, "newBuilder()\n           \u2026                 .build()");

                // launch billing flow
                Activity it = f;
                BillingResult responseCode = null;
                // If the billing client has already been released, no flow starts and the log
                // records a null result.
                if (fragment.billingClient != null) {
                    responseCode = fragment.billingClient.launchBillingFlow(it, flowParams);
                }

                Log.d("AccountDetailFragment", Intrinsics.stringPlus("responseBillingCode ", responseCode));
            }
        } else {
            // The connection is ended before the field is cleared, so the client is never left
            // connected without a reference to it.
            if (fragment.billingClient != null) {
                BillingClient billingClient = fragment.billingClient;
                billingClient.endConnection();
            }
            fragment.billingClient = null;
            String title = fragment.getString(R.string.billing_response_title);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.billing_response_title)");
            String message = fragment.getString(R.string.billing_response_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.billing_response_error)");
            fragment.showMessageDialog(title, message);
        }
    }
}
