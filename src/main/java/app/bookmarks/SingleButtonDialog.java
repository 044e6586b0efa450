/*
 * A dialog fragment shows a title, a message and a single button, with all three texts taken from
 * its arguments. newInstance packs the strings into the argument bundle under the KEY_ constants,
 * and onViewCreated reads them back into the views. A click on the button passes the dialog to
 * okCallback, which setPositiveCallback sets. Because the keys are instance fields, newInstance
 * reads them through the new fragment before it stores the arguments.
 */
package app.bookmarks;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.teldario.ltaudiobookplayer.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SingleButtonDialog extends DialogFragment implements View.OnClickListener {
   /**
    * Bundle keys. newInstance writes and onViewCreated reads under these same names, so the two
    * must change together.
    */
   private final String KEY_TITLE = "KEY_TITLE";
   private final String KEY_MESSAGE = "KEY_MESSAGE";
   private final String KEY_POSITIVE_TEXT = "KEY_POSITIVE_TEXT";
   /**
    * Emptied in onDestroyView.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   public TextView mTitle;
   public TextView mMessage;
   public TextView mPositiveBtnTxt;
   public RelativeLayout mPositiveBtn;
   /**
    * Receives the dialog when the button is clicked. It stays null until setPositiveCallback is
    * called, and until then clicks do nothing.
    */
   public Function1<? super Dialog, Unit> okCallback;

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.viewCache.clear();
   }

   /**
    * All three strings must be non-null, or Intrinsics throws. They travel through setArguments,
    * so the system restores them when it recreates the fragment.
    */
   public static final SingleButtonDialog newInstance(String title, String message, String positiveText) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(positiveText, "positiveText");
      SingleButtonDialog fragment = new SingleButtonDialog();
      Bundle args = new Bundle();
      args.putString(fragment.KEY_TITLE, title);
      args.putString(fragment.KEY_MESSAGE, message);
      args.putString(fragment.KEY_POSITIVE_TEXT, positiveText);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(R.layout.single_button_alert_dialog, container, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…dialog, container, false)");
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      View found = view.findViewById(R.id.title);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.title)");
      this.mTitle = (TextView)found;
      found = view.findViewById(R.id.subTitle);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.subTitle)");
      this.mMessage = (TextView)found;
      found = view.findViewById(R.id.okBtnTxt);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.okBtnTxt)");
      this.mPositiveBtnTxt = (TextView)found;
      found = view.findViewById(R.id.okBtn);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.okBtn)");
      this.mPositiveBtn = (RelativeLayout)found;
      RelativeLayout button = this.mPositiveBtn;
      if (button == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtn");
      }

      // The fragment is its own click listener; onClick filters by the okBtn id.
      button.setOnClickListener(this);
      TextView text = this.mTitle;
      if (text == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mTitle");
      }

      Bundle args = this.getArguments();
      text.setText(args != null ? args.getString(this.KEY_TITLE) : null);
      text = this.mMessage;
      if (text == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mMessage");
      }

      args = this.getArguments();
      text.setText(args != null ? args.getString(this.KEY_MESSAGE) : null);
      text = this.mPositiveBtnTxt;
      if (text == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtnTxt");
      }

      args = this.getArguments();
      text.setText(args != null ? args.getString(this.KEY_POSITIVE_TEXT) : null);
   }

   @Override
   public void onClick(View view) {
      Integer id = view != null ? view.getId() : null;
      if (id != null && id == R.id.okBtn) {
         Dialog dialog = this.getDialog();
         if (dialog != null) {
            Function1<? super Dialog, Unit> callback = this.okCallback;
            if (callback != null) {
               callback.invoke(dialog);
            }
         }
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      // getDialog and getWindow may each return null; either case skips the background change.
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window window = dialog.getWindow();
         if (window != null) {
            // transparent window background
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         }
      }

   }

   /**
    * Must be called before the user clicks for the button to have any effect; a later call
    * replaces the previous listener. Intrinsics rejects null.
    */
   public final void setPositiveCallback(Function1<? super Dialog, Unit> listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      this.okCallback = listener;
   }
}
