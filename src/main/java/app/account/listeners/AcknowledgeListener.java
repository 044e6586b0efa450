/*
 * Handles the billing library's answer to a purchase acknowledgement. On success it upgrades the
 * premium status held by the hosting MainActivity and saves it through the activity's Firestore
 * repository. The fragment it was built with supplies that host activity, and is handed on with it
 * to a PurchaseCancelHandler, which receives the result of the save. Nothing happens if the
 * acknowledgement fails, the host is not a MainActivity, there is no user data, or the user is
 * already marked paid.
 */
package app.account.listeners;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;

import app.audiobook.model.PremiumStatus;
import app.audiobook.util.FirestoreUserRepository;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.Locale;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final AccountDetailFragment fragment;


    public AcknowledgeListener(AccountDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    final public void onAcknowledgePurchaseResponse(BillingResult acknowledgeResult) {
        AccountDetailFragment this$0 = fragment;
        int flagNo = AccountDetailFragment.NO_FLAG;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(acknowledgeResult, "acknowledgeResult");
        // Response code 0 is the billing library's OK code; any other code leaves the stored
        // status untouched.
        if (acknowledgeResult.getResponseCode() == 0) {
            FragmentActivity activity = this$0.getActivity();
            if (activity != null && activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity.userData != null) {
                    Intrinsics.checkNotNull(mainActivity.userData);
                    // Because of the isPaid check, a repeated acknowledgement for a user who is
                    // already paid causes no second write to Firestore.
                    if (!((PremiumStatus) mainActivity.userData).isPaid) {
                        // mark the user as paid and store the change
                        PremiumStatus userData = mainActivity.userData;
                        Intrinsics.checkNotNull(userData);
                        ((PremiumStatus) userData).isPaid = true;
                        userData = mainActivity.userData;
                        Intrinsics.checkNotNull(userData);
                        ((PremiumStatus) userData).paidPlatform = 1;
                        userData = mainActivity.userData;
                        Intrinsics.checkNotNull(userData);
                        ((PremiumStatus) userData).isTrialEnded = true;
                        userData = mainActivity.userData;
                        Intrinsics.checkNotNull(userData);
                        ((PremiumStatus) userData).trialEnd = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                        FirestoreUserRepository userRepository = mainActivity.getFirestoreUtils();
                        PremiumStatus updatedUserData = mainActivity.userData;
                        Intrinsics.checkNotNull(updatedUserData);
                        // The object sent is the one just changed in place, so the activity
                        // already holds the paid status before the write finishes.
                        userRepository.updateExistingUser(updatedUserData, new PurchaseCancelHandler(activity, this$0));
                    }
                }
            }
        }
    }
}
