/*
 * Shows the signed-in user's account screen and carries out its actions. It fills the name, email
 * and paid or trial status from MainActivity's FirebaseAuth user and userData, and routes every
 * button click through one onClick switch on view id. Purchases come from Google Play Billing into
 * onPurchasesUpdated and then handlePurchases, which acknowledges a completed purchase or
 * schedules a recheck for a pending one. Account edits run as Firebase Auth tasks, and separate
 * listener classes receive their results on the main thread. Dialogs are shown only while the
 * fragment is resumed; any requested earlier wait in pendingDialogs until the next onResume.
 */
package cz.teldario.ltaudiobookplayer.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import app.account.listeners.AcknowledgeListener;
import app.account.listeners.BillingSetupListener;
import app.account.listeners.DialogCancelAction;
import app.account.listeners.PasswordChangeListener;
import app.account.listeners.ProfileUpdateListener;
import app.account.listeners.PurchaseHistoryListener;
import app.account.listeners.PurchasePendingUpdater;
import app.account.listeners.PurchaseResultHandler;

import app.audiobook.model.PremiumStatus;
import app.audiobook.util.FirestoreUserRepository;

import app.bookmarks.ExtendedWelcomeDialog;
import app.bookmarks.SingleButtonDialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The fragment is both the click listener for all seven buttons and the purchases listener of the
 * billing client it builds, so UI and billing callbacks both arrive in this one object.
 */
public final class AccountDetailFragment extends Fragment implements View.OnClickListener, PurchasesUpdatedListener {
  public static final int NO_FLAG;
  /**
   * These view references are set once in onViewCreated. Every later read checks for null and
   * throws UninitializedPropertyAccessException, so calling updateAccountUi or onClick before the
   * view exists fails loudly rather than silently.
   */
  public TextView mEmailTxt;
  public LinearLayout mPaidVersionLayout;
  public TextView mPaidVersionStatusTxt;
  public TextView mPaidVersionActivateBtn;
  public LinearLayout mTrialVersionLayout;
  public TextView mTrialVersionStatusTxt;
  public TextView mTrialVersionActivateBtn;
  public TextView mRedeemPromoCodeBtn;
  public EditText mNameEdit;
  public EditText mOldPasswordEdit;
  public EditText mNewPasswordEdit;
  public EditText mRepeatNewPasswordEdit;
  /**
   * The client is created lazily, on the first onResume or the first paid-activate click, and then
   * reused. It may still be null in handlePurchases, which then skips the acknowledgement.
   */
  public BillingClient billingClient;
  /**
   * Set to true in onResume before queued dialogs are shown, and to false at the end of onPause.
   * The dialog helpers read it to decide whether to show a dialog now or queue it.
   */
  public boolean isResumed;
  /**
   * Holds SingleButtonDialog and ExtendedWelcomeDialog objects created while the fragment was not
   * resumed. onResume shows them in insertion order and then empties the list, so each one is
   * shown once. Any other object type in the list is dropped without being shown.
   */
  public final List<Object> pendingDialogs = new ArrayList<>();
  /**
   * This map is cleared in onDestroyView, so it keeps no views from a destroyed layout.
   */
  public Map<Integer, View> viewsCache = new LinkedHashMap<>();

  static {
    NO_FLAG = 0;
  }

  public AccountDetailFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Throws if the inflater is null. The layout is inflated with attachToRoot false because the
    // fragment manager attaches the returned view itself.
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(getString(R.string.dark_mode_key), false);
    return inflater.inflate(R.layout.fragment_account_detail, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.viewsCache.clear();
  }

  /**
   * This static helper takes the fragment explicitly and throws NullPointerException when it is
   * null. The dialog gets a KEY_IS_TRIAL flag in its arguments and DialogCancelAction as its OK
   * listener. It is shown at once if the fragment is resumed; otherwise it is queued, and onResume
   * later shows it under the same tag.
   */
  public static final void showWelcomeDialog(AccountDetailFragment accountDetailFragment, boolean paramBoolean) {
    Objects.requireNonNull(accountDetailFragment);
    Bundle bundle = new Bundle();
    bundle.putBoolean("KEY_IS_TRIAL", paramBoolean);
    ExtendedWelcomeDialog extendedWelcomeDialog = new ExtendedWelcomeDialog();
    extendedWelcomeDialog.setArguments(bundle);
    DialogCancelAction listener = DialogCancelAction.INSTANCE;
    Intrinsics.checkNotNullParameter(listener, "listener");
    extendedWelcomeDialog.okListener = listener;
    if (accountDetailFragment.isResumed) {
      extendedWelcomeDialog.show(accountDetailFragment.getParentFragmentManager(), "ExtendedVersionWelcomeDialog");
    } else {
      accountDetailFragment.pendingDialogs.add(extendedWelcomeDialog);
    }
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    // Each widget is looked up once and cached in a field. If the layout lacks one of these ids,
    // the null check throws here, so the layout must contain all of them.
    Intrinsics.checkNotNullParameter(rootView, "view");
    View view = rootView.findViewById(R.id.emailTxt);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.emailTxt)");
    mEmailTxt = (TextView) view;
    View paidVersionLayout = rootView.findViewById(R.id.paidVersionLayout);
    Intrinsics.checkNotNullExpressionValue(paidVersionLayout, "view.findViewById(R.id.paidVersionLayout)");
    mPaidVersionLayout = (LinearLayout) paidVersionLayout;
    view = rootView.findViewById(R.id.paidVersionActivateBtn);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.paidVersionActivateBtn)");
    mPaidVersionActivateBtn = (TextView) view;
    view = rootView.findViewById(R.id.paidVersionStatusTxt);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.paidVersionStatusTxt)");
    mPaidVersionStatusTxt = (TextView) view;
    view = rootView.findViewById(R.id.trialVersionLayout);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.trialVersionLayout)");
    mTrialVersionLayout = (LinearLayout) view;
    view = rootView.findViewById(R.id.trialVersionActivateBtn);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.trialVersionActivateBtn)");
    mTrialVersionActivateBtn = (TextView) view;
    view = rootView.findViewById(R.id.redeemPromoCodeBtn);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.redeemPromoCodeBtn)");
    mRedeemPromoCodeBtn = (TextView) view;
    view = rootView.findViewById(R.id.trialVersionStatusTxt);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.trialVersionStatusTxt)");
    mTrialVersionStatusTxt = (TextView) view;
    View nameEdit = rootView.findViewById(R.id.nameEdit);
    Intrinsics.checkNotNullExpressionValue(nameEdit, "view.findViewById(R.id.nameEdit)");
    mNameEdit = (EditText) nameEdit;
    view = rootView.findViewById(R.id.oldPasswordEdit);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.oldPasswordEdit)");
    mOldPasswordEdit = (EditText) view;
    view = rootView.findViewById(R.id.newPasswordEdit);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.newPasswordEdit)");
    mNewPasswordEdit = (EditText) view;
    view = rootView.findViewById(R.id.repeatNewPasswordEdit);
    Intrinsics.checkNotNullExpressionValue(view, "view.findViewById(R.id.repeatNewPasswordEdit)");
    mRepeatNewPasswordEdit = (EditText) view;
    // The buttons are looked up again only to register this fragment as their click listener, and
    // onClick tells them apart by view id. paidVersionInfoTxt, changeNameBtn, changePasswordBtn
    // and logoutBtn are never cached in fields.
    TextView textView = (TextView) rootView.findViewById(R.id.paidVersionActivateBtn);
    textView.setOnClickListener(this);
    textView = (TextView) rootView.findViewById(R.id.trialVersionActivateBtn);
    textView.setOnClickListener(this);
    textView = (TextView) rootView.findViewById(R.id.redeemPromoCodeBtn);
    textView.setOnClickListener(this);
    textView = (TextView) rootView.findViewById(R.id.paidVersionInfoTxt);
    textView.setOnClickListener(this);
    textView = (TextView) rootView.findViewById(R.id.changeNameBtn);
    textView.setOnClickListener(this);
    textView = (TextView) rootView.findViewById(R.id.changePasswordBtn);
    textView.setOnClickListener(this);
    textView = (TextView) rootView.findViewById(R.id.logoutBtn);
    textView.setOnClickListener(this);
  }

  /**
   * Only the first purchase in the list is examined; later entries are ignored, and a null or
   * empty list does nothing. A PURCHASED item that is not yet acknowledged is acknowledged through
   * the billing client, with AcknowledgeListener receiving the result. A PENDING item schedules
   * PurchasePendingUpdater on the main thread after 500 ms. Any other state does nothing.
   */
  public final void handlePurchases(List<Purchase> paramList) {
    if (paramList == null || paramList.isEmpty())
      return;
    int purchaseState = paramList.get(0).getPurchaseState();
    if (purchaseState == Purchase.PurchaseState.PURCHASED) {
      if (!paramList.get(0).isAcknowledged()) {
        String token = paramList.get(0).getPurchaseToken();
        // The purchase token tells Play which purchase to mark as acknowledged.
        AcknowledgePurchaseParams builder = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
        Intrinsics.checkNotNullExpressionValue(builder, "newBuilder()\n           \u2026                 .build()");
        BillingClient billingClient = this.billingClient;
        // If no billing client exists yet, the acknowledgement is skipped, and the purchase stays
        // unacknowledged until a later call.
        if (billingClient != null) {
          AcknowledgeListener acknowledgeListener = new AcknowledgeListener(this);
          billingClient.acknowledgePurchase(builder, acknowledgeListener);
        }
      }
    } else if (paramList.get(0).getPurchaseState() == Purchase.PurchaseState.PENDING) {
      (new Handler(Looper.getMainLooper())).postDelayed(new PurchasePendingUpdater(this), 500L);
    }
  }

  /**
   * The title, message and OK text travel to the SingleButtonDialog in its arguments bundle, and
   * DismissDialogAction cancels the dialog when OK is pressed. The method throws if the title or
   * message is null. The OK text comes from getString, so the fragment must be attached when this
   * runs.
   */
  public final void showMessageDialog(String title, String message) {
    String positiveText = getString(R.string.ok_button);
    Intrinsics.checkNotNullExpressionValue(positiveText, "getString(R.string.ok_button)");
    Intrinsics.checkNotNullParameter(title, "title");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(positiveText, "positiveText");
    Bundle bundle = new Bundle();
    bundle.putString("KEY_TITLE", title);
    bundle.putString("KEY_MESSAGE", message);
    bundle.putString("KEY_POSITIVE_TEXT", positiveText);
    SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
    singleButtonDialog.setArguments(bundle);
    singleButtonDialog.setPositiveCallback(DismissDialogAction.INSTANCE);
    // When the fragment is not resumed, the dialog is queued rather than shown, and onResume shows
    // it later with the same tag.
    if (isResumed) {
      singleButtonDialog.show(getParentFragmentManager(), "SingleButtonAlertDialog");
    } else {
      pendingDialogs.add(singleButtonDialog);
    }
  }

  /**
   * Fills the screen from MainActivity's current Firebase user and its userData, and does nothing
   * when the host is not a MainActivity. There are six outcomes: signed out, signed in without
   * userData, paid, trial never started, trial running and trial ended. The signed-out case clears
   * the name, shows the unknown-email text and hides both plan layouts and the redeem button; the
   * no-userData case hides those same three views.
   */
  public final void updateAccountUi() {
    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity != null && fragmentActivity instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) fragmentActivity;
      // the view that is hidden once the rest of the layout has been updated
      TextView hiddenView;
      // Branches that need one more view hidden assign it to hiddenView and fall out of this
      // block, so the single setVisibility call after it hides that view. The paid and not-started
      // branches return early and hide nothing more.
      updateViews: {
        if (mainActivity.getFirebaseAuth().getCurrentUser() != null) {
          EditText editText = this.mNameEdit;
          if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mNameEdit");
            throw null;
          }
          FirebaseUser user = mainActivity.getFirebaseAuth().getCurrentUser();
          Intrinsics.checkNotNull(user);
          editText.setText(user.getDisplayName());
          TextView textView = this.mEmailTxt;
          if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEmailTxt");
            throw null;
          }
          FirebaseUser user1 = mainActivity.getFirebaseAuth().getCurrentUser();
          Intrinsics.checkNotNull(user1);
          textView.setText(user1.getEmail());
          // Both layouts and both activate buttons are first made visible (0 is View.VISIBLE)
          // because an earlier call may have hidden them. The status branches below then hide
          // whatever does not apply.
          if (mainActivity.userData != null) {
            LinearLayout linearLayout1 = mPaidVersionLayout;
            if (linearLayout1 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionLayout");
              throw null;
            }
            linearLayout1.setVisibility(0);
            LinearLayout linearLayout4 = mTrialVersionLayout;
            if (linearLayout4 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionLayout");
              throw null;
            }
            linearLayout4.setVisibility(0);
            TextView textView5 = mPaidVersionActivateBtn;
            if (textView5 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionActivateBtn");
              throw null;
            }
            textView5.setVisibility(0);
            TextView textView4 = mTrialVersionActivateBtn;
            if (textView4 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionActivateBtn");
              throw null;
            }
            textView4.setVisibility(0);
            PremiumStatus premiumStatus = mainActivity.userData;
            Intrinsics.checkNotNull(premiumStatus);
            // Paid takes priority over any trial state. The paid activate button, the whole trial
            // layout and the redeem button are hidden (8 is View.GONE), and only the paid status
            // text changes.
            if (premiumStatus.isPaid) {
              TextView paidVersionActivateBtn = mPaidVersionActivateBtn;
              if (paidVersionActivateBtn == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionActivateBtn");
                throw null;
              }
              paidVersionActivateBtn.setVisibility(8);
              LinearLayout linearLayout9 = mTrialVersionLayout;
              if (linearLayout9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionLayout");
                throw null;
              }
              linearLayout9.setVisibility(8);
              TextView redeemPromoCodeBtn = mRedeemPromoCodeBtn;
              if (redeemPromoCodeBtn == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mRedeemPromoCodeBtn");
                throw null;
              }
              redeemPromoCodeBtn.setVisibility(8);
              TextView paidVersionStatusTxt = mPaidVersionStatusTxt;
              if (paidVersionStatusTxt == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionStatusTxt");
                throw null;
              }
              paidVersionStatusTxt.setText(getString(R.string.paid_version_active));
              return;
            }
            PremiumStatus premiumStatus1 = mainActivity.userData;
            Intrinsics.checkNotNull(premiumStatus1);
            // A trial that is neither active nor ended was never started. Both activate buttons
            // stay visible, and only the two not-active texts are set.
            if (!premiumStatus1.isTrialActive) {
              PremiumStatus premiumStatus2 = mainActivity.userData;
              Intrinsics.checkNotNull(premiumStatus2);
              if (!premiumStatus2.isTrialEnded) {
                TextView paidVersionStatusTxt = this.mPaidVersionStatusTxt;
                if (paidVersionStatusTxt == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionStatusTxt");
                  throw null;
                }
                paidVersionStatusTxt.setText(getString(R.string.paid_version_not_active));
                TextView trialVersionStatusTxt = this.mTrialVersionStatusTxt;
                if (trialVersionStatusTxt == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionStatusTxt");
                  throw null;
                }
                trialVersionStatusTxt.setText(getString(R.string.trial_version_not_active));
                return;
              }
            }
            PremiumStatus premiumStatus3 = mainActivity.userData;
            Intrinsics.checkNotNull(premiumStatus3);
            // Active and not ended means the trial is running. The paid button stays visible, and
            // the trial button is hidden after the block.
            if (premiumStatus3.isTrialActive) {
              PremiumStatus premiumStatus4 = mainActivity.userData;
              Intrinsics.checkNotNull(premiumStatus4);
              if (!premiumStatus4.isTrialEnded) {
                TextView paidVersionStatusTxt = this.mPaidVersionStatusTxt;
                if (paidVersionStatusTxt == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionStatusTxt");
                  throw null;
                }
                paidVersionStatusTxt.setText(getString(R.string.paid_version_not_active));
                TextView trialVersionStatusTxt = this.mTrialVersionStatusTxt;
                if (trialVersionStatusTxt == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionStatusTxt");
                  throw null;
                }
                trialVersionStatusTxt.setText(getString(R.string.trial_version_active));
                PremiumStatus premiumStatus5 = mainActivity.userData;
                Intrinsics.checkNotNull(premiumStatus5);
                // Without an end date, the plain active text set just above is kept.
                if (premiumStatus5.getTrialEndDate() != null) {
                  TextView trialVersionStatusTxt1 = this.mTrialVersionStatusTxt;
                  if (trialVersionStatusTxt1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionStatusTxt");
                    throw null;
                  }
                  Object[] arrayOfObject = new Object[2];
                  arrayOfObject[0] = getString(R.string.trial_version_active);
                  Object[] endDateArgs = new Object[1];
                  PremiumStatus premiumStatus6 = mainActivity.userData;
                  Intrinsics.checkNotNull(premiumStatus6);
                  endDateArgs[0] = premiumStatus6.getTrialEndDate();
                  arrayOfObject[1] = getString(R.string.trial_version_ends, endDateArgs);
                  // Joins the two strings with a spaced dash. For example, an active text A and an
                  // end text B (already formatted with the date) give "A - B".
                  String str = String.format("%s - %s", arrayOfObject);
                  Intrinsics.checkNotNullExpressionValue(str, "format(format, *args)");
                  trialVersionStatusTxt1.setText(str);
                }
                TextView paidVersionActivateBtn = mPaidVersionActivateBtn;
                if (paidVersionActivateBtn == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionActivateBtn");
                  throw null;
                }
                paidVersionActivateBtn.setVisibility(0);
                hiddenView = this.mTrialVersionActivateBtn;
                if (hiddenView == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionActivateBtn");
                  throw null;
                }
                break updateViews;
              }
            }
            // Every remaining case has isTrialEnded true, whether or not isTrialActive is set, and
            // is shown as an ended trial. The paid button stays visible, and the trial button is
            // hidden after the block.
            TextView paidVersionStatusTxt = this.mPaidVersionStatusTxt;
            if (paidVersionStatusTxt == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionStatusTxt");
              throw null;
            }
            paidVersionStatusTxt.setText(getString(R.string.paid_version_not_active));
            TextView trialVersionStatusTxt = this.mTrialVersionStatusTxt;
            if (trialVersionStatusTxt == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionStatusTxt");
              throw null;
            }
            trialVersionStatusTxt.setText(getString(R.string.trial_version_ended));
            TextView paidVersionActivateBtn = mPaidVersionActivateBtn;
            if (paidVersionActivateBtn == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionActivateBtn");
              throw null;
            }
            paidVersionActivateBtn.setVisibility(0);
            hiddenView = this.mTrialVersionActivateBtn;
            if (hiddenView == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionActivateBtn");
              throw null;
            }
          } else {
            LinearLayout linearLayout3 = mPaidVersionLayout;
            if (linearLayout3 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionLayout");
              throw null;
            }
            linearLayout3.setVisibility(8);
            LinearLayout linearLayout8 = mTrialVersionLayout;
            if (linearLayout8 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionLayout");
              throw null;
            }
            linearLayout8.setVisibility(8);
            hiddenView = this.mRedeemPromoCodeBtn;
            if (hiddenView == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mRedeemPromoCodeBtn");
              throw null;
            }
          }
        } else {
          EditText editText = this.mNameEdit;
          if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mNameEdit");
            throw null;
          }
          editText.setText("");
          TextView textView = this.mEmailTxt;
          if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mEmailTxt");
            throw null;
          }
          textView.setText(getString(R.string.unknown));
          LinearLayout linearLayout3 = mPaidVersionLayout;
          if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPaidVersionLayout");
            throw null;
          }
          linearLayout3.setVisibility(8);
          LinearLayout linearLayout = mTrialVersionLayout;
          if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTrialVersionLayout");
            throw null;
          }
          linearLayout.setVisibility(8);
          hiddenView = this.mRedeemPromoCodeBtn;
          if (hiddenView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRedeemPromoCodeBtn");
            throw null;
          }
        }
      }
      // This is the single exit for every branch that did not return early, and it hides the view
      // that branch chose.
      hiddenView.setVisibility(8);
    }
  }

  /**
   * Response code 0 is BillingResponseCode.OK and 1 is USER_CANCELED. An OK result with a list
   * goes to handlePurchases, and a user cancel is silent. Every other code, and OK with a null
   * list, shows the generic billing error dialog.
   */
  @Override
  public void onPurchasesUpdated(BillingResult paramBillingResult, List<Purchase> paramList) {
    Intrinsics.checkNotNullParameter(paramBillingResult, "billingResult");
    int responseCode = paramBillingResult.getResponseCode();
    if (responseCode == 0 && paramList != null) {
      handlePurchases(paramList);
    } else if (responseCode != 1) {
      String str1 = getString(R.string.billing_response_title);
      Intrinsics.checkNotNullExpressionValue(str1, "getString(R.string.billing_response_title)");
      String str2 = getString(R.string.billing_response_error);
      Intrinsics.checkNotNullExpressionValue(str2, "getString(R.string.billing_response_error)");
      showMessageDialog(str1, str2);
    }
  }

  /**
   * MainActivity is notified first, then the fragment is marked resumed so that queued dialogs are
   * shown and new ones show directly. The screen is then refreshed. The billing client is built if
   * missing, with this fragment as its purchases listener, and a connection is started on every
   * resume, with PurchaseHistoryListener receiving the setup result.
   */
  @Override
  public void onResume() {
    super.onResume();
    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity instanceof MainActivity)
      ((MainActivity) fragmentActivity).onAccountDetailResumed();
    this.isResumed = true;
    // isResumed is set before this loop, so any dialog requested from now on is shown directly
    // instead of being added to the list being iterated.
    for (Object object : this.pendingDialogs) {
      if (object instanceof SingleButtonDialog)
        ((SingleButtonDialog) object).show(getParentFragmentManager(), "SingleButtonAlertDialog");
      if (object instanceof ExtendedWelcomeDialog)
        ((ExtendedWelcomeDialog) object).show(getParentFragmentManager(), "ExtendedVersionWelcomeDialog");
    }
    this.pendingDialogs.clear();
    updateAccountUi();
    if (this.billingClient == null) {
      Context context = requireContext();
      // enablePendingPurchases lets PENDING purchases reach onPurchasesUpdated, where
      // handlePurchases schedules a recheck for them.
      this.billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
    }
    BillingClient client = this.billingClient;
    if (client != null) {
      client.startConnection(new PurchaseHistoryListener(this));
    }
  }

  /**
   * MainActivity is notified before super.onPause, and isResumed is cleared only after it. From
   * then on, dialog requests are queued.
   */
  @Override
  public void onPause() {
    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity instanceof MainActivity)
      ((MainActivity) fragmentActivity).onAccountDetailPaused();
    super.onPause();
    this.isResumed = false;
  }

  /**
   * Dispatches on the clicked view's id. A null view gives a null id, so no branch matches and
   * nothing happens.
   */
  @Override
  public void onClick(View view) {
    Integer viewId;
    if (view == null) {
      viewId = null;
    } else {
      viewId = view.getId();
    }
    // Paid activation builds the billing client if needed and starts a connection, whose result
    // BillingSetupListener handles together with the hosting activity. Outside MainActivity the
    // client may be built, but no connection starts.
    if (viewId != null && viewId.intValue() == R.id.paidVersionActivateBtn) {
      if (this.billingClient == null) {
        Context context = requireContext();
        this.billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
      }
      FragmentActivity fragmentActivity = getActivity();
      if (fragmentActivity != null && fragmentActivity instanceof MainActivity) {
        BillingClient client = this.billingClient;
        if (client != null)
          client.startConnection(new BillingSetupListener(this, fragmentActivity));
      }
    } else if (viewId != null && viewId.intValue() == R.id.trialVersionActivateBtn) {
      // Trial activation changes the shared userData in place, setting isTrialActive and setting
      // trialStart to the current time in milliseconds, before passing it to updateExistingUser.
      // The activity therefore sees the new values right away, and PurchaseResultHandler receives
      // the write result. With no userData, the click is ignored.
      FragmentActivity fragmentActivity = getActivity();
      if (fragmentActivity != null && fragmentActivity instanceof MainActivity) {
        MainActivity mainActivity = (MainActivity) fragmentActivity;
        PremiumStatus premiumStatus = mainActivity.userData;
        if (premiumStatus != null) {
          Intrinsics.checkNotNull(premiumStatus);
          premiumStatus.isTrialActive = true;
          premiumStatus = mainActivity.userData;
          Intrinsics.checkNotNull(premiumStatus);
          premiumStatus.trialStart = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
          FirestoreUserRepository firestoreUtils = mainActivity.getFirestoreUtils();
          PremiumStatus premiumStatus1 = mainActivity.userData;
          Intrinsics.checkNotNull(premiumStatus1);
          firestoreUtils.updateExistingUser(premiumStatus1, new PurchaseResultHandler(fragmentActivity, this));
        }
      }
    } else if (viewId != null && viewId.intValue() == R.id.redeemPromoCodeBtn) {
      Activity activity = getActivity();
      if (activity != null && activity instanceof MainActivity) {
        try {
          // startActivity throws ActivityNotFoundException when no app can open the link. The
          // catch turns any exception into a redeem error dialog instead of a crash.
          Uri uri = Uri.parse("https://play.google.com/store?code");
          activity.startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (Exception exception) {
          String str1 = getString(R.string.redeem_promo_code);
          Intrinsics.checkNotNullExpressionValue(str1, "getString(R.string.redeem_promo_code)");
          String str2 = getString(R.string.redeem_promo_code_error);
          Intrinsics.checkNotNullExpressionValue(str2, "getString(R.string.redeem_promo_code_error)");
          showMessageDialog(str1, str2);
        }
      }
    } else if (viewId != null && viewId.intValue() == R.id.paidVersionInfoTxt) {
      // Opens the more-info link from resources, but only when the activity and its package
      // manager exist. A failing start shows a long toast (duration 1 is Toast.LENGTH_LONG)
      // instead of crashing.
      Uri uri = Uri.parse(getString(R.string.paid_version_more_info_url));
      Intrinsics.checkNotNullExpressionValue(uri, "parse(getString(R.string\u2026d_version_more_info_url))");
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      Activity activity = getActivity();
      if (activity != null && activity.getPackageManager() != null) {
        try {
          startActivity(intent);
        } catch (Exception exception) {
          Toast.makeText(requireContext(), R.string.required_permission_data, 1).show();
        }
      }
    } else if (viewId != null && viewId.intValue() == R.id.changeNameBtn) {
      // An empty name field shows the empty-fields dialog and sends nothing. Otherwise the current
      // user's display name is replaced with the field text, and ProfileUpdateListener receives
      // the task result on the main thread. Nothing is sent when the user is signed out or the
      // host is not MainActivity.
      EditText nameEdit = this.mNameEdit;
      if (nameEdit == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mNameEdit");
        throw null;
      }
      CharSequence text = nameEdit.getText();
      if (text == null || text.length() == 0) {
        String title = getString(R.string.account_change_name);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_name)");
        String message = getString(R.string.empty_fields);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.empty_fields)");
        showMessageDialog(title, message);
      } else {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof MainActivity) {
          MainActivity mainActivity = (MainActivity) fragmentActivity;
          if (mainActivity.getFirebaseAuth().getCurrentUser() != null) {
            EditText nameEdit1 = this.mNameEdit;
            if (nameEdit1 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mNameEdit");
              throw null;
            }
            String displayName = nameEdit1.getText().toString();
            boolean removeDisplayName = true;
            if (displayName == null) {
              displayName = null;
            } else {
              removeDisplayName = false;
            }
            FirebaseUser user = mainActivity.getFirebaseAuth().getCurrentUser();
            Intrinsics.checkNotNull(user);
            Task<Void> task = user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(displayName).build());
            ProfileUpdateListener listener = new ProfileUpdateListener(this, fragmentActivity);
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
          }
        }
      }
    } else if (viewId != null && viewId.intValue() == R.id.changePasswordBtn) {
      // Holds the label used by the null check just before the dialog is shown; each error branch
      // sets it to match the string it read.
      String messageExpression = "getString(R.string.empty_fields)";
      EditText oldPasswordEdit = this.mOldPasswordEdit;
      if (oldPasswordEdit == null) {
        Intrinsics.throwUninitializedPropertyAccessException("mOldPasswordEdit");
        throw null;
      }
      CharSequence oldPasswordText = oldPasswordEdit.getText();
      String title;
      String message;
      // The checks run in a fixed order, and the first failure wins: any of the three fields
      // empty, then the new and repeated passwords differing, then a new password shorter than 6
      // characters. For example, new and repeat both "abc12" pass the match check but fail the
      // length check, because 5 < 6.
      if (oldPasswordText != null && oldPasswordText.length() != 0) {
        EditText editText = this.mNewPasswordEdit;
        if (editText == null) {
          Intrinsics.throwUninitializedPropertyAccessException("mNewPasswordEdit");
          throw null;
        }
        CharSequence newPasswordText = editText.getText();
        if (newPasswordText != null && newPasswordText.length() != 0) {
          EditText repeatEdit = this.mRepeatNewPasswordEdit;
          if (repeatEdit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRepeatNewPasswordEdit");
            throw null;
          }
          CharSequence repeatPasswordText = repeatEdit.getText();
          if (repeatPasswordText != null && repeatPasswordText.length() != 0) {
            EditText editText1 = this.mNewPasswordEdit;
            if (editText1 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mNewPasswordEdit");
              throw null;
            }
            String newPassword = editText1.getText().toString();
            EditText editText2 = this.mRepeatNewPasswordEdit;
            if (editText2 == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mRepeatNewPasswordEdit");
              throw null;
            }
            if (!Intrinsics.areEqual(newPassword, editText2.getText().toString())) {
              title = getString(R.string.account_change_password);
              Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
              message = getString(R.string.password_check_error);
              messageExpression = "getString(R.string.password_check_error)";
            } else {
              EditText editText3 = this.mNewPasswordEdit;
              if (editText3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mNewPasswordEdit");
                throw null;
              }
              if (editText3.getText().toString().length() >= 6) {
                // Only a fully valid entry reaches this point. Outside MainActivity, or when
                // signed out, it returns without showing a dialog.
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity == null || !(fragmentActivity instanceof MainActivity)) {
                  return;
                }
                MainActivity mainActivity = (MainActivity) fragmentActivity;
                if (mainActivity.getFirebaseAuth().getCurrentUser() != null) {
                  TextView emailTxt = this.mEmailTxt;
                  if (emailTxt == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mEmailTxt");
                    throw null;
                  }
                  // The email is read back from mEmailTxt, so this relies on updateAccountUi
                  // having filled it from the signed-in user. The user is reauthenticated with
                  // that email and the old password, and PasswordChangeListener receives the
                  // result on the main thread.
                  String email = emailTxt.getText().toString();
                  EditText oldPasswordEdit1 = this.mOldPasswordEdit;
                  if (oldPasswordEdit1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mOldPasswordEdit");
                    throw null;
                  }
                  String oldPassword = oldPasswordEdit1.getText().toString();
                  AuthCredential credential = EmailAuthProvider.getCredential(email, oldPassword);
                  Intrinsics.checkNotNullExpressionValue(credential, "getCredential(mEmailTxt.\u2026wordEdit.text.toString())");
                  FirebaseUser user = mainActivity.getFirebaseAuth().getCurrentUser();
                  Intrinsics.checkNotNull(user);
                  Task<Void> task = user.reauthenticate(credential);
                  PasswordChangeListener listener = new PasswordChangeListener(fragmentActivity, this);
                  task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
                  return;
                }
                return;
              }
              title = getString(R.string.account_change_password);
              Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
              message = getString(R.string.password_length_error);
              messageExpression = "getString(R.string.password_length_error)";
            }
          } else {
            title = getString(R.string.account_change_password);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
            message = getString(R.string.empty_fields);
          }
        } else {
          title = getString(R.string.account_change_password);
          Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
          message = getString(R.string.empty_fields);
        }
      } else {
        title = getString(R.string.account_change_password);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.account_change_password)");
        message = getString(R.string.empty_fields);
      }
      Intrinsics.checkNotNullExpressionValue(message, messageExpression);
      showMessageDialog(title, message);
    } else if (viewId != null && viewId.intValue() == R.id.logoutBtn) {
      ComponentActivity activity = getActivity();
      if (activity != null && activity instanceof MainActivity) {
        ((MainActivity) activity).getFirebaseAuth().signOut();
        activity.onBackPressed();
      }
    }
  }
}
