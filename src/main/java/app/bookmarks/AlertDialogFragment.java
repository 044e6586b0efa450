/*
 * Two-button confirmation dialog whose texts travel in the argument Bundle built by newInstance,
 * under the same four keys that onViewCreated reads back. The framework calls onCreateView to
 * inflate custom_alert_dialog, then onViewCreated to bind the views, register this fragment as the
 * click listener of both buttons and fill in the texts, then onStart to clear the window
 * background. onClick routes a button press to the listener stored for that button, handing it the
 * current Dialog. Pressing a button does not close the dialog by itself; the listener decides
 * that, and CancelDialogAction.INSTANCE is one listener that cancels it.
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

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Confirmation dialog with a title, a message and two buttons. Each button passes the Dialog
 * from getDialog() to its own listener.
 */
public final class AlertDialogFragment extends DialogFragment implements View.OnClickListener {
    public Map<Integer, View> viewCache = new LinkedHashMap();
    /**
     * The view fields are null until onViewCreated assigns them from the inflated layout.
     */
    public RelativeLayout negativeButton;
    public TextView negativeTextView;
    public RelativeLayout positiveButton;
    public TextView positiveTextView;
    public TextView messageView;
    public TextView titleView;
    /**
     * Both listeners stay null until their setters run, and a null listener makes its button do
     * nothing. They are plain fields and are not put in the Bundle, so a fragment that the system
     * recreates from its arguments starts with neither listener set.
     */
    public Function1<? super Dialog, Unit> positiveListener;
    public Function1<? super Dialog, Unit> negativeListener;

    /**
     * Dispatches on the clicked view's id. A null view or an id matching neither button returns
     * without doing anything. A matching id needs both a current Dialog and a listener for that
     * button before anything runs.
     */
    @Override
    public void onClick(View v) {
        Integer id;
        if (v == null) {
            id = null;
        } else {
            id = v.getId();
        }
        Dialog dialog;
        Function1<? super Dialog, Unit> listener;
        // Example: a click whose id equals R.id.positiveBtn takes the else branch below. Any other
        // id falls into this block and returns unless it equals R.id.negativeBtn.
        if (id == null || id.intValue() != R.id.positiveBtn) {
            if (id == null || id.intValue() != R.id.negativeBtn) {
                return;
            }
            // Nothing runs while getDialog() holds no Dialog or no listener is set for the clicked button.
            dialog = getDialog();
            if (dialog == null) {
                return;
            }
            listener = this.negativeListener;
            if (listener == null) {
                return;
            }
        } else {
            dialog = getDialog();
            if (dialog == null) {
                return;
            }
            listener = this.positiveListener;
            if (listener == null) {
                return;
            }
        }
        // The listener receives the live Dialog, and the dialog stays on screen unless the
        // listener cancels or dismisses it.
        listener.invoke(dialog);
    }

    /**
     * The null check throws for a null argument, so a listener can be replaced through this setter
     * but not cleared. The positive setter below follows the same rule.
     */
    public final void setNegativeListener(Function1<? super Dialog, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.negativeListener = listener;
    }
    public final void setPositiveListener(Function1<? super Dialog, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.positiveListener = listener;
    }

    /**
     * All four strings are required and are checked for null before the Bundle is built, so the
     * dialog never starts out with missing arguments.
     */
    public static final AlertDialogFragment newInstance(String title, String message,
                                                  String positiveText, String negativeText) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(positiveText, "positiveText");
        Intrinsics.checkNotNullParameter(negativeText, "negativeText");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TITLE", title);
        bundle.putString("KEY_MESSAGE", message);
        bundle.putString("KEY_POSITIVE_TEXT", positiveText);
        bundle.putString("KEY_NEGATIVE_TEXT", negativeText);
        AlertDialogFragment fragment = new AlertDialogFragment();
        // Arguments are attached before the fragment is shown, and the framework keeps this Bundle
        // when it recreates the fragment, which the listener fields do not survive.
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Each findViewById result is checked for null, so a layout without one of these six ids
     * throws here. A view of a different type fails at its cast.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        View foundTitle = view.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(foundTitle, "view.findViewById(R.id.title)");
        this.titleView = (TextView) foundTitle;
        View foundMessage = view.findViewById(R.id.subTitle);
        Intrinsics.checkNotNullExpressionValue(foundMessage, "view.findViewById(R.id.subTitle)");
        this.messageView = (TextView) foundMessage;
        View foundPositiveText = view.findViewById(R.id.positiveBtnTxt);
        Intrinsics.checkNotNullExpressionValue(foundPositiveText, "view.findViewById(R.id.positiveBtnTxt)");
        this.positiveTextView = (TextView) foundPositiveText;
        View foundNegativeText = view.findViewById(R.id.negativeBtnTxt);
        Intrinsics.checkNotNullExpressionValue(foundNegativeText, "view.findViewById(R.id.negativeBtnTxt)");
        this.negativeTextView = (TextView) foundNegativeText;
        View foundPositiveBtn = view.findViewById(R.id.positiveBtn);
        Intrinsics.checkNotNullExpressionValue(foundPositiveBtn, "view.findViewById(R.id.positiveBtn)");
        this.positiveButton = (RelativeLayout) foundPositiveBtn;
        View foundNegativeBtn = view.findViewById(R.id.negativeBtn);
        Intrinsics.checkNotNullExpressionValue(foundNegativeBtn, "view.findViewById(R.id.negativeBtn)");
        this.negativeButton = (RelativeLayout) foundNegativeBtn;
        // Registering this fragment on both buttons sends every press through onClick, which tells
        // the buttons apart by id.
        RelativeLayout positiveBtn = this.positiveButton;
        String titleText = null;
        if (positiveBtn != null) {
            positiveBtn.setOnClickListener(this);
            RelativeLayout negativeBtn = this.negativeButton;
            if (negativeBtn != null) {
                negativeBtn.setOnClickListener(this);
                TextView title = this.titleView;
                if (title != null) {
                    // With no Bundle in getArguments() the title is set to null, which leaves the TextView
                    // empty. The other texts below behave the same way.
                    Bundle titleArgs = getArguments();
                    if (titleArgs == null) {
                        titleText = null;
                    } else {
                        titleText = titleArgs.getString("KEY_TITLE");
                    }
                    // A missing key also gives null from getString, so an absent string leaves its
                    // TextView empty just as a missing Bundle does.
                    title.setText(titleText);
                    TextView message = this.messageView;
                    if (message != null) {
                        Bundle messageArgs = getArguments();
                        message.setText(messageArgs == null ? null : messageArgs.getString("KEY_MESSAGE"));
                        TextView positiveText = this.positiveTextView;
                        if (positiveText != null) {
                            Bundle positiveArgs = getArguments();
                            positiveText.setText(positiveArgs == null ? null : positiveArgs.getString("KEY_POSITIVE_TEXT"));
                            TextView negativeText = this.negativeTextView;
                            if (negativeText != null) {
                                Bundle negativeArgs = getArguments();
                                negativeText.setText(negativeArgs == null ? null : negativeArgs.getString("KEY_NEGATIVE_TEXT"));
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("mNegativeBtnTxt");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtnTxt");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mMessage");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mTitle");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mNegativeBtn");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtn");
        throw null;
    }

    /**
     * The layout is inflated with attachToRoot false because the framework adds the returned view
     * to the dialog itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View layout = inflater.inflate(R.layout.custom_alert_dialog, container, false);
        Intrinsics.checkNotNullExpressionValue(layout, "inflater.inflate(R.layou…dialog, container, false)");
        return layout;
    }

    /**
     * Runs after super.onStart, when the Dialog and its Window exist. getDialog() returns null if
     * the fragment is not being shown as a dialog, and then nothing is changed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A fully transparent window, so only the inflated layout's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the cached views so they are not kept after super.onDestroyView() returns.
        this.viewCache.clear();
    }

}
