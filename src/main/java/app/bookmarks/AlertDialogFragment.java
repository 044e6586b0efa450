package app.bookmarks;

import android.app.Dialog;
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
    public RelativeLayout negativeButton;
    public TextView negativeTextView;
    public RelativeLayout positiveButton;
    public TextView positiveTextView;
    public TextView messageView;
    public TextView titleView;
    public Function1<? super Dialog, Unit> positiveListener;
    public Function1<? super Dialog, Unit> negativeListener;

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
        // Clicks from any other view, and a null view, do nothing.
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
        listener.invoke(dialog);
    }

    /**
     * Listeners live only in this instance's fields. Unlike the texts, they are never put into the
     * Bundle.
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
     * The texts are stored under KEY_* entries that onViewCreated reads back, so the key strings
     * must match on both sides.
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
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        View findViewById = view.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.title)");
        this.titleView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.subTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.subTitle)");
        this.messageView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.positiveBtnTxt);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.positiveBtnTxt)");
        this.positiveTextView = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.negativeBtnTxt);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.negativeBtnTxt)");
        this.negativeTextView = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.positiveBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.positiveBtn)");
        this.positiveButton = (RelativeLayout) findViewById5;
        View findViewById6 = view.findViewById(R.id.negativeBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.negativeBtn)");
        this.negativeButton = (RelativeLayout) findViewById6;
        // Both buttons get their click listener before any text is set. Every branch that finds a
        // field still null ends in a throw.
        RelativeLayout relativeLayout = this.positiveButton;
        String str = null;
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
            RelativeLayout relativeLayout2 = this.negativeButton;
            if (relativeLayout2 != null) {
                relativeLayout2.setOnClickListener(this);
                TextView textView = this.titleView;
                if (textView != null) {
                    // With no Bundle in getArguments() the title is set to null, which leaves the TextView
                    // empty. The other texts below behave the same way.
                    Bundle t = getArguments();
                    if (t == null) {
                        str = null;
                    } else {
                        str = t.getString("KEY_TITLE");
                    }
                    textView.setText(str);
                    TextView textView2 = this.messageView;
                    if (textView2 != null) {
                        Bundle t2 = getArguments();
                        textView2.setText(t2 == null ? null : t2.getString("KEY_MESSAGE"));
                        TextView textView3 = this.positiveTextView;
                        if (textView3 != null) {
                            Bundle t3 = getArguments();
                            textView3.setText(t3 == null ? null : t3.getString("KEY_POSITIVE_TEXT"));
                            TextView textView4 = this.negativeTextView;
                            if (textView4 != null) {
                                Bundle t4 = getArguments();
                                textView4.setText(t4 == null ? null : t4.getString("KEY_NEGATIVE_TEXT"));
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // With attachToRoot false, the view is returned rather than added to container.
        View inflate = inflater.inflate(R.layout.custom_alert_dialog, container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou…dialog, container, false)");
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Colour 0 is fully transparent, so only the inflated layout's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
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
