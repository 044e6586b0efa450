/*
 * A dialog fragment lets the user choose a playback speed with a seek bar or five preset buttons,
 * and reports the choice through callbacks the caller sets. onViewCreated looks up the views and
 * registers this object as click and seek-bar listener. If the arguments carry "playbackSpeed", it
 * then moves the bar to that speed. Every bar change, whether dragged or set by a preset click,
 * passes through onProgressChanged, which recomputes playbackSpeed, refreshes the label and
 * highlights the matching preset. The positive button hands the dialog and playbackSpeed to
 * positiveCallback, the negative button hands the dialog to negativeCallback, and neither click
 * dismisses the dialog within this class.
 */
package app.bookmarks;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.audiobook.util.AudiobookUtils;
import cz.teldario.ltaudiobookplayer.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * The class is its own listener for both clicks and seek-bar moves, so all user input funnels into
 * onClick and onProgressChanged.
 */
public final class PlaybackSpeedDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
   /**
    * Current speed multiplier. It starts at 1.0, is replaced by the "playbackSpeed" argument and
    * by every bar change, and is read when the positive button is clicked.
    */
   public float playbackSpeed = 1.0F;
   /**
    * Receives the dialog and the selected speed on a positive click; while null, that click does
    * nothing.
    */
   public Function2<? super Dialog, ? super Float, Unit> positiveCallback;
   /**
    * Receives the dialog on a negative click; while null, that click does nothing.
    */
   public Function1<? super Dialog, Unit> negativeCallback;
   /**
    * View references are assigned in onViewCreated. The null checks below throw through Intrinsics
    * if one is used before then.
    */
   public RelativeLayout negativeBtn;
   public RelativeLayout positiveBtn;
   public SeekBar playbackBar;
   public TextView playbackSpeedTxt;
   /**
    * Preset buttons for 0.5x through 2.5x. onClick maps each to a bar position, and
    * onProgressChanged highlights the one whose speed equals playbackSpeed.
    */
   public TextView speed050Txt;
   public TextView speed100Txt;
   public TextView speed150Txt;
   public TextView speed200Txt;
   public TextView speed250Txt;
   /**
    * Emptied in onDestroyView.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(R.layout.playback_speed_dialog, container, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…dialog, container, false)");
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      View found = view.findViewById(R.id.positiveBtn);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.positiveBtn)");
      this.positiveBtn = (RelativeLayout)found;
      found = view.findViewById(R.id.negativeBtn);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.negativeBtn)");
      this.negativeBtn = (RelativeLayout)found;
      found = view.findViewById(R.id.playbackSpeedTxt);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.playbackSpeedTxt)");
      this.playbackSpeedTxt = (TextView)found;
      found = view.findViewById(R.id.playbackBar);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.playbackBar)");
      this.playbackBar = (SeekBar)found;
      found = view.findViewById(R.id.speed050);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.speed050)");
      this.speed050Txt = (TextView)found;
      found = view.findViewById(R.id.speed100);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.speed100)");
      this.speed100Txt = (TextView)found;
      found = view.findViewById(R.id.speed150);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.speed150)");
      this.speed150Txt = (TextView)found;
      found = view.findViewById(R.id.speed200);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.speed200)");
      this.speed200Txt = (TextView)found;
      found = view.findViewById(R.id.speed250);
      Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.speed250)");
      this.speed250Txt = (TextView)found;
      RelativeLayout button = this.positiveBtn;
      if (button == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mPositiveBtn");
      }

      button.setOnClickListener(this);
      button = this.negativeBtn;
      if (button == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mNegativeBtn");
      }

      button.setOnClickListener(this);
      TextView speedButton = this.speed050Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed050Txt");
      }

      speedButton.setOnClickListener(this);
      speedButton = this.speed100Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed100Txt");
      }

      speedButton.setOnClickListener(this);
      speedButton = this.speed150Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed150Txt");
      }

      speedButton.setOnClickListener(this);
      speedButton = this.speed200Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed200Txt");
      }

      speedButton.setOnClickListener(this);
      speedButton = this.speed250Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed250Txt");
      }

      speedButton.setOnClickListener(this);
      // The bar listener must be in place before the argument is applied below; otherwise the
      // initial setProgress would not refresh the label or the preset highlight.
      SeekBar bar = this.playbackBar;
      if (bar == null) {
         Intrinsics.throwUninitializedPropertyAccessException("playbackBar");
      }

      bar.setOnSeekBarChangeListener(this);
      // Without a "playbackSpeed" argument, playbackSpeed stays 1.0 and the bar and label keep
      // what the layout defines.
      Bundle args = this.getArguments();
      if (args != null && args.containsKey("playbackSpeed")) {
         // Example: 1.5 gives (int)15.0 - 1 = 14. A speed between steps is truncated, so 1.25
         // gives (int)12.5 - 1 = 11, the position for 1.2.
         this.playbackSpeed = args.getFloat("playbackSpeed");
         bar = this.playbackBar;
         if (bar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playbackBar");
         }

         // inverse of the progress-to-speed mapping in onProgressChanged
         bar.setProgress((int)(this.playbackSpeed * (float)10) - 1);
         TextView speedTxt = this.playbackSpeedTxt;
         if (speedTxt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playbackSpeedTxt");
         }

         // The label is also set directly, since setProgress notifies the listener only when the
         // bar position actually changes.
         speedTxt.setText(AudiobookUtils.formatPlaybackSpeed(this.playbackSpeed));
      }

   }

   /**
    * Runs for drags and for setProgress calls from onClick and onViewCreated alike; fromUser is
    * not consulted. Example: progress 14 gives (14 + 1) / 10 = 1.5, and progress 4 gives 0.5.
    * These quotients are exact in float, which lets the == tests below match the presets.
    */
   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // progress 0 is 0.1x, every further step adds 0.1x
      this.playbackSpeed = (float)(progress + 1) / 10.0F;
      TextView speedTxt = this.playbackSpeedTxt;
      if (speedTxt == null) {
         Intrinsics.throwUninitializedPropertyAccessException("playbackSpeedTxt");
      }

      speedTxt.setText(AudiobookUtils.formatPlaybackSpeed(this.playbackSpeed));
      // Resolves the theme's textColor attribute; its resourceId supplies the normal color that
      // each preset is reset to.
      TypedValue textColor = new TypedValue();
      // requireContext throws IllegalStateException if the fragment is no longer attached to a
      // context.
      this.requireContext().getTheme().resolveAttribute(R.attr.textColor, textColor, true);
      // reset all preset buttons, then highlight the one matching the current speed
      TextView speedButton = this.speed050Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed050Txt");
      }

      speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), textColor.resourceId));
      speedButton = this.speed050Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed050Txt");
      }

      speedButton.setBackground(null);
      speedButton = this.speed100Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed100Txt");
      }

      speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), textColor.resourceId));
      speedButton = this.speed100Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed100Txt");
      }

      speedButton.setBackground(null);
      speedButton = this.speed150Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed150Txt");
      }

      speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), textColor.resourceId));
      speedButton = this.speed150Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed150Txt");
      }

      speedButton.setBackground(null);
      speedButton = this.speed200Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed200Txt");
      }

      speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), textColor.resourceId));
      speedButton = this.speed200Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed200Txt");
      }

      speedButton.setBackground(null);
      speedButton = this.speed250Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed250Txt");
      }

      speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), textColor.resourceId));
      speedButton = this.speed250Txt;
      if (speedButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("speed250Txt");
      }

      speedButton.setBackground(null);
      // Only progress 4, 9, 14, 19 and 24 produce these exact values, so at most one preset is
      // highlighted and any other speed leaves all five plain.
      if (this.playbackSpeed == 0.5F) {
         speedButton = this.speed050Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed050Txt");
         }

         // A highlight combines the accent text color with the selected-button background
         // drawable.
         speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.colorAccent));
         speedButton = this.speed050Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed050Txt");
         }

         speedButton.setBackgroundResource(R.drawable.playback_speed_button_selected);
      }

      if (this.playbackSpeed == 1.0F) {
         speedButton = this.speed100Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed100Txt");
         }

         speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.colorAccent));
         speedButton = this.speed100Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed100Txt");
         }

         speedButton.setBackgroundResource(R.drawable.playback_speed_button_selected);
      }

      if (this.playbackSpeed == 1.5F) {
         speedButton = this.speed150Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed150Txt");
         }

         speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.colorAccent));
         speedButton = this.speed150Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed150Txt");
         }

         speedButton.setBackgroundResource(R.drawable.playback_speed_button_selected);
      }

      if (this.playbackSpeed == 2.0F) {
         speedButton = this.speed200Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed200Txt");
         }

         speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.colorAccent));
         speedButton = this.speed200Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed200Txt");
         }

         speedButton.setBackgroundResource(R.drawable.playback_speed_button_selected);
      }

      if (this.playbackSpeed == 2.5F) {
         speedButton = this.speed250Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed250Txt");
         }

         speedButton.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.colorAccent));
         speedButton = this.speed250Txt;
         if (speedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("speed250Txt");
         }

         speedButton.setBackgroundResource(R.drawable.playback_speed_button_selected);
      }

   }

   /**
    * Touch start and stop need no handling, because all the work happens on each progress change.
    */
   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.viewCache.clear();
   }

   @Override
   public void onClick(View view) {
      Integer id = view != null ? view.getId() : null;
      if (id == null || id != R.id.positiveBtn) {
         if (id == null || id != R.id.negativeBtn) {
            SeekBar bar;
            if (id == null || id != R.id.speed050) {
               if (id == null || id != R.id.speed100) {
                  if (id == null || id != R.id.speed150) {
                     if (id == null || id != R.id.speed200) {
                        if (id == null || id != R.id.speed250) {
                           return;
                        }

                        bar = this.playbackBar;
                        if (bar == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("playbackBar");
                        }

                        // Progress 24 maps to (24 + 1) / 10 = 2.5x; the bar listener then updates
                        // playbackSpeed, the label and the highlight.
                        bar.setProgress(24);
                        return;
                     }

                     bar = this.playbackBar;
                     if (bar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playbackBar");
                     }

                     // Progress 19 maps to 2.0x.
                     bar.setProgress(19);
                     return;
                  }

                  bar = this.playbackBar;
                  if (bar == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("playbackBar");
                  }

                  // Progress 14 maps to 1.5x.
                  bar.setProgress(14);
                  return;
               }

               bar = this.playbackBar;
               if (bar == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("playbackBar");
               }

               // Progress 9 maps to 1.0x.
               bar.setProgress(9);
               return;
            }

            bar = this.playbackBar;
            if (bar == null) {
               Intrinsics.throwUninitializedPropertyAccessException("playbackBar");
            }

            // Progress 4 maps to 0.5x.
            bar.setProgress(4);
            return;
         }

         // If the fragment has no dialog, or no callback is set, the click is a no-op; the dialog
         // is not dismissed here.
         Dialog dialog = this.getDialog();
         if (dialog != null) {
            Function1<? super Dialog, Unit> callback = this.negativeCallback;
            if (callback != null) {
               callback.invoke(dialog);
            }
         }
      } else {
         // Passes the current playbackSpeed, which is the last value set by onProgressChanged or
         // onViewCreated.
         Dialog dialog = this.getDialog();
         if (dialog != null) {
            Function2<? super Dialog, ? super Float, Unit> callback = this.positiveCallback;
            if (callback != null) {
               callback.invoke(dialog, this.playbackSpeed);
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
}
