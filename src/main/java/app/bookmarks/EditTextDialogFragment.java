/*
 * Text-entry dialog driven entirely by its argument Bundle. onCreateView reads KEY_MULTILINE to
 * choose one of two layouts. onViewCreated binds the views, registers this fragment on both
 * buttons and fills in title, subtitle, the prefilled value and the button labels, hiding the
 * subtitle when it ends up empty. onStart clears the window background. A positive press with
 * non-empty text hands the Dialog and the text to a two-argument listener, an empty field shows a
 * Snackbar hint instead, and a negative press hands only the Dialog on. Listeners must be set
 * through the setters before any press, or that press does nothing.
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
    /**
     * Written only in onCreateView before inflation and read there to choose the layout. When no
     * Bundle is present it keeps whatever value it already had.
     */
    public boolean multiline;
    /**
     * The view fields are null until onViewCreated assigns them. onClick reads editText twice and
     * throws, naming "mEditText", if it is still unset.
     */
    public EditText editText;
    public RelativeLayout positiveButton;
    public RelativeLayout negativeButton;
    public TextView titleView;
    public TextView subTitleView;
    public TextView positiveTextView;
    public TextView negativeTextView;

    /**
     * Dispatches on the clicked view's id. A null view or an id matching neither button does
     * nothing. Only the positive branch reads the text field and can show a hint.
     */
    @Override
    public void onClick(View v) {
        Integer id;
        if (v == null) {
            id = null;
        } else {
            id = v.getId();
        }
        // Example: a view with id R.id.negativeBtn fails this first test and reaches the inner
        // check, and its listener runs only if getDialog() returns a Dialog and negativeListener
        // is set.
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
            // getText() returns the field's live contents, and only the length is tested, so a
            // name of two spaces (length 2) passes and is sent on unchanged.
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
                        // The text is read again from the field here and turned into a String with
                        // toString(), so the listener gets a fixed copy of what was typed at the
                        // moment of the press.
                        EditText entryField = this.editText;
                        if (entryField == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mEditText");
                            throw null;
                        }
                        // The dialog is not closed here; the listener decides whether to cancel or
                        // dismiss it.
                        listener.invoke(dialog, entryField.getText().toString());
                    }
                }
            } else {
                // The dialog stays open so the name can still be entered.
                Snackbar snackbar = Snackbar.make(v, R.string.enter_name_hint, Snackbar.LENGTH_SHORT);
                // The hint text is drawn in white.
                snackbar.setTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }
    /**
     * All three listeners are null until their setters run. A null negative or positive listener
     * makes its button do nothing.
     */
    public Function1<? super Dialog, Unit> negativeListener;
    public Function1<? super Dialog, Unit> cancelListener;
    /**
     * Receives the Dialog first and the entered text second, and is called only when that text has
     * a length greater than zero.
     */
    public Function2<? super Dialog, ? super String, Unit> positiveListener;

    /**
     * The null check throws for a null argument, so these setters can replace a listener but
     * cannot clear it. The other two setters below follow the same rule.
     */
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

    /**
     * Every findViewById result is checked for null, so both possible layouts must contain all
     * seven ids or this method throws. A view of a different type fails at its cast.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        View foundTitle = view.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(foundTitle, "view.findViewById(R.id.title)");
        this.titleView = (TextView) foundTitle;
        View foundSubTitle = view.findViewById(R.id.subTitle);
        Intrinsics.checkNotNullExpressionValue(foundSubTitle, "view.findViewById(R.id.subTitle)");
        this.subTitleView = (TextView) foundSubTitle;
        View foundEditText = view.findViewById(R.id.editText);
        Intrinsics.checkNotNullExpressionValue(foundEditText, "view.findViewById(R.id.editText)");
        this.editText = (EditText) foundEditText;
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
        // them apart by id.
        RelativeLayout positiveBtn = this.positiveButton;
        if (positiveBtn != null) {
            positiveBtn.setOnClickListener(this);
            RelativeLayout negativeBtn = this.negativeButton;
            if (negativeBtn != null) {
                negativeBtn.setOnClickListener(this);
                TextView title = this.titleView;
                if (title != null) {
                    Bundle titleArgs = getArguments();
                    // A missing Bundle or a missing key both give null here, which leaves the view
                    // empty. The same holds for every text set below.
                    title.setText(titleArgs == null ? null : titleArgs.getString("KEY_TITLE"));
                    TextView subTitle = this.subTitleView;
                    if (subTitle != null) {
                        Bundle subTitleArgs = getArguments();
                        subTitle.setText(subTitleArgs == null ? null : subTitleArgs.getString("KEY_SUBTITLE"));
                        EditText editText = this.editText;
                        if (editText != null) {
                            Bundle valueArgs = getArguments();
                            // KEY_EDIT_TEXT_VALUE prefills the field, and a missing value leaves
                            // the field empty, so a positive press would show the hint.
                            editText.setText(valueArgs == null ? null : valueArgs.getString("KEY_EDIT_TEXT_VALUE"));
                            TextView positiveText = this.positiveTextView;
                            if (positiveText != null) {
                                Bundle positiveArgs = getArguments();
                                positiveText.setText(positiveArgs == null ? null : positiveArgs.getString("KEY_POSITIVE_TEXT"));
                                TextView negativeText = this.negativeTextView;
                                if (negativeText != null) {
                                    Bundle negativeArgs = getArguments();
                                    negativeText.setText(negativeArgs == null ? null : negativeArgs.getString("KEY_NEGATIVE_TEXT"));
                                    TextView subTitleToHide = this.subTitleView;
                                    if (subTitleToHide != null) {
                                        // The subtitle starts hidden and is shown only
                                        // when KEY_SUBTITLE supplied non-empty text, so an absent
                                        // subtitle takes no space.
                                        subTitleToHide.setVisibility(View.GONE);
                                        // The decision uses the text the TextView now holds rather
                                        // than the Bundle. Example: a missing KEY_SUBTITLE or an
                                        // empty string gives length 0, so the subtitle stays GONE;
                                        // "Rename" gives length 6 and the subtitle is shown.
                                        TextView subTitleToCheck = this.subTitleView;
                                        if (subTitleToCheck != null) {
                                            CharSequence text = subTitleToCheck.getText();
                                            Intrinsics.checkNotNullExpressionValue(text, "mSubTitle.text");
                                            if (text.length() > 0) {
                                                TextView subTitleToShow = this.subTitleView;
                                                if (subTitleToShow != null) {
                                                    subTitleToShow.setVisibility(View.VISIBLE);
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
        Bundle args = getArguments();
        if (args != null) {
            // getBoolean returns false when the key is absent, so only an explicit true selects
            // the multiline layout.
            multiline = args.getBoolean("KEY_MULTILINE", false);
        }

        // true inflates multiline_edittext_alert_dialog and false inflates edittext_alert_dialog.
        // attachToRoot is false because the framework adds the returned view to the dialog itself.
        View layout =
                inflater.inflate(multiline ?
                        R.layout.multiline_edittext_alert_dialog :
                        R.layout.edittext_alert_dialog,
                                container, false);
        Intrinsics.checkNotNullExpressionValue(layout, "inflater.inflate(if (mMu…dialog, container, false)");
        return layout;
    }

    /**
     * Runs after super.onStart, when the Dialog and its Window exist. getDialog() returns null
     * when the fragment is not being shown as a dialog, and then nothing is changed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null)  {
            Window window = dialog.getWindow();
            if(window != null) {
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
