/*
 * Runs the account registration screen. It checks four text fields on the device, asks Firebase
 * Authentication to create an e-mail and password account, and gives the result to
 * RegistrationCompleteListener on the main thread. onViewCreated attaches both buttons to onClick,
 * which either leaves the screen or runs the checks. Failed checks go through showDialog, which
 * uses isResumed to show a dialog at once or queue it in pendingDialogs; onResume later shows and
 * empties the queue. onResume hides the MainActivity bottom sheet and onPause shows it again.
 * refreshAuthState sends a verification e-mail to the signed-in user.
 */
package cz.teldario.ltaudiobookplayer.ui.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.bookmarks.SingleButtonDialog;
import app.account.listeners.RegistrationCompleteListener;
import app.account.listeners.RegistrationVerificationListener;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment provides user registration with Firebase.
 */
public final class RegistrationFragment extends Fragment implements View.OnClickListener {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Assigned in onViewCreated and read in onClick. A click handled before the view exists would
     * find these fields null.
     */
    public EditText mNameEdit;
    public EditText mEmailEdit;
    public EditText mPasswordEdit;
    public EditText mRepeatPasswordEdit;
    /**
     * Dialogs built by showDialog while the fragment is not resumed wait here until the replay in
     * onResume.
     */
    public final List<Object> pendingDialogs = new ArrayList<>();
    /**
     * Set true in onResume and false in onPause. It decides whether showDialog shows a dialog at once or
     * queues it.
     */
    public boolean isResumed;
    /**
     * Keyed by view id. In this class the map is only cleared, in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The dark mode preference is read, but the same layout is used either way.
        preferences.getBoolean(getString(R.string.dark_mode_key), false);
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    @Override
    public void onPause() {
        FragmentActivity parentActivity = getActivity();
        // Paired with hideBottomSheet in onResume, so the sheet is hidden only while this fragment
        // is in front.
        if (parentActivity instanceof MainActivity) {
            ((MainActivity) parentActivity).showBottomSheet();
        }

        super.onPause();
        // Cleared after super.onPause, so any showDialog call from here on queues its dialog
        // instead of showing it.
        isResumed = false;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(v, "view");
        mNameEdit = v.findViewById(R.id.nameEdit);
        mEmailEdit = v.findViewById(R.id.emailEdit);
        mPasswordEdit = v.findViewById(R.id.passwordEdit);
        mRepeatPasswordEdit = v.findViewById(R.id.repeatPasswordEdit);
        TextView registrationBtn = v.findViewById(R.id.registrationBtn);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        registrationBtn.setOnClickListener(this);
        TextView accountExistsBtn = v.findViewById(R.id.accountExistsBtn);
        accountExistsBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id. A null id and the id of any other view both end at the
        // plain return below.
        Integer id = (v == null) ? null : v.getId();
        if (id == null || id != R.id.registrationBtn) {
            // Behaves like the back key, so the user leaves this screen, presumably for an
            // existing sign-in screen.
            if (id != null && id == R.id.accountExistsBtn) {
                ComponentActivity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    activity.onBackPressed();
                }
            }
            return;
        }
        // The checks run in order: empty fields, then mismatch, then length. Only the first
        // failure is reported, so one click shows at most one dialog. isEmpty is true for null or
        // zero-length text, so a field holding only spaces passes. The name must not be empty, but
        // it is never sent to Firebase.
        if (TextUtils.isEmpty(mNameEdit.getText()) || TextUtils.isEmpty(mEmailEdit.getText()) || TextUtils.isEmpty(mPasswordEdit.getText()) || TextUtils.isEmpty(mRepeatPasswordEdit.getText())) {
            final String title = getString(R.string.registration);
            final String message = getString(R.string.empty_fields);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.empty_fields)");
            showDialog(title, message);
            return;
        }
        // Compares text content. For example "secret1" against "secret2" fails here, before the
        // length is checked.
        if (!Intrinsics.areEqual(mPasswordEdit.getText().toString(), mRepeatPasswordEdit.getText().toString())) {
            final String title = getString(R.string.registration);
            final String message = getString(R.string.password_check_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.password_check_error)");
            showDialog(title, message);
            return;
        }
        // Length is counted in chars: "abc12" (5) is rejected and "abc123" (6) passes. The
        // repeated field is already known to be equal, so only one field is measured.
        if (mPasswordEdit.getText().toString().length() < 6) {
            final String title = getString(R.string.registration);
            final String message = getString(R.string.password_length_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.password_length_error)");
            showDialog(title, message);
            return;
        }
        FragmentActivity activity = getActivity();
        // FirebaseAuth is reached only through MainActivity. Under any other host the click ends
        // silently, with no dialog.
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        FirebaseAuth firebaseAuth = ((MainActivity) activity).getFirebaseAuth();
        String email = mEmailEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        // Creates the account with the entered e-mail and password.
        // The completion of the returned task goes to RegistrationCompleteListener, which gets
        // both the activity and this fragment.
        Task registrationTask = firebaseAuth.createUserWithEmailAndPassword(email, password);
        RegistrationCompleteListener onRegistrationCompleteListener = new RegistrationCompleteListener(activity, this);
        // The MAIN_THREAD executor lets the listener touch views and show dialogs safely from the
        // callback.
        registrationTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, onRegistrationCompleteListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof MainActivity) {
            ((MainActivity) parentActivity).hideBottomSheet();
        }

        isResumed = true;
        // Dialogs are replayed in the order they were queued. Entries that are not
        // SingleButtonDialog are skipped, but the clear below still removes them.
        for (Object pendingDialog : pendingDialogs) {
            if (pendingDialog instanceof SingleButtonDialog) {
                ((SingleButtonDialog) pendingDialog).show(getParentFragmentManager(), "SingleButtonAlertDialog");
            }
        }
        // Without this clear, every queued dialog would show again on each later resume.
        pendingDialogs.clear();
    }

    /**
     * Starts the verification task for the signed-in user, if there is one.
     */
    public final void refreshAuthState() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof MainActivity)) {
            return;
        }
        final FirebaseUser user = ((MainActivity) activity).getFirebaseAuth().getCurrentUser();
        // With no signed-in user the method does nothing, and no listener is called.
        if (user != null) {
            Task<Void> task = user.sendEmailVerification();
            RegistrationVerificationListener verificationCompleteListener = new RegistrationVerificationListener(activity, this);
            // As with registration, completion is handled on the main thread and given both the
            // activity and this fragment.
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, verificationCompleteListener);
        }
    }

    /**
     * This method shows dialog with the specified title and message.
     * While the fragment is not resumed, the dialog is stored in the list and shown on resume.
     *
     * @param title   Title of the dialog.
     * @param message Message of the dialog.
     */
    public final void showDialog(final String title, final String message) {
        // getString needs the fragment to be attached to a context, so showDialog cannot be called
        // once the fragment is detached.
        final String positiveText = getString(R.string.ok_button);
        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(R.string.ok_button)");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(positiveText, "positiveText");
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putString("KEY_MESSAGE", message);
        args.putString("KEY_POSITIVE_TEXT", positiveText);
        SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
        singleButtonDialog.setArguments(args);
        singleButtonDialog.setPositiveCallback(DismissDialogAction.INSTANCE);
        // A dialog requested while not resumed is not lost; it is queued for the next onResume.
        if (isResumed) {
            // Uses the same tag as the replay in onResume, whichever path shows the dialog.
            singleButtonDialog.show(getParentFragmentManager(), "SingleButtonAlertDialog");
        } else {
            pendingDialogs.add(singleButtonDialog);
        }
    }
}
