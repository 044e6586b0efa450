/*
 * Runs the player screen for one audiobook. It shows the book's title, author, chapter, times and
 * cover, and turns taps on its controls into intents that start PlayerService with an action
 * string and, for some actions, an extra keyed by that same string. The service reports back
 * through broadcasts with the RECEIVER_FILTER action. The receiver is registered in onResume and
 * removed in onDestroy, reads every status extra it finds, and updates the buttons, bars, sleep
 * timer and alert dialogs. Times are kept in milliseconds and both seek bars in whole seconds.
 * Dialogs opened while the fragment is not resumed wait in pendingDialogs until the next onResume,
 * which also rebinds the book and asks the service for the sleep timer state.
 */
package cz.teldario.ltaudiobookplayer.ui.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;

import cz.teldario.ltaudiobookplayer.MainActivity;
import cz.teldario.ltaudiobookplayer.R;
import cz.teldario.ltaudiobookplayer.service.PlayerService;

import app.audiobook.model.Audiobook;
import app.audiobook.model.PremiumStatus;
import app.audiobook.model.Tag;
import app.bookmarks.AlertDialogFragment;
import app.bookmarks.BookmarksDialog;
import app.bookmarks.ChaptersListDialog;
import app.bookmarks.EqualizerDialog;
import app.bookmarks.PlaybackSpeedDialog;
import app.bookmarks.ReviewDialog;
import app.bookmarks.SharePreviewDialog;
import app.bookmarks.TagListDialog;
import app.player.dialog.CancelDialogAction;
import app.player.dialog.CancelDialogIfAttachedAction;
import app.player.dialog.NoOpDialogAction;
import app.player.dialog.CancelDialogOpenMainAction;
import app.player.dialog.DismissDialogAction;
import app.audiobook.player.ui.player.FinishReviewAction;
import app.player.dialog.PlaybackSpeedAction;
import app.player.dialog.CancelSpeedDialogAction;
import app.player.dialog.PlayerAudiobookObserver;
import app.player.dialog.PlayerTitleViewModel;
import app.player.dialog.SaveBookmarksSnackbarAction;
import app.player.dialog.SaveTagsAction;
import app.player.dialog.SetChapterAction;
import app.player.dialog.SetEqualizerAction;
import app.player.dialog.SetEqualizerQuietAction;
import app.player.dialog.CancelTagDialogAction;
import app.audiobook.util.AudiobookUtils;
import app.audiobook.AudiobookViewModel;
import app.audiobook.player.viewmodel.FavouriteToggleCoroutine;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener {

    /**
     * Action of the status broadcasts the receiver listens for. The keys below are extras those
     * broadcasts may carry, and onReceive checks each one on its own, so one broadcast can update
     * several things.
     */
    private static final String RECEIVER_FILTER = "cz.teldario.ltaudiobookplayer.action.BROADCAST_STATUS";
    private static final String IS_PLAYING_KEY = "IS_PLAYING";
    private static final String FINISH_KEY = "cz.teldario.ltaudiobookplayer.action.FINISH";
    private static final String STATUS_KEY_PROGRESSTIME = "cz.teldario.ltaudiobookplayer.action.GET_PROGRESS";
    private static final String NEW_TRACK = "NEW_TRACK";
    private static final String TRACK_FILE_ERROR = "TRACK_FILE_ERROR";
    private static final String SLEEP_TIMER_STATE = "cz.teldario.ltaudiobookplayer.action.GET_SLEEP_TIMER";
    private static final String SLEEP_TIMER_REMAINING = "cz.teldario.ltaudiobookplayer.action.SLEEP_TIMER_REMAINING";

    /**
     * Service actions: sendPlayerAction sets one of these as the intent action and, for a few of
     * them, also uses it as the key of the extra it attaches.
     */
    private static final String ACTION_PLAY = "cz.teldario.ltaudiobookplayer.action.PLAY";
    private static final String ACTION_PLAY_BOOK = "cz.teldario.ltaudiobookplayer.action.PLAY_BOOK";
    private static final String ACTION_PREVIOUS = "cz.teldario.ltaudiobookplayer.action.PREVIOUS";
    private static final String ACTION_NEXT = "cz.teldario.ltaudiobookplayer.action.NEXT";
    private static final String ACTION_MOVE_BACKWARD = "cz.teldario.ltaudiobookplayer.action.MOVE_BACKWARD";
    private static final String ACTION_MOVE_FORWARD = "cz.teldario.ltaudiobookplayer.action.MOVE_FORWARD";
    private static final String ACTION_SET_PROGRESS = "cz.teldario.ltaudiobookplayer.action.SET_PROGRESS";
    private static final String ACTION_SET_CHAPTER = "cz.teldario.ltaudiobookplayer.action.SET_CHAPTER";
    private static final String ACTION_SET_SLEEP_TIMER = "cz.teldario.ltaudiobookplayer.action.SET_SLEEP_TIMER";
    private static final String ACTION_PLAYBACK_SPEED = "cz.teldario.ltaudiobookplayer.action.PLAYBACK_SPEED";
    private static final String ACTION_SET_EQUALIZER = "cz.teldario.ltaudiobookplayer.action.SET_EQUALIZER";
    private static final String ACTION_INIT_PATH = "cz.teldario.ltaudiobookplayer.action.INIT_PATH";

    public static final int DEFAULT_VALUE = 0;

    public RelativeLayout lockButton;
    public ImageView lockIcon;
    public RelativeLayout sleepLayout;
    public RelativeLayout sleepButton;
    public ImageView sleepIcon;
    public RelativeLayout sleepTimerLayout;
    public TextView sleepTimer;
    public ImageView playButton;
    public ImageView pauseButton;
    public ImageView fastRewindButton;
    public ImageView fastForwardButton;
    public ImageView favouriteIcon;
    public SharedPreferences preferences;
    public AudiobookViewModel audiobookViewModel;
    public Audiobook audiobook;
    /**
     * True while the user drags the chapter bar, so progress reported by the service is ignored
     * and the thumb does not jump under the finger.
     */
    public boolean isProgressTracking;
    public boolean darkMode;
    public boolean showByFolder;
    /**
     * Starts from the saved lockView preference, but updateControlsVisibility resets it to false
     * in memory for users without premium status.
     */
    public boolean isLocked;
    /**
     * Set from the SLEEP_TIMER_STATE extra, where a value of 1 means a timer is running.
     */
    public boolean isSleepTimer;
    /**
     * False between onPause and onResume; while false, dialogs are added to pendingDialogs instead
     * of being shown.
     */
    public boolean resumed;
    /**
     * Lets onResume register the receiver only once and onDestroy unregister only what was
     * registered.
     */
    public boolean receiverRegistered;
    public ImageView bookImage;
    public TextView bookName;
    public TextView bookAuthor;
    public TextView bookChapter;
    public TextView chapterActualTime;
    public TextView bookActualTime;
    public TextView bookActualPercentage;
    public SeekBar chapterBar;
    public SeekBar bookBar;
    public RelativeLayout shareButton;
    public RelativeLayout favouriteButton;
    public RelativeLayout equalizerButton;
    public RelativeLayout bookmarkButton;
    public RelativeLayout tagButton;
    public RelativeLayout speedButton;
    public TextView speedTxt;
    // Dialogs created while the fragment is not resumed, shown on the next resume
    public final List<Object> pendingDialogs = new ArrayList<>();
    /**
     * Stays registered while the fragment is paused, which is why the alert dialogs it builds
     * check resumed and are queued when the screen is not in front.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // showPlayButton first resets to the play state, so a false value leaves play visible
            // and only true swaps in the pause button.
            if (intent.hasExtra(IS_PLAYING_KEY)) {
                boolean isPlaying = intent.getBooleanExtra(IS_PLAYING_KEY, false);
                showPlayButton();
                if (isPlaying) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
            // On finish, the positive button goes back to the list and the negative one starts a
            // review, each through an action that holds this fragment.
            if (intent.hasExtra(FINISH_KEY)) {
                showPlayButton();
                String title = getString(R.string.audiobook_finish_title);
                String message = getString(R.string.audiobook_finish_text);
                String positiveText = getString(R.string.audiobook_file_error_back_to_list);
                String negativeText = getString(R.string.review_it_button);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_TITLE", title);
                bundle.putString("KEY_MESSAGE", message);
                bundle.putString("KEY_POSITIVE_TEXT", positiveText);
                bundle.putString("KEY_NEGATIVE_TEXT", negativeText);
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setArguments(bundle);
                dialog.setPositiveListener(new CancelDialogOpenMainAction(PlayerFragment.this));
                dialog.setNegativeListener(new FinishReviewAction(PlayerFragment.this));
                if (resumed) {
                    dialog.show(getParentFragmentManager(), "CustomAlertDialog");
                } else {
                    pendingDialogs.add(dialog);
                }
            }
            if (intent.hasExtra(STATUS_KEY_PROGRESSTIME)) {
                int progressTime = intent.getIntExtra(STATUS_KEY_PROGRESSTIME, 0);
                // Progress is in ms within the current file; it is dropped while the chapter bar
                // is being dragged or when no book is loaded.
                if (!isProgressTracking && audiobook != null) {
                    updateProgress(progressTime);
                }
            }
            // The track number is stored as the book's actualPlayChapter. When the book has
            // chapter data, the label and both bar maximums are then recomputed in seconds, e.g. a
            // file of 1,800,000 ms gives a chapter bar max of 1800.
            if (intent.hasExtra(NEW_TRACK)) {
                int track = intent.getIntExtra(NEW_TRACK, 0);
                Audiobook book = audiobook;
                if (book != null) {
                    book.actualPlayChapter = track;
                }
                if ((book == null ? null : book.getChapters()) != null) {
                    String chapterName = AudiobookUtils.getCurrentKey(audiobook);
                    bookChapter.setText(chapterName);
                    // The cast binds before the division, so the length is made an int first and
                    // then turned from ms into seconds.
                    chapterBar.setMax((int) AudiobookUtils.getCurrentFileLength(audiobook) / 1000);
                    Long duration = audiobook == null ? null : audiobook.duration;
                    bookBar.setMax((int) duration.longValue() / 1000);
                    Long progress = audiobook == null ? null : audiobook.actualPlayTime;
                    updateProgress((int) progress.longValue());
                }
            }
            // The message names the book and a path built from its fileURI, the file separator and
            // the chapter label currently on screen. OK only dismisses; the negative button
            // returns to the list.
            if (intent.hasExtra(TRACK_FILE_ERROR)) {
                String title = getString(R.string.audiobook_file_error_title);
                String message = getString(R.string.audiobook_file_error_message,
                        audiobook == null ? null : audiobook.bookName,
                        (audiobook == null ? null : audiobook.fileURI) + File.separator + bookChapter.getText());
                String positiveText = getString(R.string.ok_button);
                String negativeText = getString(R.string.audiobook_file_error_back_to_list);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_TITLE", title);
                bundle.putString("KEY_MESSAGE", message);
                bundle.putString("KEY_POSITIVE_TEXT", positiveText);
                bundle.putString("KEY_NEGATIVE_TEXT", negativeText);
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setArguments(bundle);
                dialog.setPositiveListener(DismissDialogAction.INSTANCE);
                dialog.setNegativeListener(new CancelDialogOpenMainAction(PlayerFragment.this));
                if (resumed) {
                    dialog.show(getParentFragmentManager(), "CustomAlertDialog");
                } else {
                    pendingDialogs.add(dialog);
                }
            }
            if (intent.hasExtra(SLEEP_TIMER_STATE)) {
                isSleepTimer = intent.getIntExtra(SLEEP_TIMER_STATE, 0) == 1;
                updateSleepTimerState();
            }
            if (intent.hasExtra(SLEEP_TIMER_REMAINING)) {
                int remainingTime = intent.getIntExtra(SLEEP_TIMER_REMAINING, 0);
                // Remaining time arrives in seconds; e.g. 3725 gives 3725/3600 = 1 hour,
                // 3725%3600/60 = 2 minutes and 3725%60 = 5 seconds, shown as 01:02:05.
                sleepTimer.setText(String.format("%02d:%02d:%02d",
                        remainingTime / 3600, remainingTime % 3600 / 60, remainingTime % 60));
            }
        }
    };
    /**
     * Cleared in onDestroyView, which ties its contents to the lifetime of one view.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Sends an action to the player service. Bit 2 of {@code defaults} replaces {@code bookId} with -1,
     * bit 4 replaces {@code value} with null.
     */
    public static void sendPlayerAction(PlayerFragment fragment, String action, long bookId, Integer value,
            String path, int defaults) {
        // Callers pass 14 (bits 2, 4 and 8) for plain commands, so both the id and the value are
        // dropped. bindBookInfo passes 12 to keep the book id, and onStopTrackingTouch passes 10
        // to keep the seek value.
        if ((defaults & 2) != 0) {
            bookId = -1L;
        }
        if ((defaults & 4) != 0) {
            value = null;
        }
        Intent intent = new Intent(fragment.getActivity(), PlayerService.class);
        intent.setAction(action);
        // Only the actions listed here get an extra, keyed by the action string itself; every
        // other action travels as the bare action.
        switch (action) {
            case ACTION_SET_CHAPTER:
                intent.putExtra(action, value);
                break;
            case ACTION_PLAYBACK_SPEED: {
                Audiobook audiobook = fragment.audiobook;
                // Speed and equalizer are read from the loaded book when the intent is sent,
                // falling back to 1.0 and an empty string when there is no book or no equalizer.
                intent.putExtra(action, audiobook == null ? 1.0F : audiobook.speed);
                break;
            }
            case ACTION_PLAY_BOOK:
                intent.putExtra(action, bookId);
                break;
            case ACTION_SET_PROGRESS:
                intent.putExtra(action, value);
                break;
            case ACTION_SET_EQUALIZER: {
                Audiobook audiobook = fragment.audiobook;
                String equalizer;
                if (audiobook == null || (equalizer = audiobook.equalizer) == null) {
                    equalizer = "";
                }
                intent.putExtra(action, equalizer);
                break;
            }
            case ACTION_INIT_PATH:
                intent.putExtra(action, (String) null);
                break;
            default:
                break;
        }
        Activity activity = fragment.getActivity();
        // Nothing is sent while the fragment has no activity.
        if (activity != null) {
            // From API 26 the foreground variant is used, because Android restricts starting
            // ordinary services from the background there; the service is then expected to call
            // startForeground.
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        }
    }

    /**
     * Visibility follows MainActivity's premium status; in any other activity this method changes
     * nothing.
     */
    public final void updateControlsVisibility() {
        FragmentActivity fragActivity = getActivity();
        if (fragActivity instanceof MainActivity) {
            PremiumStatus premiumStatus = ((MainActivity) fragActivity).userData;
            if (premiumStatus != null && premiumStatus.isPremium()) {
                // Below API 23 the speed button keeps whatever visibility it already had.
                if (Build.VERSION.SDK_INT >= 23) {
                    speedButton.setVisibility(View.VISIBLE);
                }
                lockButton.setVisibility(View.VISIBLE);
                sleepLayout.setVisibility(View.VISIBLE);
            } else {
                speedButton.setVisibility(View.GONE);
                lockButton.setVisibility(View.GONE);
                sleepLayout.setVisibility(View.GONE);
                isLocked = false;
                fastRewindButton.setVisibility(View.VISIBLE);
                fastForwardButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                favouriteButton.setVisibility(View.VISIBLE);
                equalizerButton.setVisibility(View.VISIBLE);
                bookmarkButton.setVisibility(View.VISIBLE);
                tagButton.setVisibility(View.VISIBLE);
                sleepButton.setVisibility(View.VISIBLE);
                lockIcon.setImageResource(R.drawable.unlock_button);
            }
        }
    }

    /**
     * Fills the screen from the current book and asks the service to play it. This runs on every
     * onResume, so the PLAY_BOOK request is sent again each time the screen returns.
     */
    public final void bindBookInfo() {
        if (audiobook != null) {
            String title = audiobook.bookName;
            if (title == null) {
                title = "";
            }
            bookName.setText(AudiobookUtils.fixMojibake(title));
            // Show folder name instead of audiobook title
            if (showByFolder) {
                String folderName = audiobook == null ? null : audiobook.bookFolderName;
                // A missing or empty folder name leaves the book title in place.
                if (folderName != null && folderName.length() > 0) {
                    bookName.setText(AudiobookUtils.fixMojibake(folderName));
                }
            }
            bookAuthor.setText(audiobook == null ? null : audiobook.bookAuthor);
            bookChapter.setText(audiobook == null ? null : audiobook.bookChapter);
            chapterActualTime.setText("00:00:00");
            // Duration is in ms; e.g. 5,025,000 gives 5,025,000/3,600,000 = 1 hour, the remainder
            // 1,425,000/60,000 = 23 minutes and 45,000/1000 = 45 seconds, shown as
            // 00:00:00/01:23:45.
            Long duration = audiobook == null ? null : audiobook.duration;
            String totalTime = String.format("00:00:00/%02d:%02d:%02d",
                    duration / 3600000L, duration % 3600000L / 60000L, duration % 60000L / 1000);
            bookActualTime.setText(getString(R.string.book_listened, totalTime));
            bookActualPercentage.setText("0%");

            // The placeholder is set before Glide loads the cover from the book's path, so a
            // previous cover does not stay visible while the new one loads or if loading fails.
            bookImage.setImageResource(R.drawable.book_placeholder);
            Glide.with(this)
                    .load(Uri.parse(audiobook == null ? null : audiobook.path))
                    .placeholder(R.drawable.book_placeholder)
                    .error(R.drawable.book_placeholder)
                    .into(bookImage);

            updateFavouriteIcon();
            speedTxt.setText(AudiobookUtils.formatPlaybackSpeed(audiobook == null ? 1.0F : audiobook.speed));
            // With chapter data, the label, bar ranges and times are recomputed from the saved
            // position, replacing the zero values set above.
            if ((audiobook == null ? null : audiobook.getChapters()) != null) {
                String chapterName = AudiobookUtils.getCurrentKey(audiobook);
                bookChapter.setText(chapterName);
                chapterBar.setMax((int) AudiobookUtils.getCurrentFileLength(audiobook) / 1000);
                Long bookDuration = audiobook == null ? null : audiobook.duration;
                bookBar.setMax((int) bookDuration.longValue() / 1000);
                Long progress = audiobook == null ? null : audiobook.actualPlayTime;
                updateProgress((int) progress.longValue());
            }

            // Defaults 12 keeps the book id and drops the value.
            sendPlayerAction(this, ACTION_PLAY_BOOK, audiobook.id, null, null, 12);
        } else {
            // With no book, every label shows the unknown text and both bars get a max of 0.
            bookName.setText(getString(R.string.unknown));
            bookAuthor.setText(getString(R.string.unknown));
            bookChapter.setText(getString(R.string.unknown));
            chapterActualTime.setText(getString(R.string.unknown));
            bookActualTime.setText(getString(R.string.unknown));
            bookActualPercentage.setText(getString(R.string.unknown));

            bookImage.setImageResource(R.drawable.book_placeholder);

            chapterBar.setMax(0);
            bookBar.setMax(0);
            updateProgress(0);
        }
    }

    /**
     * Takes a position in ms within the current file and derives from it the chapter's remaining
     * time, the book's elapsed time and percentage, and the positions of both bars.
     */
    public final void updateProgress(int progress) {
        long fileLength = AudiobookUtils.getCurrentFileLength(audiobook);
        // Remaining time is clamped between 0 and the file length; e.g. a 600,000 ms file at
        // 150,000 leaves 450,000, later shown as -00:07:30.
        long unclampedRemaining = fileLength - progress;
        long timeRemaining;
        if (unclampedRemaining <= 0L) {
            timeRemaining = 0L;
        } else if (unclampedRemaining < fileLength) {
            timeRemaining = unclampedRemaining;
        } else {
            timeRemaining = fileLength;
        }

        // Book position is the file's start offset plus progress; e.g. an offset of 1,200,000 plus
        // 150,000 over a duration of 5,400,000 gives 25%, clamped to 0..100 and truncated to a
        // whole number.
        double listened = AudiobookUtils.getCurrentFileStartPosition(audiobook) + (long) progress;
        double percentage = listened / (audiobook == null ? 1L : audiobook.duration) * 100;
        if (percentage > 100.0) {
            percentage = 100.0;
        }
        String actualPercentage = (int) (percentage < 0.0 ? 0.0 : percentage) + "%";

        String formattedChapterTime = String.format("%02d:%02d:%02d",
                timeRemaining / 3600000L, timeRemaining % 3600000L / 60000L, timeRemaining % 60000L / 1000L);
        // With the same numbers, 1,350,000 ms over 5,400,000 reads 00:22:30/01:30:00.
        int listenedTime = (int) AudiobookUtils.getCurrentFileStartPosition(audiobook) + progress;
        long totalTime = audiobook == null ? 1L : audiobook.duration;
        String bookTime = String.format("%02d:%02d:%02d/%02d:%02d:%02d",
                listenedTime / 3600000, listenedTime % 3600000 / 60000, listenedTime % 60000 / 1000,
                totalTime / 3600000L, totalTime % 3600000L / 60000L, totalTime % 60000L / 1000L);
        String formattedBookTime = getString(R.string.book_listened, bookTime);

        // Labels are rewritten only when both the chapter string and the book string differ,
        // ignoring case, from what is shown; the shown chapter label is compared while it still
        // carries its minus sign.
        if (!StringsKt.equals(chapterActualTime.getText().toString(), formattedChapterTime, true)) {
            if (!StringsKt.equals(bookActualTime.getText().toString(), formattedBookTime, true)) {
                chapterActualTime.setText(formattedChapterTime);
                bookActualTime.setText(formattedBookTime);
                bookActualPercentage.setText(actualPercentage);
                // A nonzero remaining time gets a leading minus; when it reaches 00:00:00 the
                // percentage label is set to 0%.
                if (!StringsKt.equals(chapterActualTime.getText().toString(), "00:00:00", true)) {
                    chapterActualTime.setText(String.format("-%s",
                            chapterActualTime.getText()));
                } else {
                    bookActualPercentage.setText("0%");
                }
            }
        }

        // Bars count whole seconds: the chapter bar shows the file position and the book bar shows
        // the offset plus that position, e.g. 150 and 1350 for the example above.
        chapterBar.setProgress(progress / 1000);
        bookBar.setProgress((progress + (int) AudiobookUtils.getCurrentFileStartPosition(audiobook)) / 1000);
    }

    /**
     * Sets the plain icon first so that a book that is not a favourite loses the selected icon.
     */
    public final void updateFavouriteIcon() {
        favouriteIcon.setImageResource(R.drawable.favourite_button);
        Boolean favourite = audiobook == null ? null : audiobook.isFavourite;
        if (favourite) {
            favouriteIcon.setImageResource(R.drawable.favourite_selected_button);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are read before the views are set up, so darkMode and isLocked are already
        // known when the styling and lock steps at the end run.
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        darkMode = preferences.getBoolean(getString(R.string.dark_mode_key), false);
        showByFolder = preferences.getBoolean("show_audiobooks_by_folder", false);
        isLocked = preferences.getBoolean(getString(R.string.lockView), false);
        new ViewModelProvider(this).get(PlayerTitleViewModel.class);
        audiobookViewModel = new ViewModelProvider(this).get(AudiobookViewModel.class);
        View root = inflater.inflate(R.layout.fragment_player, container, false);
        bookImage = root.findViewById(R.id.bookImage);
        bookName = root.findViewById(R.id.bookName);
        bookAuthor = root.findViewById(R.id.bookAuthor);
        bookChapter = root.findViewById(R.id.bookChapter);
        chapterActualTime = root.findViewById(R.id.chapterActualTime);
        bookActualTime = root.findViewById(R.id.bookActualTime);
        bookActualPercentage = root.findViewById(R.id.bookActualPercentage);
        chapterBar = root.findViewById(R.id.chapterBar);
        bookBar = root.findViewById(R.id.bookBar);
        playButton = root.findViewById(R.id.playButton);
        pauseButton = root.findViewById(R.id.pauseButton);
        fastRewindButton = root.findViewById(R.id.fastRewindButton);
        fastForwardButton = root.findViewById(R.id.fastForwardButton);
        favouriteIcon = root.findViewById(R.id.favouriteIcon);
        shareButton = root.findViewById(R.id.shareButton);
        favouriteButton = root.findViewById(R.id.favouriteButton);
        equalizerButton = root.findViewById(R.id.equalizerButton);
        bookmarkButton = root.findViewById(R.id.bookmarkButton);
        tagButton = root.findViewById(R.id.tagButton);
        speedButton = root.findViewById(R.id.speedButton);
        speedTxt = root.findViewById(R.id.speedTxt);
        lockButton = root.findViewById(R.id.lockButton);
        lockIcon = root.findViewById(R.id.lockIcon);
        sleepLayout = root.findViewById(R.id.sleepLayout);
        sleepButton = root.findViewById(R.id.sleepButton);
        sleepIcon = root.findViewById(R.id.sleepIcon);
        sleepTimerLayout = root.findViewById(R.id.sleepTimerLayout);
        sleepTimer = root.findViewById(R.id.sleepTimer);

        fastRewindButton.setOnClickListener(this);
        root.findViewById(R.id.rewindButton).setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        root.findViewById(R.id.forwardButton).setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        bookChapter.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        sleepButton.setOnClickListener(this);
        // Only the chapter bar seeks; the book bar gets a touch listener that swallows touches, so
        // it only displays progress.
        chapterBar.setOnSeekBarChangeListener(this);
        bookBar.setOnTouchListener(this);

        // The observer is bound to the view's lifecycle, so it stops when the view is destroyed
        // even if the fragment itself lives on.
        audiobookViewModel.currentAudiobook.observe(getViewLifecycleOwner(), new PlayerAudiobookObserver(this));

        if (darkMode) {
            shareButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            favouriteButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            equalizerButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            bookmarkButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            tagButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            speedButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            lockButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            sleepButton.setBackgroundResource(R.drawable.circle_button_background_dark);
            sleepIcon.setImageResource(R.drawable.sleep_button_dark_off);
        }
        // Sets the first state from the fields. updateLockState itself calls
        // updateControlsVisibility, so the premium check runs twice here.
        updateSleepTimerState();
        updateLockState();
        updateControlsVisibility();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued dialogs are dropped with the fragment. The receiver is removed here rather than
        // in onPause, so status updates keep arriving while the screen is paused.
        pendingDialogs.clear();
        Activity activity = getActivity();
        if (activity != null && receiverRegistered) {
            activity.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From now until the next onResume, dialogs are queued instead of shown.
        resumed = false;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.fastRewindButton) {
            // fastRewindButton and fastForwardButton send PREVIOUS and NEXT, while rewindButton
            // and forwardButton send MOVE_BACKWARD and MOVE_FORWARD; all use defaults 14, so no id
            // or value goes along.
            sendPlayerAction(this, ACTION_PREVIOUS, 0L, null, null, 14);
        } else if (id == R.id.rewindButton) {
            sendPlayerAction(this, ACTION_MOVE_BACKWARD, 0L, null, null, 14);
        } else if (id == R.id.playButton) {
            // Play and pause both send ACTION_PLAY. The buttons are swapped only when an
            // IS_PLAYING broadcast comes back, not here.
            if (audiobook != null) {
                sendPlayerAction(this, ACTION_PLAY, 0L, null, null, 14);
                Audiobook book = audiobook;
                // On play, a read status of 0 is changed to 2 together with the current time in
                // ms.
                if (book != null && book.readStatus == 0) {
                    audiobookViewModel.updateReadStatusAndStartReading(book.id, 2, Calendar.getInstance().getTimeInMillis());
                }
            }
        } else if (id == R.id.pauseButton) {
            if (audiobook == null) {
                return;
            }
            sendPlayerAction(this, ACTION_PLAY, 0L, null, null, 14);
        } else if (id == R.id.forwardButton) {
            sendPlayerAction(this, ACTION_MOVE_FORWARD, 0L, null, null, 14);
        } else if (id == R.id.fastForwardButton) {
            sendPlayerAction(this, ACTION_NEXT, 0L, null, null, 14);
        } else if (id == R.id.favouriteButton) {
            if (audiobook == null) {
                return;
            }
            // The flag is flipped on the in-memory book first. A coroutine in the view model's
            // scope then stores the new value, and the icon updates at once without waiting for
            // it.
            if (audiobook != null) {
                Boolean favourite = audiobook.isFavourite;
                audiobook.isFavourite = !favourite;
            }
            Long bookId = audiobook == null ? null : audiobook.id;
            Boolean favourite = audiobook == null ? null : audiobook.isFavourite;
            BuildersKt.launch(ViewModelKt.getViewModelScope(audiobookViewModel), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new FavouriteToggleCoroutine(audiobookViewModel, bookId, favourite, null));
            updateFavouriteIcon();
        } else if (id == R.id.shareButton) {
            openBookDetails();
        } else if (id == R.id.bookmarkButton) {
            // Nothing happens while no book is loaded.
            if (audiobook == null) {
                return;
            }
            Audiobook book = java.util.Objects.requireNonNull(audiobook);
            // Book bar progress is in seconds; e.g. 1350 becomes 1,350,000 ms, the position handed
            // to the bookmarks dialog.
            long time = (long) bookBar.getProgress() * 1000;
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_AUDIOBOOK", book);
            bundle.putLong("KET_TIME", time);
            BookmarksDialog dialog = new BookmarksDialog();
            dialog.setArguments(bundle);
            dialog.setCancelListener(CancelDialogAction.INSTANCE);
            dialog.setSaveListener(new SaveBookmarksSnackbarAction(this));
            // As with every dialog here, it is shown now when resumed and otherwise queued for
            // onResume.
            if (resumed) {
                dialog.show(getParentFragmentManager(), "BookmarksListDialog");
                return;
            }
            pendingDialogs.add(dialog);
        } else if (id == R.id.tagButton) {
            String tags = "";
            if (audiobook != null && audiobook.tags != null) {
                tags = audiobook.tags;
            }
            // Selected tags reach the dialog as a JSON object mapping id to name, e.g.
            // {"3":"Fantasy"}; with no book or no tags, the empty string is parsed.
            List<Tag> selectedTagList = AudiobookUtils.parseTags(tags);
            Bundle bundle = new Bundle();
            JSONObject selectedTags = new JSONObject();
            try {
                for (Tag tag : selectedTagList) {
                    selectedTags.put(String.valueOf(tag.tagId), tag.name);
                }
            } catch (JSONException exception) {
                // JSONException is a checked exception; sneakyThrow rethrows it unchanged, without
                // wrapping it.
                throw sneakyThrow(exception);
            }
            bundle.putString("KEY_SELECTED_TAG_LIST", selectedTags.toString());
            TagListDialog dialog = new TagListDialog();
            dialog.setArguments(bundle);
            dialog.setOnNegative(CancelTagDialogAction.INSTANCE);
            dialog.setOnPositive(new SaveTagsAction(this));
            if (resumed) {
                dialog.show(getParentFragmentManager(), "TagListSelectionDialog");
                return;
            }
            pendingDialogs.add(dialog);
        } else if (id == R.id.speedButton) {
            // The dialog opens at the book's speed, or at 1.0 when no book is loaded.
            float playbackSpeed = audiobook == null ? 1.0F : audiobook.speed;
            Bundle bundle = new Bundle();
            bundle.putFloat("playbackSpeed", playbackSpeed);
            PlaybackSpeedDialog dialog = new PlaybackSpeedDialog();
            dialog.setArguments(bundle);
            dialog.positiveCallback = new PlaybackSpeedAction(this);
            dialog.negativeCallback = CancelSpeedDialogAction.INSTANCE;
            if (resumed) {
                dialog.show(getParentFragmentManager(), "PlaybackSpeedDialog");
                return;
            }
            pendingDialogs.add(dialog);
        } else if (id == R.id.equalizerButton) {
            String equalizer = "";
            if (audiobook != null && audiobook.equalizer != null) {
                equalizer = audiobook.equalizer;
            }
            Bundle bundle = new Bundle();
            bundle.putString("equalizer", equalizer);
            EqualizerDialog dialog = new EqualizerDialog();
            dialog.setArguments(bundle);
            // The left and middle buttons are bound to two different actions that hold this
            // fragment, and the right button to a no-op.
            dialog.leftButtonListener = new SetEqualizerAction(this);
            dialog.rightButtonListener = NoOpDialogAction.INSTANCE;
            dialog.middleButtonListener = new SetEqualizerQuietAction(this);
            if (resumed) {
                dialog.show(getParentFragmentManager(), "EqualizerDialog");
                return;
            }
            pendingDialogs.add(dialog);
        } else if (id == R.id.bookChapter) {
            if (audiobook == null) {
                return;
            }
            Audiobook book = java.util.Objects.requireNonNull(audiobook);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_AUDIOBOOK", book);
            // The dialog is always opened with 0 as its actual chapter, whatever is playing.
            bundle.putInt("KEY_ACTUAL_CHAPTER", 0);
            ChaptersListDialog dialog = new ChaptersListDialog();
            dialog.setArguments(bundle);
            dialog.setOnChapterSelected(new SetChapterAction(this));
            dialog.setOnCloseClicked(new CancelDialogIfAttachedAction(this));
            if (resumed) {
                dialog.show(getParentFragmentManager(), "ChaptersListDialog");
                return;
            }
            pendingDialogs.add(dialog);
        } else if (id == R.id.lockButton) {
            // The new state is saved with apply, which writes asynchronously, and then the
            // controls are redrawn.
            isLocked = !isLocked;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.lockView), isLocked);
            editor.apply();
            updateLockState();
        } else if (id == R.id.sleepButton) {
            // Toggling is left to the service; the icon changes only when a SLEEP_TIMER_STATE
            // broadcast comes back.
            sendPlayerAction(this, ACTION_SET_SLEEP_TIMER, 0L, null, null, 14);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar itself in seconds, turns it into ms and caps it at the book duration. This
        // is also reached through the setProgress calls in updateProgress, which the SeekBar
        // reports only when the value changes, so the two calls do not keep triggering each other.
        int progressTime = seekBar.getProgress() * 1000;
        if (audiobook != null) {
            Long duration = audiobook == null ? null : audiobook.duration;
            if ((long) progressTime > duration) {
                Long maxTime = audiobook == null ? null : audiobook.duration;
                progressTime = (int) maxTime.longValue();
            }
        }
        updateProgress(progressTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Each queued dialog is shown with the same tag used for a direct show; objects of any
        // other type are simply dropped by the clear below.
        for (Object dialog : pendingDialogs) {
            if (dialog instanceof AlertDialogFragment) {
                ((AlertDialogFragment) dialog).show(getParentFragmentManager(), "CustomAlertDialog");
            }
            if (dialog instanceof ReviewDialog) {
                ((ReviewDialog) dialog).show(getParentFragmentManager(), "ReviewDialog");
            }
            if (dialog instanceof SharePreviewDialog) {
                ((SharePreviewDialog) dialog).show(getParentFragmentManager(), "PreviewDialog");
            }
            if (dialog instanceof TagListDialog) {
                ((TagListDialog) dialog).show(getParentFragmentManager(), "TagListSelectionDialog");
            }
            if (dialog instanceof BookmarksDialog) {
                ((BookmarksDialog) dialog).show(getParentFragmentManager(), "BookmarksListDialog");
            }
            if (dialog instanceof PlaybackSpeedDialog) {
                ((PlaybackSpeedDialog) dialog).show(getParentFragmentManager(), "PlaybackSpeedDialog");
            }
            if (dialog instanceof EqualizerDialog) {
                ((EqualizerDialog) dialog).show(getParentFragmentManager(), "EqualizerDialog");
            }
            if (dialog instanceof ChaptersListDialog) {
                ((ChaptersListDialog) dialog).show(getParentFragmentManager(), "ChaptersListDialog");
            }
        }
        pendingDialogs.clear();
        bindBookInfo();
        Activity activity = getActivity();
        if (activity != null && !receiverRegistered) {
            // Registered as not exported, so broadcasts from other apps are not delivered to this
            // receiver.
            ContextCompat.registerReceiver(activity, receiver, new IntentFilter(RECEIVER_FILTER), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
        // The service answers with the sleep timer's state, which may run while the player is away.
        sendPlayerAction(this, SLEEP_TIMER_STATE, 0L, null, null, 14);
        // Premium status may have changed while the screen was away, so visibility and lock state
        // are recomputed.
        updateControlsVisibility();
        updateLockState();
    }

    public final void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing outside MainActivity or while no book is loaded.
     */
    public final void openBookDetails() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity && audiobook != null) {
            ((MainActivity) activity).openAudiobookDetail(java.util.Objects.requireNonNull(audiobook), true);
        }
    }

    /**
     * Starts with every control visible and the unlocked icon, applies the premium rules, then
     * hides controls if the screen is still locked. The skip buttons collapse with GONE, while the
     * other buttons become INVISIBLE so the layout keeps its spacing.
     */
    public final void updateLockState() {
        fastRewindButton.setVisibility(View.VISIBLE);
        fastForwardButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        favouriteButton.setVisibility(View.VISIBLE);
        equalizerButton.setVisibility(View.VISIBLE);
        bookmarkButton.setVisibility(View.VISIBLE);
        tagButton.setVisibility(View.VISIBLE);
        sleepButton.setVisibility(View.VISIBLE);
        lockIcon.setImageResource(R.drawable.unlock_button);
        updateControlsVisibility();
        if (isLocked) {
            fastRewindButton.setVisibility(View.GONE);
            fastForwardButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.INVISIBLE);
            favouriteButton.setVisibility(View.INVISIBLE);
            equalizerButton.setVisibility(View.INVISIBLE);
            bookmarkButton.setVisibility(View.INVISIBLE);
            tagButton.setVisibility(View.INVISIBLE);
            speedButton.setVisibility(View.INVISIBLE);
            sleepButton.setVisibility(View.INVISIBLE);
            lockIcon.setImageResource(R.drawable.lock_button);
        }
    }

    /**
     * Starts from the off look, using the dark variant in dark mode, and switches to the on icon
     * and a visible countdown only while a timer runs.
     */
    public final void updateSleepTimerState() {
        sleepTimerLayout.setVisibility(View.INVISIBLE);
        sleepIcon.setImageResource(R.drawable.sleep_button_off);
        if (darkMode) {
            sleepIcon.setImageResource(R.drawable.sleep_button_dark_off);
        }
        if (isSleepTimer) {
            sleepTimerLayout.setVisibility(View.VISIBLE);
            sleepIcon.setImageResource(R.drawable.sleep_button);
            if (darkMode) {
                sleepIcon.setImageResource(R.drawable.sleep_button_dark);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Blocks progress updates from the service for as long as the drag lasts.
        isProgressTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isProgressTracking = false;
        // On release, the position is sent in ms within the current file; e.g. a thumb at 95 sends
        // 95,000, and defaults 10 keeps that value.
        sendPlayerAction(this, ACTION_SET_PROGRESS, 0L, seekBar.getProgress() * 1000, null, 10);
    }

    // Consumes touches on the book bar so it can't be dragged
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true only for the book bar, which is the only view given this listener.
        return view != null && view.getId() == R.id.bookBar;
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown as it is. The
     * method is declared to return RuntimeException so callers can write throw sneakyThrow(e) as a
     * statement that ends the block, though it never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
