package app.bookmarks;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import java.util.LinkedHashMap;
import java.util.Map;

import cz.teldario.ltaudiobookplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SleepTimerDialog extends DialogFragment implements View.OnClickListener {
    public NumberPicker hoursPicker;
    public int initialHours;
    public int initialMinutes;
    public int initialSeconds;
    public NumberPicker minutesPicker;
    public Function1<? super Dialog, Unit> onCancel;
    public Function1<? super Dialog, Unit> onConfirm;
    public SharedPreferences preferences;
    public RelativeLayout rightButton;
    public NumberPicker secondsPicker;
    public int totalSeconds;
    public Map<Integer, View> viewCache = new LinkedHashMap();
    public RelativeLayout leftButton;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewCache.clear();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Dialog dialog;
        Function1<? super Dialog, Unit> function1;
        Integer viewId = view == null ? null : Integer.valueOf(view.getId());
        if (viewId != null && viewId.intValue() == R.id.rightBtn) {
            NumberPicker numberPicker = this.hoursPicker;
            if (numberPicker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
                throw null;
            }
            int value = numberPicker.getValue() * 3600;
            NumberPicker numberPicker2 = this.minutesPicker;
            if (numberPicker2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
                throw null;
            }
            int value2 = (numberPicker2.getValue() * 60) + value;
            NumberPicker numberPicker3 = this.secondsPicker;
            if (numberPicker3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
                throw null;
            }
            int value3 = value2 + numberPicker3.getValue();
            this.totalSeconds = value3;
            SharedPreferences sharedPreferences = this.preferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt(getString(R.string.sleep_timer_settings), value3);
            edit.apply();
            Dialog dialog2 = getDialog();
            if (dialog2 != null && (function1 = this.onConfirm) != null) {
                function1.invoke(dialog2);
            }
        } else if (viewId != null && viewId.intValue() == R.id.leftBtn && (dialog = getDialog()) != null && (function1 = this.onCancel) != null) {
            function1.invoke(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(layoutInflater.getContext());
        Intrinsics.checkNotNullExpressionValue(defaultPreferences, "getDefaultSharedPreferences(inflater.context)");
        this.preferences = defaultPreferences;
        if (defaultPreferences != null) {
            boolean darkMode = defaultPreferences.getBoolean(layoutInflater.getContext().getString(R.string.dark_mode_key), false);
            SharedPreferences sharedPreferences = this.preferences;
            if (sharedPreferences != null) {
                int savedSeconds = sharedPreferences.getInt(layoutInflater.getContext().getString(R.string.sleep_timer_settings), 0);
                this.totalSeconds = savedSeconds;
                this.initialHours = savedSeconds / 3600;
                this.initialMinutes = (savedSeconds % 3600) / 60;
                this.initialSeconds = savedSeconds % 60;
                if (darkMode) {
                    View inflate = layoutInflater.inflate(R.layout.sleep_timer_dialog_dark, viewGroup, false);
                    Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layou\u2026g_dark, container, false)");
                    return inflate;
                }
                View inflate2 = layoutInflater.inflate(R.layout.sleep_timer_dialog, viewGroup, false);
                Intrinsics.checkNotNullExpressionValue(inflate2, "inflater.inflate(R.layou\u2026dialog, container, false)");
                return inflate2;
            }
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("preferences");
        throw null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        View findViewById = view.findViewById(R.id.hoursPicker);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.hoursPicker)");
        this.hoursPicker = (NumberPicker) findViewById;
        View findViewById2 = view.findViewById(R.id.minutesPicker);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.minutesPicker)");
        this.minutesPicker = (NumberPicker) findViewById2;
        View findViewById3 = view.findViewById(R.id.secondsPicker);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.secondsPicker)");
        this.secondsPicker = (NumberPicker) findViewById3;
        View findViewById4 = view.findViewById(R.id.rightBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.rightBtn)");
        this.rightButton = (RelativeLayout) findViewById4;
        View findViewById5 = view.findViewById(R.id.leftBtn);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.leftBtn)");
        this.leftButton = (RelativeLayout) findViewById5;
        RelativeLayout relativeLayout = this.rightButton;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rightButton");
            throw null;
        }
        relativeLayout.setOnClickListener(this);
        RelativeLayout relativeLayout3 = this.leftButton;
        if (relativeLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leftButton");
            throw null;
        }
        relativeLayout3.setOnClickListener(this);
        NumberPicker numberPicker = this.hoursPicker;
        if (numberPicker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
            throw null;
        }
        numberPicker.setMaxValue(23);
        NumberPicker numberPicker2 = this.hoursPicker;
        if (numberPicker2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
            throw null;
        }
        numberPicker2.setMinValue(0);
        NumberPicker numberPicker3 = this.minutesPicker;
        if (numberPicker3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
            throw null;
        }
        numberPicker3.setMaxValue(59);
        NumberPicker numberPicker4 = this.minutesPicker;
        if (numberPicker4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
            throw null;
        }
        numberPicker4.setMinValue(0);
        NumberPicker numberPicker5 = this.secondsPicker;
        if (numberPicker5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
            throw null;
        }
        numberPicker5.setMaxValue(59);
        NumberPicker numberPicker6 = this.secondsPicker;
        if (numberPicker6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
            throw null;
        }
        numberPicker6.setMinValue(0);
        NumberPicker numberPicker7 = this.hoursPicker;
        if (numberPicker7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
            throw null;
        }
        numberPicker7.setValue(this.initialHours);
        NumberPicker numberPicker8 = this.minutesPicker;
        if (numberPicker8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
            throw null;
        }
        numberPicker8.setValue(this.initialMinutes);
        NumberPicker numberPicker9 = this.secondsPicker;
        if (numberPicker9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
            throw null;
        }
        numberPicker9.setValue(this.initialSeconds);
    }
}
