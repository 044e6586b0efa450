/*
 * Password-reset screen. onViewCreated binds the email field and reset button, and a click either
 * shows an empty-field dialog or asks MainActivity's FirebaseAuth to send a reset email, whose
 * result ResetPasswordListener handles on the main thread. Message dialogs requested while the
 * fragment is not resumed are held in pendingDialogs and shown on the next onResume, with
 * isResumed toggled by onResume and onPause. While the screen is resumed the activity's bottom
 * sheet is hidden, and onPause shows it again.
 */
package cz.teldario.ltaudiobookplayer.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;

import app.account.listeners.ResetPasswordListener;
import app.bookmarks.SingleButtonDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

   public static final int FLAG_NONE = 0;
   /**
    * Queue of dialogs created while paused; onResume shows them in insertion order and then
    * empties it.
    */
   public final List<Object> pendingDialogs = new ArrayList<>();
   /**
    * True from onResume until onPause; showMessageDialog uses it to choose between showing and
    * queueing.
    */
   public boolean isResumed;
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   public EditText emailEdit;

   /**
    * When goBack is true, pressing OK also sends a back press to MainActivity through
    * DialogCancelAndBack, leaving this screen.
    */
   public final void showMessageDialog(String title, String message, boolean goBack) {
      String positiveText = this.getString(R.string.ok_button);
      Bundle args = new Bundle();
      args.putString("KEY_TITLE", title);
      args.putString("KEY_MESSAGE", message);
      args.putString("KEY_POSITIVE_TEXT", positiveText);
      SingleButtonDialog dialog = new SingleButtonDialog();
      dialog.setArguments(args);
      dialog.setPositiveCallback(new DialogCancelAndBack(goBack, this));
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
      // A null view leaves viewId null, which matches no button and makes the click a no-op.
      Integer viewId;
      if (view == null) {
         viewId = null;
      } else {
         viewId = view.getId();
      }

      if (viewId != null && viewId == R.id.resetPasswordBtn) {
         CharSequence emailText = this.emailEdit.getText();
         // Only an empty field is rejected; whitespace such as " " passes on to Firebase. The
         // dialog uses goBack false so the user stays to correct it.
         if (emailText == null || emailText.length() == 0) {
            String title = this.getString(R.string.registration);
            String message = this.getString(R.string.empty_fields);
            this.showMessageDialog(title, message, false);
            return;
         }

         // If the host is not MainActivity the click does nothing and no message is shown.
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            if (activity instanceof MainActivity) {
               FirebaseAuth auth = ((MainActivity) activity).getFirebaseAuth();
               String email = this.emailEdit.getText().toString();
               Task<Void> task = auth.sendPasswordResetEmail(email);
               ResetPasswordListener listener = new ResetPasswordListener(this);
               // Completion is delivered on the main thread, so the listener can update the UI or
               // show dialogs.
               task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
            }
         }
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      FragmentActivity activity = this.getActivity();
      if (activity instanceof MainActivity) {
         ((MainActivity) activity).hideBottomSheet();
      }

      // The flag is set before the queue is drained, so dialogs requested from here on are shown
      // directly instead of queued.
      this.isResumed = true;
      Iterator<Object> iterator = this.pendingDialogs.iterator();

      while (iterator.hasNext()) {
         Object pending = iterator.next();
         if (pending instanceof SingleButtonDialog) {
            ((SingleButtonDialog) pending).show(this.getParentFragmentManager(), "SingleButtonAlertDialog");
         }
      }

      // Cleared after the loop rather than removed during iteration, so the iterator never sees
      // the list change.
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
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.fragment_forget_password, container, false);
   }

   @Override
   public void onPause() {
      super.onPause();
      FragmentActivity activity = this.getActivity();
      if (activity instanceof MainActivity) {
         ((MainActivity) activity).showBottomSheet();
      }

      this.isResumed = false;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // emailEdit is set only here, so onClick relies on the view having been created.
      this.emailEdit = view.findViewById(R.id.emailEdit);
      TextView resetButton = view.findViewById(R.id.resetPasswordBtn);
      resetButton.setOnClickListener(this);
   }
}
