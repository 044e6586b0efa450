package app.bookmarks;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import cz.teldario.ltaudiobookplayer.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dialog with a text field. The positive button passes the entered text and the Dialog held by getDialog()
 * to a two-argument listener. The negative button passes only the Dialog.
 */
public final class EditTextDialogFragment extends DialogFragment implements View.OnClickListener {
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public boolean multiline;
    public EditText editText;
    public RelativeLayout positiveButton;
    public RelativeLayout negativeButton;
    public TextView titleView;
    public TextView subTitleView;
    public TextView positiveTextView;
    public TextView negativeTextView;

    @Override
    public void onClick(View v) {
        Integer id;
        if (v == null) {
            id = null;
        } else {
            id = v.getId();
        }
        // Only the two buttons react; any other view, or a null view, is ignored.
        if (id == null || id.intValue() != R.id.positiveBtn) {
            if (id != null && id.intValue() == R.id.negativeBtn) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    Function1<? super Dialog, Unit> listener = this.negativeListener;
                    if (listener != null) {
                        listener.invoke(dialog);
                    }
                }
            }
        } else {
            EditText editText = this.editText;
            if (editText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mEditText");
                throw null;
            }
            CharSequence text = editText.getText();
            Intrinsics.checkNotNullExpressionValue(text, "mEditText.text");
            // An empty name is rejected with a hint instead of being passed on
            if (text.length() > 0) {
                // A non-empty entry is dropped without notice if getDialog() holds no Dialog or no listener
                // is set.
                Dialog dialog = getDialog();
                if (dialog != null) {
                    Function2<? super Dialog, ? super String, Unit> listener = this.positiveListener;
                    if (listener != null) {
                        EditText editText2 = this.editText;
                        if (editText2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mEditText");
                            throw null;
                        }
                        // The text is passed as typed, without trimming, so whitespace-only input
                        // counts as non-empty.
                        listener.invoke(dialog, editText2.getText().toString());
                    }
                }
            } else {
                // -1 is Snackbar.LENGTH_SHORT. The dialog stays open so the name can still be
                // entered.
                Snackbar snackbar = Snackbar.make(v, R.string.enter_name_hint, -1);
                snackbar.setTextColor(-1);
                snackbar.show();
            }
        }
    }
    /**
     * Listeners live only in these fields and are never stored in the Bundle.
     */
    public Function1<? super Dialog, Unit> negativeListener;
    public Function1<? super Dialog, Unit> cancelListener;
    public Function2<? super Dialog, ? super String, Unit> positiveListener;

    public final void setNegativeListener(Function1<? super Dialog, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.negativeListener = listener;
    }

    public final void setCancelListener(Function1<? super Dialog, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.cancelListener = listener;
    }

    public final void setPositiveListener(Function2<? super Dialog, ? super String, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.positiveListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        View findViewById = view.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.title)");
        this.titleView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.subTitle);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.subTitle)");
        this.subTitleView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.editText);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.editText)");
        this.editText = (EditText) findViewById3;
        View findViewById4 = view.findViewById(R.id.positiveBtnTxt);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.positiveBtnTxt)");
        this.positiveTextView = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.negativeBtnTxt);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.negativeBtnTxt)");
        this.negativeTextView = (TextView) findViewById5;
        View findViewById6 = view.findViewById(R.id.positiveBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.positiveBtn)");
        this.positiveButton = (RelativeLayout) findViewById6;
        View findViewById7 = view.findViewById(R.id.negativeBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "view.findViewById(R.id.negativeBtn)");
        this.negativeButton = (RelativeLayout) findViewById7;
        RelativeLayout relativeLayout = this.positiveButton;
        if (relativeLayout != null) {
            // Both buttons get their click listener first. Each later branch that finds a field
            // still null ends in a throw.
            relativeLayout.setOnClickListener(this);
            RelativeLayout relativeLayout2 = this.negativeButton;
            if (relativeLayout2 != null) {
                relativeLayout2.setOnClickListener(this);
                TextView textView = this.titleView;
                if (textView != null) {
                    Bundle bundle = getArguments();
                    textView.setText(bundle == null ? null : bundle.getString("KEY_TITLE"));
                    TextView textView2 = this.subTitleView;
                    if (textView2 != null) {
                        Bundle bundle2 = getArguments();
                        textView2.setText(bundle2 == null ? null : bundle2.getString("KEY_SUBTITLE"));
                        EditText editText = this.editText;
                        if (editText != null) {
                            Bundle bundle3 = getArguments();
                            // The field's initial value comes from KEY_EDIT_TEXT_VALUE. A missing
                            // key or a missing Bundle leaves it empty.
                            editText.setText(bundle3 == null ? null : bundle3.getString("KEY_EDIT_TEXT_VALUE"));
                            TextView textView3 = this.positiveTextView;
                            if (textView3 != null) {
                                Bundle bundle4 = getArguments();
                                textView3.setText(bundle4 == null ? null : bundle4.getString("KEY_POSITIVE_TEXT"));
                                TextView textView4 = this.negativeTextView;
                                if (textView4 != null) {
                                    Bundle bundle5 = getArguments();
                                    textView4.setText(bundle5 == null ? null : bundle5.getString("KEY_NEGATIVE_TEXT"));
                                    TextView textView5 = this.subTitleView;
                                    if (textView5 != null) {
                                        // The subtitle starts hidden (8 is GONE) and is shown only
                                        // when KEY_SUBTITLE supplied non-empty text, so an absent
                                        // subtitle takes no space.
                                        textView5.setVisibility(8);
                                        TextView textView6 = this.subTitleView;
                                        if (textView6 != null) {
                                            CharSequence text = textView6.getText();
                                            Intrinsics.checkNotNullExpressionValue(text, "mSubTitle.text");
                                            if (text.length() > 0) {
                                                TextView textView7 = this.subTitleView;
                                                if (textView7 != null) {
                                                    textView7.setVisibility(0);
                                                    return;
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("mSubTitle");
                                                    throw null;
                                                }
                                            } else {
                                                return;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("mSubTitle");
                                            throw null;
                                        }
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("mSubTitle");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("mNegativeBtnTxt");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtnTxt");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mEditText");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mSubTitle");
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

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // multiline must be read before inflating because it picks the layout. Without a Bundle in
        // getArguments() it keeps its current value, which is false by default.
        Bundle t = getArguments();
        if (t != null) {
            multiline = t.getBoolean("KEY_MULTILINE", false);
        }

        // Both layouts need the same view ids, because onViewCreated looks them up the same way
        // whichever one was inflated.
        View inflate =
                inflater.inflate(multiline ?
                        R.layout.multiline_edittext_alert_dialog :
                        R.layout.edittext_alert_dialog,
                                container, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(if (mMu…dialog, container, false)");
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null)  {
            Window window = dialog.getWindow();
            if(window != null) {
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
