/*
 * Dialog fragment that lets the user pick a sleep timer duration as hours, minutes and seconds,
 * stored in the default shared preferences as one total in seconds. onCreateView runs first: it
 * loads the preferences, splits the saved total into three initial parts, and inflates the dark or
 * light layout according to the dark mode preference. onViewCreated then binds the pickers and
 * both buttons, sets the picker ranges and applies the initial parts. The right button turns the
 * pickers back into seconds, saves the total and calls onConfirm; the left button only calls
 * onCancel. Both callbacks receive the shown dialog.
 */
package app.bookmarks;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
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
    /**
     * Parts of the saved total, computed in onCreateView and applied to the pickers in
     * onViewCreated, so onCreateView must run first.
     */
    public int initialHours;
    public int initialMinutes;
    public int initialSeconds;
    public NumberPicker minutesPicker;
    /**
     * Set by the caller; when a callback is null its button triggers no callback, though the right
     * button still saves the value.
     */
    public Function1<? super Dialog, Unit> onCancel;
    public Function1<? super Dialog, Unit> onConfirm;
    public SharedPreferences preferences;
    public RelativeLayout rightButton;
    public NumberPicker secondsPicker;
    /**
     * Total in seconds, loaded from preferences and overwritten on each confirm.
     */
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
        Function1<? super Dialog, Unit> listener;
        // A null view gives a null id, so neither branch runs.
        Integer viewId = view == null ? null : Integer.valueOf(view.getId());
        if (viewId != null && viewId.intValue() == R.id.rightBtn) {
            NumberPicker hoursPicker = this.hoursPicker;
            if (hoursPicker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
                throw null;
            }
            int hoursInSeconds = hoursPicker.getValue() * 3600;
            NumberPicker minutesPicker = this.minutesPicker;
            if (minutesPicker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
                throw null;
            }
            int hoursAndMinutesInSeconds = (minutesPicker.getValue() * 60) + hoursInSeconds;
            NumberPicker secondsPicker = this.secondsPicker;
            if (secondsPicker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
                throw null;
            }
            // Example: 1 h, 30 min and 15 s give 3600 + 1800 + 15 = 5415 seconds.
            int total = hoursAndMinutesInSeconds + secondsPicker.getValue();
            this.totalSeconds = total;
            SharedPreferences prefs = this.preferences;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // The key is the resource string that onCreateView also reads, so the next opening
            // shows this value.
            editor.putInt(getString(R.string.sleep_timer_settings), total);
            // apply writes in the background and does not block the click handler.
            editor.apply();
            dialog = getDialog();
            // Nothing here dismisses the dialog; closing it is left to the onConfirm callback.
            if (dialog != null && (listener = this.onConfirm) != null) {
                listener.invoke(dialog);
            }
        } else if (viewId != null && viewId.intValue() == R.id.leftBtn && (dialog = getDialog()) != null && (listener = this.onCancel) != null) {
            listener.invoke(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Replaces the dialog window's default background with a transparent one, so only
                // what the inflated layout draws is visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        Intrinsics.checkNotNullExpressionValue(defaultPreferences, "getDefaultSharedPreferences(inflater.context)");
        // Kept in a field for onClick, which writes the confirmed total back to the same
        // preferences.
        this.preferences = defaultPreferences;
        if (defaultPreferences != null) {
            // Dark mode defaults to false, so the light layout is used when the key has never been
            // saved.
            boolean darkMode = defaultPreferences.getBoolean(inflater.getContext().getString(R.string.dark_mode_key), false);
            SharedPreferences prefs = this.preferences;
            if (prefs != null) {
                // The default of 0 means a first opening shows 0 hours, 0 minutes and 0 seconds.
                int savedSeconds = prefs.getInt(inflater.getContext().getString(R.string.sleep_timer_settings), 0);
                this.totalSeconds = savedSeconds;
                // Example: 5415 saved seconds give 5415 / 3600 = 1 hour, (5415 % 3600) / 60 = 1815
                // / 60 = 30 minutes, and 5415 % 60 = 15 seconds.
                this.initialHours = savedSeconds / 3600;
                this.initialMinutes = (savedSeconds % 3600) / 60;
                this.initialSeconds = savedSeconds % 60;
                if (darkMode) {
                    View darkLayout = inflater.inflate(R.layout.sleep_timer_dialog_dark, container, false);
                    Intrinsics.checkNotNullExpressionValue(darkLayout, "inflater.inflate(R.layou\u2026g_dark, container, false)");
                    return darkLayout;
                }
                View layout = inflater.inflate(R.layout.sleep_timer_dialog, container, false);
                Intrinsics.checkNotNullExpressionValue(layout, "inflater.inflate(R.layou\u2026dialog, container, false)");
                return layout;
            }
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("preferences");
        throw null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Both layouts must define these five ids with these view types, or the casts below fail.
        View foundHours = view.findViewById(R.id.hoursPicker);
        Intrinsics.checkNotNullExpressionValue(foundHours, "view.findViewById(R.id.hoursPicker)");
        this.hoursPicker = (NumberPicker) foundHours;
        View foundMinutes = view.findViewById(R.id.minutesPicker);
        Intrinsics.checkNotNullExpressionValue(foundMinutes, "view.findViewById(R.id.minutesPicker)");
        this.minutesPicker = (NumberPicker) foundMinutes;
        View foundSeconds = view.findViewById(R.id.secondsPicker);
        Intrinsics.checkNotNullExpressionValue(foundSeconds, "view.findViewById(R.id.secondsPicker)");
        this.secondsPicker = (NumberPicker) foundSeconds;
        View foundRightBtn = view.findViewById(R.id.rightBtn);
        Intrinsics.checkNotNullExpressionValue(foundRightBtn, "view.findViewById(R.id.rightBtn)");
        this.rightButton = (RelativeLayout) foundRightBtn;
        View foundLeftBtn = view.findViewById(R.id.leftBtn);
        Intrinsics.checkNotNullExpressionValue(foundLeftBtn, "view.findViewById(R.id.leftBtn)");
        this.leftButton = (RelativeLayout) foundLeftBtn;
        RelativeLayout rightBtn = this.rightButton;
        if (rightBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rightButton");
            throw null;
        }
        // This fragment handles both buttons itself and tells them apart by id in onClick.
        rightBtn.setOnClickListener(this);
        RelativeLayout leftBtn = this.leftButton;
        if (leftBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("leftButton");
            throw null;
        }
        leftBtn.setOnClickListener(this);
        NumberPicker hoursForMax = this.hoursPicker;
        if (hoursForMax == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
            throw null;
        }
        // Ranges are set before the values below, since a picker limits the value it accepts to
        // its current range. With these ranges, the largest total the dialog can save is 23 * 3600
        // + 59 * 60 + 59 = 86399 seconds.
        hoursForMax.setMaxValue(23);
        NumberPicker hoursForMin = this.hoursPicker;
        if (hoursForMin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
            throw null;
        }
        hoursForMin.setMinValue(0);
        NumberPicker minutesForMax = this.minutesPicker;
        if (minutesForMax == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
            throw null;
        }
        minutesForMax.setMaxValue(59);
        NumberPicker minutesForMin = this.minutesPicker;
        if (minutesForMin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
            throw null;
        }
        minutesForMin.setMinValue(0);
        NumberPicker secondsForMax = this.secondsPicker;
        if (secondsForMax == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
            throw null;
        }
        secondsForMax.setMaxValue(59);
        NumberPicker secondsForMin = this.secondsPicker;
        if (secondsForMin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
            throw null;
        }
        secondsForMin.setMinValue(0);
        NumberPicker hoursForValue = this.hoursPicker;
        if (hoursForValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hoursPicker");
            throw null;
        }
        // These values come from the split made in onCreateView.
        hoursForValue.setValue(this.initialHours);
        NumberPicker minutesForValue = this.minutesPicker;
        if (minutesForValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minutesPicker");
            throw null;
        }
        minutesForValue.setValue(this.initialMinutes);
        NumberPicker secondsForValue = this.secondsPicker;
        if (secondsForValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("secondsPicker");
            throw null;
        }
        secondsForValue.setValue(this.initialSeconds);
    }
}
