/*
 * Shows a welcome dialog whose texts switch from the paid set to the trial set when the
 * "KEY_IS_TRIAL" argument is true. Its circle button backgrounds switch to dark drawables when the
 * dark mode preference is on. onCreateView reads that preference before onViewCreated fills in the
 * texts and applies the theme. The OK button forwards the dialog to okListener.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import cz.teldario.ltaudiobookplayer.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Welcome dialog for the extended version, showing the paid or the trial texts.
 * Supports dark theme.
 */
public final class ExtendedWelcomeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read in onViewCreated, which runs after it.
     */
    public boolean darkMode;

    public RelativeLayout okButton;

    public TextView message1;
    public TextView message2;
    public TextView message3;

    /**
     * Called with the dialog on each OK click. When it is unset, clicks do nothing, and this class
     * itself never dismisses the dialog.
     */
    public Function1<? super Dialog, Unit> okListener;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Read the dark mode preference and return layout as view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        darkMode = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean(getString(R.string.dark_mode_key), false);
        return inflater.inflate(R.layout.extended_version_welcome_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getId() == R.id.okBtn) {
            Dialog dialog = getDialog();
            if (dialog != null && okListener != null) {
                okListener.invoke(dialog);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout's own drawing
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);
        message1 = view.findViewById(R.id.subTitle1);
        message2 = view.findViewById(R.id.subTitle2);
        message3 = view.findViewById(R.id.subTitle3);

        TextView okTextView = view.findViewById(R.id.okBtnTxt);
        okButton = view.findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);

        message1.setText(getString(R.string.paid_dialog_text1));
        message2.setText(getString(R.string.paid_dialog_text2));

        //Handle Trial version text
        message3.setVisibility(View.GONE);
        Bundle arguments = getArguments();
        // Missing arguments or a missing key count as paid. Only the trial case shows the third
        // message.
        boolean isTrial = arguments != null && arguments.getBoolean("KEY_IS_TRIAL", false);
        if (isTrial) {
            message1.setText(getString(R.string.trial_dialog_text1));
            message2.setText(getString(R.string.trial_dialog_text2));
            message3.setText(getString(R.string.trial_dialog_text3));
            message3.setVisibility(View.VISIBLE);
        }

        //update ui to selected theme, if app is using dark theme
        if (darkMode) {
            // Swaps the backgrounds of five circle buttons and the sleep icon image. Without dark
            // mode, the layout's drawables are left untouched.
            view.<RelativeLayout>findViewById(R.id.calendarButton)
                    .setBackgroundResource(R.drawable.circle_button_background_dark);
            view.<RelativeLayout>findViewById(R.id.lockButton).setBackgroundResource(R.drawable.circle_button_background_dark);
            view.<RelativeLayout>findViewById(R.id.unlockButton)
                    .setBackgroundResource(R.drawable.circle_button_background_dark);
            view.<RelativeLayout>findViewById(R.id.sleepButton)
                    .setBackgroundResource(R.drawable.circle_button_background_dark);
            view.<RelativeLayout>findViewById(R.id.speedButton)
                    .setBackgroundResource(R.drawable.circle_button_background_dark);
            ImageView icon = view.findViewById(R.id.sleepIcon);
            icon.setImageResource(R.drawable.sleep_button_dark);
        }
    }
}
