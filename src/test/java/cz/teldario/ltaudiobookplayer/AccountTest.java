/*
 * Robolectric tests drive MainActivity's account screens and paid-version flow through the drawer,
 * the views and the message dialogs. Results are checked against the FirebaseAuth user, the
 * "users" collection in Firestore and the BillingClient purchases. Helpers act on whichever
 * fragment the nav host currently shows, and every action is followed by idling the main looper.
 * Tests start from a cleared state, create a user with signUp, build the activity with start, then
 * click, type and assertDialog. record, addRecord and setRecord read and write the user's
 * document, matched by its userId field.
 */
package cz.teldario.ltaudiobookplayer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.billing.BillingDataSource;
import app.bookmarks.ExtendedWelcomeDialog;
import app.bookmarks.SingleButtonDialog;
import cz.teldario.ltaudiobookplayer.ui.account.AccountDetailFragment;
import cz.teldario.ltaudiobookplayer.ui.account.ForgotPasswordFragment;
import cz.teldario.ltaudiobookplayer.ui.account.LoginFragment;
import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens (issue 11) and the paid version (issue 12) through MainActivity and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Used for strings and preferences, and as the shadow that controls whether activity starts
     * resolve.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance serves the whole class, and the reset method empties it around every test.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Assigned only by start, so a test that never calls it leaves these null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    @After
    public void clearStandIns() {
        // Runs both before and after each test, so no user, record or purchase carries over
        // between tests. commit writes the preference synchronously, before any activity is built.
        auth.clearAll();
        FirebaseFirestore.getInstance().clearAll();
        BillingClient.clearAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.startup_news_key), true).commit();
    }

    // ---- issue 11 ----

    @Test
    public void registrationValidatesThenSetsNameSendsVerificationAndSignsOut() {
        // Checks run in a fixed order: empty fields first, then mismatched passwords, then a short
        // password. assertDialog closes each message before the next attempt.
        start();
        drawer(R.id.nav_account);
        click(R.id.accountNotExistsBtn);
        assertTrue(screen() instanceof RegistrationFragment);

        click(R.id.registrationBtn);
        assertDialog(R.string.empty_fields);
        type(R.id.nameEdit, "Ann");
        type(R.id.emailEdit, "ann@example.com");
        type(R.id.passwordEdit, "secret1");
        // "secret1" against "secret2" differ only in the last character, which is enough to fail
        // the match.
        type(R.id.repeatPasswordEdit, "secret2");
        click(R.id.registrationBtn);
        assertDialog(R.string.password_check_error);
        // Both fields now match but have 5 characters, so only the length rule fails; the accepted
        // "secret1" has 7.
        type(R.id.passwordEdit, "short");
        type(R.id.repeatPasswordEdit, "short");
        click(R.id.registrationBtn);
        assertDialog(R.string.password_length_error);

        type(R.id.passwordEdit, "secret1");
        type(R.id.repeatPasswordEdit, "secret1");
        click(R.id.registrationBtn);
        // Registration ends signed out and back on the login screen. Signing in afterwards
        // confirms that the name and exactly one verification email were stored on the account.
        assertNull(auth.getCurrentUser());
        assertDialog(R.string.email_verification_message);
        assertTrue(screen() instanceof LoginFragment);

        auth.signInWithEmailAndPassword("ann@example.com", "secret1");
        assertEquals("Ann", auth.getCurrentUser().getDisplayName());
        assertEquals(1, auth.getCurrentUser().verificationEmailsSent());
        assertFalse(auth.getCurrentUser().isEmailVerified());
    }

    @Test
    public void registrationDialogAskedForWhilePausedIsShownOnceOnResume() {
        start();
        drawer(R.id.nav_account);
        click(R.id.accountNotExistsBtn);
        type(R.id.nameEdit, "Abe");
        type(R.id.emailEdit, "abe@example.com");
        type(R.id.passwordEdit, "secret1");
        type(R.id.repeatPasswordEdit, "secret1");
        // Clicked without idling, so the registration result is still queued when the activity
        // pauses.
        view(R.id.registrationBtn).performClick();
        controller.pause();
        // Idling while paused runs the queued work, but the dialog must wait until the activity
        // resumes.
        idle();
        assertNull(dialog());

        controller.resume();
        // The extra pause and resume cycle must neither lose the waiting dialog nor add a second
        // one.
        controller.pause().resume();
        idle();
        assertDialog(R.string.email_verification_message);
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void signInRefusesWrongPasswordAndUnverifiedUserThenLoadsTheRecord() {
        // signUp leaves the user signed in, so signOut is needed before the login form appears.
        String uid = signUp("bob@example.com", "secret1", "Bob", false);
        auth.signOut();
        start();
        drawer(R.id.nav_account);

        click(R.id.loginBtn);
        assertDialog(R.string.empty_fields);
        type(R.id.emailEdit, "bob@example.com");
        type(R.id.passwordEdit, "wrong12");
        click(R.id.loginBtn);
        assertDialog(R.string.login_error);

        type(R.id.passwordEdit, "secret1");
        click(R.id.loginBtn);
        // A correct password for an unverified address is refused: the user ends signed out and no
        // users record is created.
        assertDialog(R.string.email_verification_message);
        assertNull(auth.getCurrentUser());
        assertNull(record(uid));

        // After verification the same click succeeds, and the record appears with paid_version
        // false and startTrial 0.
        auth.markEmailVerified("bob@example.com");
        click(R.id.loginBtn);
        assertEquals(uid, auth.getCurrentUser().getUid());
        assertFalse(screen() instanceof LoginFragment);
        assertEquals("Bob", headerText(R.id.navHeaderName));
        assertEquals("bob@example.com", headerText(R.id.navHeaderEmail));
        assertEquals(false, record(uid).get("paid_version"));
        assertEquals(0L, record(uid).get("startTrial"));
        // userData is filled from the loaded record, so its userId matches the auth uid.
        assertEquals(uid, activity.userData.userId);
    }

    @Test
    public void forgotPasswordAsksForEmailThenSendsTheResetAndReturns() {
        signUp("cyd@example.com", "secret1", "Cyd", true);
        auth.signOut();
        start();
        drawer(R.id.nav_account);
        click(R.id.accountForgetPasswordBtn);
        assertTrue(screen() instanceof ForgotPasswordFragment);

        click(R.id.resetPasswordBtn);
        assertDialog(R.string.empty_fields);
        assertTrue(screen() instanceof ForgotPasswordFragment);
        // An address with no account gets the error dialog and stays on the reset screen.
        type(R.id.emailEdit, "nobody@example.com");
        click(R.id.resetPasswordBtn);
        assertDialog(R.string.reset_password_message_error);
        assertTrue(screen() instanceof ForgotPasswordFragment);

        type(R.id.emailEdit, "cyd@example.com");
        click(R.id.resetPasswordBtn);
        // Exactly one reset email is counted, then the success dialog leads back to login.
        assertEquals(1, auth.passwordResetEmailsSent());
        assertDialog(R.string.reset_password_message);
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void accountScreenShowsStatusPerRecord() {
        String uid = signUp("dan@example.com", "secret1", "Dan", true);
        start();
        drawer(R.id.nav_account);
        assertTrue(screen() instanceof AccountDetailFragment);
        assertEquals("Dan", text(R.id.nameEdit));
        assertEquals("dan@example.com", text(R.id.emailTxt));
        assertEquals(str(R.string.paid_version_not_active), text(R.id.paidVersionStatusTxt));
        assertEquals(str(R.string.trial_version_not_active), text(R.id.trialVersionStatusTxt));
        // A new record has neither trial nor purchase, so both activation buttons are shown.
        assertTrue(visible(R.id.trialVersionActivateBtn) && visible(R.id.paidVersionActivateBtn));

        // The expected end is start plus three calendar months, formatted dd.MM.yyyy. A start on
        // the 31st of a month followed by a shorter month lands on that month's last day, because
        // Calendar clamps the day.
        long start = System.currentTimeMillis();
        setRecord(uid, "activeTrial", true, "startTrial", start);
        // Going back and reopening rebuilds the screen, so it reads the changed record.
        reopenAccount();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(start);
        end.add(Calendar.MONTH, 3);
        assertEquals(str(R.string.trial_version_active) + " - "
                + app.getString(R.string.trial_version_ends,
                new java.text.SimpleDateFormat("dd.MM.yyyy").format(end.getTime())), text(R.id.trialVersionStatusTxt));
        assertFalse(visible(R.id.trialVersionActivateBtn));

        // activeTrial is still true here, yet the ended text wins and the buy button is shown.
        setRecord(uid, "endedTrial", true);
        reopenAccount();
        assertEquals(str(R.string.trial_version_ended), text(R.id.trialVersionStatusTxt));
        assertTrue(visible(R.id.paidVersionActivateBtn));

        // Once paid, the buy button, the whole trial layout and the promo button are all hidden.
        setRecord(uid, "paid_version", true);
        reopenAccount();
        assertEquals(str(R.string.paid_version_active), text(R.id.paidVersionStatusTxt));
        assertFalse(visible(R.id.paidVersionActivateBtn) || visible(R.id.trialVersionLayout)
                || visible(R.id.redeemPromoCodeBtn));
    }

    @Test
    public void changeNameAndPasswordThenLogOut() {
        signUp("eve@example.com", "secret1", "Eve", true);
        start();
        drawer(R.id.nav_account);

        type(R.id.nameEdit, "");
        // An empty name is rejected before any change reaches the account.
        click(R.id.changeNameBtn);
        assertDialog(R.string.empty_fields);
        type(R.id.nameEdit, "Eva");
        click(R.id.changeNameBtn);
        assertEquals("Eva", auth.getCurrentUser().getDisplayName());
        assertEquals("Eva", headerText(R.id.navHeaderName));

        // The mismatch is checked before the old password. A wrong old password with mismatched
        // new ones shows the mismatch dialog, and only after the repeats agree does the wrong old
        // password give the change error.
        type(R.id.oldPasswordEdit, "wrong12");
        type(R.id.newPasswordEdit, "newpass1");
        type(R.id.repeatNewPasswordEdit, "newpass2");
        click(R.id.changePasswordBtn);
        assertDialog(R.string.password_check_error);
        type(R.id.repeatNewPasswordEdit, "newpass1");
        click(R.id.changePasswordBtn);
        assertDialog(R.string.account_change_password_error);
        type(R.id.oldPasswordEdit, "secret1");
        click(R.id.changePasswordBtn);
        assertDialog(R.string.account_change_password_successful);
        // The concatenation equals "" only if all three password fields were cleared after
        // success.
        assertEquals("", text(R.id.oldPasswordEdit) + text(R.id.newPasswordEdit) + text(R.id.repeatNewPasswordEdit));

        click(R.id.logoutBtn);
        assertNull(auth.getCurrentUser());
        assertFalse(screen() instanceof AccountDetailFragment);
        assertNull(activity.userData);
        // A fresh sign-in with the new password proves the change reached the account.
        assertTrue(auth.signInWithEmailAndPassword("eve@example.com", "newpass1").isSuccessful());
    }

    @Test
    public void trialActivationStoresTheTrialWelcomesAndUnlocksPremium() {
        String uid = signUp("fay@example.com", "secret1", "Fay", true);
        start();
        // The calendar drawer item stays hidden until the user is premium.
        assertFalse(drawerItemVisible(R.id.nav_calendar));
        drawer(R.id.nav_account);
        // Taken just before the click, so the stored startTrial must be at least this value.
        long before = System.currentTimeMillis();
        click(R.id.trialVersionActivateBtn);

        assertEquals(true, record(uid).get("activeTrial"));
        assertTrue((Long) record(uid).get("startTrial") >= before);
        ExtendedWelcomeDialog welcome = (ExtendedWelcomeDialog) screen().getParentFragmentManager()
                .findFragmentByTag("ExtendedVersionWelcomeDialog");
        assertEquals(str(R.string.trial_dialog_text1), welcome.message1.getText().toString());
        // The third welcome message is visible for a trial; the paid welcome below hides it.
        assertEquals(View.VISIBLE, welcome.message3.getVisibility());
        assertTrue(activity.userData.isPremium());
        assertTrue(drawerItemVisible(R.id.nav_calendar));
        // A separate SettingsActivity is built to show that premium also makes the sleep timer
        // preference visible there.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        assertTrue(((SettingsActivity.SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings)).sleepTimerPreference.isVisible());
    }

    @Test
    public void trialOlderThanThreeMonthsIsEndedOnLoad() {
        String uid = signUp("gus@example.com", "secret1", "Gus", true);
        Calendar started = Calendar.getInstance();
        // Three months and one day back puts the start just past the limit. Loading the record
        // ends the trial, drops premium and shows the ended dialog on the activity's own fragment
        // manager.
        started.add(Calendar.MONTH, -3);
        started.add(Calendar.DAY_OF_MONTH, -1);
        addRecord(uid, true, started.getTimeInMillis());
        start();

        assertEquals(true, record(uid).get("endedTrial"));
        assertFalse(activity.userData.isPremium());
        assertFalse(drawerItemVisible(R.id.nav_calendar));
        SingleButtonDialog ended = (SingleButtonDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("showExtendedVersionEndedDialog");
        assertEquals(str(R.string.trial_version_ended_dialog), ended.mMessage.getText().toString());
    }

    @Test
    public void trialYoungerThanThreeMonthsStaysActive() {
        String uid = signUp("hal@example.com", "secret1", "Hal", true);
        Calendar started = Calendar.getInstance();
        // Three months back and then one day forward keeps the start one day inside the limit, so
        // endedTrial stays false.
        started.add(Calendar.MONTH, -3);
        started.add(Calendar.DAY_OF_MONTH, 1);
        addRecord(uid, true, started.getTimeInMillis());
        start();

        assertEquals(false, record(uid).get("endedTrial"));
        assertTrue(activity.userData.isPremium());
        assertTrue(drawerItemVisible(R.id.nav_calendar));
    }

    // ---- issue 12 ----

    @Test
    public void buyingIsCancelledByTheUnpaidStandInAndBillingErrorsShowTheirDialog() {
        String uid = signUp("ida@example.com", "secret1", "Ida", true);
        start();
        drawer(R.id.nav_account);
        // With the default setup response and no prepared purchase, the flow ends without buying:
        // the record stays unpaid and no dialog appears.
        click(R.id.paidVersionActivateBtn);
        assertEquals(false, record(uid).get("paid_version"));
        assertNull(dialog());
        assertEquals(str(R.string.paid_version_not_active), text(R.id.paidVersionStatusTxt));

        // A failed billing setup with BILLING_UNAVAILABLE maps to its own message dialog.
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        click(R.id.paidVersionActivateBtn);
        assertDialog(R.string.billing_response_unavailable);
        assertEquals(false, record(uid).get("paid_version"));
    }

    @Test
    public void ownedPurchaseIsAcknowledgedAndMakesTheRecordPaid() {
        String uid = signUp("jan@example.com", "secret1", "Jan", true);
        // Added before start, so the purchase is found while the account screen loads.
        Purchase purchase = BillingClient.putPurchase(Purchase.PurchaseState.PURCHASED);
        start();
        drawer(R.id.nav_account);

        assertTrue(purchase.isAcknowledged());
        assertEquals(true, record(uid).get("paid_version"));
        // Completing a purchase stores paidPlatform as 1 and also marks the trial as ended.
        assertEquals(1L, record(uid).get("paidPlatform"));
        assertEquals(true, record(uid).get("endedTrial"));
        assertEquals(str(R.string.paid_version_active), text(R.id.paidVersionStatusTxt));
        ExtendedWelcomeDialog welcome = (ExtendedWelcomeDialog) screen().getParentFragmentManager()
                .findFragmentByTag("ExtendedVersionWelcomeDialog");
        assertEquals(str(R.string.paid_dialog_text1), welcome.message1.getText().toString());
        assertEquals(View.GONE, welcome.message3.getVisibility());
    }

    @Test
    public void pendingPurchaseShowsThePendingStatusOnly() {
        String uid = signUp("kim@example.com", "secret1", "Kim", true);
        Purchase purchase = BillingClient.putPurchase(Purchase.PurchaseState.PENDING);
        start();
        drawer(R.id.nav_account);
        // idleFor advances the main looper clock by one second, so delayed posted work also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(str(R.string.purchase_status_pending), text(R.id.paidVersionStatusTxt));
        assertFalse(visible(R.id.paidVersionActivateBtn) || visible(R.id.trialVersionLayout));
        // A pending purchase is neither acknowledged nor written to the record; only the status
        // text changes.
        assertFalse(purchase.isAcknowledged());
        assertEquals(false, record(uid).get("paid_version"));
    }

    @Test
    public void everyResumeOfTheAccountScreenCompletesNewPurchases() {
        String uid = signUp("lea@example.com", "secret1", "Lea", true);
        start();
        drawer(R.id.nav_account);
        // Added after the screen is shown, so only the resume below can pick it up.
        Purchase purchase = BillingClient.putPurchase(Purchase.PurchaseState.PURCHASED);
        assertEquals(false, record(uid).get("paid_version"));

        controller.pause().resume();
        idle();
        assertTrue(purchase.isAcknowledged());
        assertEquals(true, record(uid).get("paid_version"));
        assertEquals(str(R.string.paid_version_active), text(R.id.paidVersionStatusTxt));
    }

    @Test
    public void promoCodeAndMoreInfoOpenTheirPagesOrTellWhyNot() {
        signUp("max@example.com", "secret1", "Max", true);
        start();
        drawer(R.id.nav_account);
        // Earlier starts are cleared so the next getNextStartedActivity returns the promo one.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.redeemPromoCodeBtn);
        Intent redeem = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redeem.getAction());
        assertEquals("https://play.google.com/store?code", redeem.getDataString());
        click(R.id.paidVersionInfoTxt);
        assertEquals(str(R.string.paid_version_more_info_url), shadowOf(activity).getNextStartedActivity().getDataString());

        // checkActivities(true) makes a start with no matching activity throw
        // ActivityNotFoundException. Both buttons then take their fallback: a dialog for the promo
        // code and a toast for more info.
        shadowOf(app).checkActivities(true);
        click(R.id.redeemPromoCodeBtn);
        assertDialog(R.string.redeem_promo_code_error);
        click(R.id.paidVersionInfoTxt);
        assertEquals(str(R.string.required_permission_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationCreatesTheBillingDataSourceOnce() {
        BillingDataSource first = BillingDataSource.instance;
        assertNotNull(first);
        assertNotNull(first.billingClient);
        ((cz.teldario.ltaudiobookplayer.common.Application) app).new AppScope();
        assertSame(first, BillingDataSource.instance);
    }

    // ---- helpers ----

    private void start() {
        // setup takes the activity through create, start and resume, and idle then flushes the
        // work it posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String str(int id) {
        return app.getString(id);
    }

    /** A user of the Firebase stand-in, signed in. */
    private String signUp(String email, String password, String name, boolean verified) {
        // The new user is read back with getCurrentUser right away, so creation must leave them
        // signed in.
        auth.createUserWithEmailAndPassword(email, password);
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        if (verified) {
            auth.markEmailVerified(email);
        }
        return auth.getCurrentUser().getUid();
    }

    private void drawer(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private boolean drawerItemVisible(int itemId) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(itemId).isVisible();
    }

    private String headerText(int id) {
        return ((TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(id)).getText().toString();
    }

    private void reopenAccount() {
        // Going back and then reopening through the drawer forces the account screen to reload.
        activity.onBackPressed();
        idle();
        drawer(R.id.nav_account);
    }

    private Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment is the current destination, which every view lookup
        // below searches.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private View view(int id) {
        return screen().requireView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        // Idling after each click lets results and dialogs settle before the next assertion.
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean visible(int id) {
        // isShown also requires every ancestor to be visible, so a view inside a hidden layout
        // counts as not visible.
        return view(id).isShown();
    }

    private SingleButtonDialog dialog() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // Looked up by tag in the nav host's child manager; returns null when no message dialog is
        // open.
        return (SingleButtonDialog) host.getChildFragmentManager().findFragmentByTag("SingleButtonAlertDialog");
    }

    /** The message dialog on screen says this; its OK closes it (and goes back where the screen does so). */
    private void assertDialog(int messageId) {
        SingleButtonDialog dialog = dialog();
        assertNotNull("no message dialog", dialog);
        assertEquals(str(messageId), dialog.mMessage.getText().toString());
        // The positive button dismisses the dialog, so a later assertDialog cannot see a stale
        // one.
        dialog.mPositiveBtn.performClick();
        idle();
    }

    private DocumentSnapshot document(String uid) {
        Iterator<DocumentSnapshot> found = FirebaseFirestore.getInstance().collection("users")
                .whereEqualTo("userId", uid).get().getResult().iterator();
        return found.hasNext() ? found.next() : null;
    }

    private Map<String, Object> record(String uid) {
        DocumentSnapshot document = document(uid);
        return document == null ? null : document.getData();
    }

    private void addRecord(String uid, boolean trialActive, long trialStart) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("userId", uid);
        fields.put("paid_version", false);
        fields.put("paidPlatform", 0);
        fields.put("activeTrial", trialActive);
        fields.put("endedTrial", false);
        // Only startTrial varies between tests; the rest describe an unpaid user who has not ended
        // a trial.
        fields.put("startTrial", trialStart);
        fields.put("endTrial", 0L);
        FirebaseFirestore.getInstance().collection("users").add(fields);
    }

    private void setRecord(String uid, Object... fieldsAndValues) {
        Map<String, Object> fields = new HashMap<>();
        // Arguments alternate name then value; an odd count throws ArrayIndexOutOfBoundsException
        // at the last name.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            fields.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        // The record must already exist, because document returns null otherwise and getId would
        // throw.
        FirebaseFirestore.getInstance().collection("users").document(document(uid).getId()).update(fields);
    }
}
