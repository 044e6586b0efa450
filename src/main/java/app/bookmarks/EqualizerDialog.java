/*
 * Builds a dialog with one vertical slider per band of a device equalizer, plus a loudness slider,
 * and keeps every slider position in one JSON object that button callbacks receive as text.
 * onViewCreated binds the views, loads saved JSON from the "equalizer" argument and opens an
 * Equalizer on a new MediaPlayer's audio session to learn the band count, level range and center
 * frequencies. It then calls createBandSliders and setupLoudnessEnhancer. Slider listeners write
 * progress values, not millibels, into equalizerJSON. onDestroyView releases the equalizer and the
 * player.
 */
package app.bookmarks;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.audiobook.list.VerticalSeekBar;

import cz.teldario.ltaudiobookplayer.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public final class EqualizerDialog extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Band level bounds in millibels from the equalizer's range. The slider max is their
     * difference, and upperBandLevel also serves as the default slider progress.
     */
    public short upperBandLevel;
    public short lowerBandLevel;
    /**
     * Number of bands. The slider build and the reset in onClick loop over indices 0 to
     * bandCount-1.
     */
    public short bandCount;
    public Equalizer equalizer;
    /** Only gives the equalizer an audio session; released with it when the view goes. */
    public MediaPlayer sessionPlayer;

    public LinearLayout dynamicLayout;
    public LinearLayout seekBarLayout;
    public LinearLayout seekBarTextLayout;

    public RelativeLayout rightButton;
    public RelativeLayout leftButton;
    public RelativeLayout middleButton;

    public TextView upperBandLevelText;
    public TextView lowerBandLevelText;
    public SeekBar loudnessEnhancerBar;

    public Function1<? super Dialog, Unit> rightButtonListener;
    public Function2<? super Dialog, ? super String, Unit> leftButtonListener;
    public Function2<? super Dialog, ? super String, Unit> middleButtonListener;

    /**
     * Slider state keyed by band index as a string ("0", "1", ...) plus "loudnessEnhancer". Values
     * are SeekBar progress, so 0 means the lowest band level, not 0 dB. onViewCreated replaces
     * this object when the argument holds text.
     */
    public JSONObject equalizerJSON = new JSONObject();

    public Map<Integer, View> viewCache = new LinkedHashMap<>();


    /**
     * Appends one slider column and one label column per band to seekBarLayout and
     * seekBarTextLayout, so callers must clear both layouts first or the columns are duplicated.
     * It needs equalizer, bandCount and the level bounds set, and equalizerJSON loaded, because a
     * stored value overrides the default position.
     */
    public final void createBandSliders() {
        try {
            TypedValue textColor = new TypedValue();
            requireContext().getTheme().resolveAttribute(R.attr.textColor, textColor, true);
            TypedValue interactiveColor = new TypedValue();
            requireContext().getTheme().resolveAttribute(R.attr.titleTextColor, interactiveColor, true);

            // Converts millibels to whole decibels by integer division, e.g. 1500 gives "15 dB"
            // and -1500 gives "-15 dB".
            upperBandLevelText.setText(String.format("%d dB", upperBandLevel / 100));
            lowerBandLevelText.setText(String.format("%d dB", lowerBandLevel / 100));

            for (int i = 0; i < bandCount; i++) {
                final short band = (short) i;
                // center frequency in Hz, or in kHz above 1000 Hz
                float frequency = equalizer.getCenterFreq(band) / 1000f;
                // getCenterFreq reports milliHertz, so 60000 becomes 60 Hz. 14000000 becomes 14000
                // Hz, which exceeds 1000 and is divided again to 14.
                if (frequency > 1000f) {
                    frequency /= 1000f;
                }
                if (Float.isNaN(frequency)) {
                    throw new IllegalArgumentException("Cannot round NaN value.");
                }
                int roundedFrequency = Math.round(frequency);
                String frequencyUnit = "Hz";

                TextView frequencyText = new TextView(requireContext());
                TextView unitText = new TextView(requireContext());

                frequencyText.setText(String.format("%d", roundedFrequency));
                frequencyText.setTextColor(ContextCompat.getColor(requireContext(), textColor.resourceId));
                // Repeats the same threshold test on the raw frequency so the unit matches the
                // division done above.
                unitText.setText(equalizer.getCenterFreq(band) / 1000f > 1000f ? "kHz" : frequencyUnit);
                unitText.setTextColor(ContextCompat.getColor(requireContext(), textColor.resourceId));

                LinearLayout singleBarDynamicLayout = new LinearLayout(requireContext());
                singleBarDynamicLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout customSeekBarDynamicLayout = new LinearLayout(requireContext());
                customSeekBarDynamicLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams singleBarLayoutParams =
                        new LinearLayout.LayoutParams(70, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                frequencyText.setLayoutParams(new ViewGroup.LayoutParams(70, ViewGroup.LayoutParams.WRAP_CONTENT));
                frequencyText.setGravity(Gravity.CENTER_HORIZONTAL);
                unitText.setLayoutParams(new ViewGroup.LayoutParams(70, ViewGroup.LayoutParams.WRAP_CONTENT));
                unitText.setGravity(Gravity.CENTER_HORIZONTAL);

                SeekBar singleBar = new VerticalSeekBar(requireContext());
                // Ids run from 0 to bandCount-1, one per band.
                singleBar.setId(i);
                singleBar.setPadding(15, 5, 15, 5);
                singleBar.setLayoutParams(singleBarLayoutParams);
                // Progress spans 0 to upper minus lower. With a range of -1500 to 1500 the max is
                // 3000, and the default progress of 1500 puts the thumb at the midpoint.
                singleBar.setMax(upperBandLevel - lowerBandLevel);
                singleBar.setProgress(upperBandLevel);
                singleBar.setProgressBackgroundTintList(
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), textColor.resourceId)));

                // Both callbacks store the current progress. onProgressChanged also fires for
                // setProgress calls made after this listener is attached, such as the restore
                // below.
                singleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        try {
                            if (seekBar != null) {
                                equalizerJSON.put(String.valueOf(band), seekBar.getProgress());
                            }
                        } catch (JSONException e) {
                            throw rethrowUnchecked(e);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            if (seekBar != null) {
                                equalizerJSON.put(String.valueOf(band), seekBar.getProgress());
                            }
                        } catch (JSONException e) {
                            throw rethrowUnchecked(e);
                        }
                    }
                });

                LinearLayout.LayoutParams singleBarParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                singleBarParams.setMargins(5, 0, 5, 0);

                singleBarDynamicLayout.setLayoutParams(singleBarParams);
                customSeekBarDynamicLayout.setLayoutParams(singleBarParams);

                singleBarDynamicLayout.addView(singleBar);
                customSeekBarDynamicLayout.addView(frequencyText);
                customSeekBarDynamicLayout.addView(unitText);

                seekBarLayout.addView(singleBarDynamicLayout);
                seekBarTextLayout.addView(customSeekBarDynamicLayout);

                // Either seeds the JSON with the default position for a band it lacks, or moves
                // the slider to the saved value, so loaded or reset settings survive a rebuild.
                if (!equalizerJSON.has(String.valueOf(band))) {
                    equalizerJSON.put(String.valueOf(band), singleBar.getProgress());
                } else {
                    singleBar.setProgress(equalizerJSON.getInt(String.valueOf(band)));
                }
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }


    /**
     * The equalizer and the player are created anew in each onViewCreated, so releasing them here
     * frees the audio session tied to this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
        if (equalizer != null) {
            equalizer.release();
        }
        if (sessionPlayer != null) {
            sessionPlayer.release();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == null) {
                return;
            }
            int id = view.getId();
            // Reset sets every band to upperBandLevel progress, the default position, then clears
            // and rebuilds the sliders from that JSON and returns loudness to 0. The listener is
            // invoked before the reset takes place.
            if (id == R.id.rightBtn) {
                Dialog dialog = getDialog();
                if (dialog != null && rightButtonListener != null) {
                    rightButtonListener.invoke(dialog);
                }
                for (int i = 0; i < bandCount; i++) {
                    equalizerJSON.put(String.valueOf((short) i), upperBandLevel);
                }
                // Clearing keeps createBandSliders from appending a second set of columns.
                seekBarLayout.removeAllViews();
                seekBarTextLayout.removeAllViews();
                createBandSliders();
                loudnessEnhancerBar.setProgress(0);
                // Stored explicitly because the loudness bar records only on touch release, which
                // a setProgress call does not trigger.
                equalizerJSON.put("loudnessEnhancer", loudnessEnhancerBar.getProgress());
            } else if (id == R.id.leftBtn) {
                Dialog dialog = getDialog();
                if (dialog != null && leftButtonListener != null) {
                    // Receives the serialized JSON, for example {"0":1500,"loudnessEnhancer":0}.
                    leftButtonListener.invoke(dialog, equalizerJSON.toString());
                }
            } else if (id == R.id.middleBtn) {
                Dialog dialog = getDialog();
                if (dialog != null && middleButtonListener != null) {
                    middleButtonListener.invoke(dialog, equalizerJSON.toString());
                }
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equalizer_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            dynamicLayout = view.findViewById(R.id.equalizerDynamicLayout);
            seekBarLayout = view.findViewById(R.id.equalizerSeekBarLayout);
            seekBarTextLayout = view.findViewById(R.id.equalizerSeekBarTextLayout);

            rightButton = view.findViewById(R.id.rightBtn);
            leftButton = view.findViewById(R.id.leftBtn);
            middleButton = view.findViewById(R.id.middleBtn);

            upperBandLevelText = view.findViewById(R.id.upperBandLevelTxt);
            lowerBandLevelText = view.findViewById(R.id.lowerBandLevelTxt);
            loudnessEnhancerBar = view.findViewById(R.id.loudnessEnhancerLevelBar);

            rightButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            middleButton.setOnClickListener(this);

            // The saved JSON is parsed before the sliders are built so that createBandSliders
            // restores it. A null or empty string keeps the current object, and malformed text
            // raises JSONException, which is rethrown unchecked.
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey("equalizer")) {
                String data = arguments.getString("equalizer");
                if (data == null) {
                    data = "";
                }
                if (data.length() > 0) {
                    equalizerJSON = new JSONObject(data);
                }
            }

            TextView notSupportedText = view.findViewById(R.id.notSupported);
            notSupportedText.setVisibility(View.GONE);
            if (getActivity() != null) {
                try {
                    // The player serves only to supply an audio session id. The equalizer, at
                    // priority 0, attaches to that session so the band count, level range and
                    // center frequencies can be read.
                    sessionPlayer = new MediaPlayer();
                    equalizer = new Equalizer(0, sessionPlayer.getAudioSessionId());
                    equalizer.setEnabled(true);
                    bandCount = equalizer.getNumberOfBands();

                    lowerBandLevel = equalizer.getBandLevelRange()[0];

                    upperBandLevel = equalizer.getBandLevelRange()[1];

                    createBandSliders();
                    setupLoudnessEnhancer();
                } catch (Exception e) {
                    e.printStackTrace();
                    dynamicLayout.setVisibility(View.GONE);
                    view.<LinearLayout>findViewById(R.id.loudnessEnhancerLayout).setVisibility(View.GONE);
                    notSupportedText.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * For the loudness bar, only the touch release is recorded and intermediate movement is
     * ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (seekBar != null) {
                equalizerJSON.put("loudnessEnhancer", seekBar.getProgress());
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Loudness is a progress value from 0 to 45, and a stored value overrides the default of 0.
     * The listener is attached before setProgress, but only onStopTrackingTouch writes, so these
     * programmatic changes record nothing.
     */
    public final void setupLoudnessEnhancer() {
        try {
            loudnessEnhancerBar.setOnSeekBarChangeListener(this);
            loudnessEnhancerBar.setMax(45);
            loudnessEnhancerBar.setProgress(0);
            if (!equalizerJSON.has("loudnessEnhancer")) {
                equalizerJSON.put("loudnessEnhancer", loudnessEnhancerBar.getProgress());
            } else {
                loudnessEnhancerBar.setProgress(equalizerJSON.getInt("loudnessEnhancer"));
            }
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, and at call sites T is inferred as
        // RuntimeException, so checked exceptions such as JSONException escape without a throws
        // clause. The RuntimeException return type lets callers write throw, so the compiler sees
        // control end there.
        throw (T) thrown;
    }
}
