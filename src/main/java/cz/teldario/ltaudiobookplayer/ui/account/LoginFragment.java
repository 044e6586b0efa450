/*
 * Login screen with three buttons: log in, go to registration, and go to password reset. Log in
 * requires non-empty email and password and then calls signInWithEmailAndPassword on
 * MainActivity's FirebaseAuth, with LoginCompleteListener run on the main thread. The two
 * navigation buttons move from the account destination to their screens, then collapse the search
 * view, hide the bottom sheet, close the drawers and refresh the drawer icons. Message dialogs are
 * queued while not resumed and shown in onResume. A resume with a user already signed in backs
 * straight out of the screen.
 */
package cz.teldario.ltaudiobookplayer.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import app.account.listeners.LoginCompleteListener;
import app.bookmarks.SingleButtonDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LoginFragment extends Fragment implements View.OnClickListener {

   public static final int FLAG_NONE = 0;
   /**
    * Dialogs requested while paused; drained in order and cleared by onResume.
    */
   public final List<Object> pendingDialogs = new ArrayList<>();
   /**
    * True between onResume and onPause, and decides whether showMessageDialog shows or queues.
    */
   public boolean isResumed;
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   public EditText emailEdit;
   public EditText passwordEdit;

   /**
    * Unlike the reset screen, OK here only closes the dialog, through the shared DialogCanceler,
    * and never navigates back.
    */
   public final void showMessageDialog(String title, String message) {
      String positiveText = this.getString(R.string.ok_button);
      Bundle args = new Bundle();
      args.putString("KEY_TITLE", title);
      args.putString("KEY_MESSAGE", message);
      args.putString("KEY_POSITIVE_TEXT", positiveText);
      SingleButtonDialog dialog = new SingleButtonDialog();
      dialog.setArguments(args);
      dialog.setPositiveCallback(DialogCanceler.INSTANCE);
      // Dialogs requested while the fragment is not resumed are shown in onResume
      if (this.isResumed) {
         dialog.show(this.getParentFragmentManager(), "SingleButtonAlertDialog");
      } else {
         this.pendingDialogs.add(dialog);
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.viewCache.clear();
   }

   @Override
   public void onClick(View view) {
      // A null view gives a null id, which falls through every branch below and does nothing.
      Integer viewId;
      if (view == null) {
         viewId = null;
      } else {
         viewId = view.getId();
      }

      // The outer else handles the login button; inside this branch the register button is checked
      // next, and the forgot-password button last.
      if (viewId == null || viewId != R.id.loginBtn) {
         if (viewId == null || viewId != R.id.accountNotExistsBtn) {
            if (viewId != null && viewId == R.id.accountForgetPasswordBtn) {
               FragmentActivity activity = this.getActivity();
               if (activity != null) {
                  if (activity instanceof MainActivity) {
                     MainActivity mainActivity = (MainActivity) activity;
                     // Navigation runs only when the current destination is nav_account, because
                     // the action belongs to that destination and NavController throws
                     // IllegalArgumentException for an action the current destination lacks, for
                     // example after a quick second tap.
                     NavDestination destination = Navigation.findNavController(mainActivity, R.id.nav_host_fragment).getCurrentDestination();
                     if (destination != null && destination.getId() == R.id.nav_account) {
                        Navigation.findNavController(mainActivity, R.id.nav_host_fragment).navigate(R.id.action_LoginFragment_to_ForgotPasswordFragment, null, null);
                     }

                     // These UI updates run even when navigation was skipped.
                     mainActivity.collapseSearchView();
                     mainActivity.hideBottomSheet();
                     DrawerLayout drawer = mainActivity.drawerLayout;
                     drawer.closeDrawers();
                     mainActivity.updateDrawerIcons();
                  }
               }
            }
         } else {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
               if (activity instanceof MainActivity) {
                  MainActivity mainActivity = (MainActivity) activity;
                  NavDestination destination = Navigation.findNavController(mainActivity, R.id.nav_host_fragment).getCurrentDestination();
                  if (destination != null && destination.getId() == R.id.nav_account) {
                     // Same guard as the forgot-password branch, but this one leads to
                     // registration.
                     Navigation.findNavController(mainActivity, R.id.nav_host_fragment).navigate(R.id.action_LoginFragment_to_RegistrationFragment, null, null);
                  }

                  mainActivity.collapseSearchView();
                  mainActivity.hideBottomSheet();
                  DrawerLayout drawer = mainActivity.drawerLayout;
                  drawer.closeDrawers();
                  mainActivity.updateDrawerIcons();
               }
            }
         }
      } else {
         // Login branch: both fields must be non-empty, otherwise control falls through to the
         // empty-fields dialog below.
         CharSequence emailText = this.emailEdit.getText();
         if (emailText != null && emailText.length() != 0) {
            CharSequence passwordText = this.passwordEdit.getText();
            if (passwordText != null && passwordText.length() != 0) {
               FragmentActivity activity = this.getActivity();
               // A missing or non-MainActivity host returns quietly, without showing the
               // empty-fields dialog.
               if (activity == null) {
                  return;
               }

               if (!(activity instanceof MainActivity)) {
                  return;
               }

               FirebaseAuth auth = ((MainActivity) activity).getFirebaseAuth();
               String email = this.emailEdit.getText().toString();
               String password = this.passwordEdit.getText().toString();
               Task<AuthResult> task = auth.signInWithEmailAndPassword(email, password);
               // The listener receives both the activity and this fragment, and runs on the main
               // thread so it can touch the UI.
               LoginCompleteListener listener = new LoginCompleteListener(activity, this);
               task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
               return;
            }
         }

         // Reached when either field is empty, e.g. email "a@b" with an empty password; the title
         // reuses the registration string.
         String title = this.getString(R.string.registration);
         String message = this.getString(R.string.empty_fields);
         this.showMessageDialog(title, message);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      FragmentActivity activity = this.getActivity();
      if (activity instanceof MainActivity) {
         ((MainActivity) activity).hideBottomSheet();
         // getCurrentUser is non-null while a session is signed in, which triggers the back press
         // below.
         FirebaseAuth auth = ((MainActivity) activity).getFirebaseAuth();
         // When a user is signed in, this screen backs out as soon as it resumes. The queued
         // dialogs below are still shown afterwards.
         if (auth.getCurrentUser() != null) {
            ((MainActivity) activity).onBackPressed();
         }
      }

      // Set before draining so dialogs requested during the drain are shown at once.
      this.isResumed = true;
      Iterator<Object> iterator = this.pendingDialogs.iterator();

      while (iterator.hasNext()) {
         Object pending = iterator.next();
         if (pending instanceof SingleButtonDialog) {
            ((SingleButtonDialog) pending).show(this.getParentFragmentManager(), "SingleButtonAlertDialog");
         }
      }

      // Emptied after iteration so each queued dialog is shown only once.
      this.pendingDialogs.clear();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The dark mode preference is read but not applied here
      PreferenceManager.getDefaultSharedPreferences(this.requireContext()).getBoolean(this.getString(R.string.dark_mode_key), false);
      // The view is not attached here; the fragment manager adds it to the container.
      return inflater.inflate(R.layout.fragment_login, container, false);
   }

   @Override
   public void onPause() {
      super.onPause();
      FragmentActivity activity = this.getActivity();
      if (activity instanceof MainActivity) {
         ((MainActivity) activity).showBottomSheet();
      }

      // After this, showMessageDialog queues instead of showing until the next onResume.
      this.isResumed = false;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      this.emailEdit = view.findViewById(R.id.emailEdit);
      this.passwordEdit = view.findViewById(R.id.passwordEdit);
      // One TextView variable is reused for all three buttons, and each one routes its clicks to
      // this fragment's onClick.
      TextView button = view.findViewById(R.id.loginBtn);
      button.setOnClickListener(this);
      button = view.findViewById(R.id.accountNotExistsBtn);
      button.setOnClickListener(this);
      button = view.findViewById(R.id.accountForgetPasswordBtn);
      button.setOnClickListener(this);
   }
}
