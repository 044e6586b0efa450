package app.listeners;

import android.app.Dialog;

import app.audiobook.dao.AudiobookDao;
import app.audiobook.model.Audiobook;
import app.audiobook.util.AudiobookUtils;
import app.bookmarks.SingleButtonDialog;
import cz.teldario.ltaudiobookplayer.SettingsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * One of several per-item dialog callbacks. It folds the item at index into the shared result,
 * stores that result over the stored book with the dao's updateBookBlocking and counts down.
 * The call that reaches zero shows the summary dialog.
 */
public final class ReplaceItemHandler extends Lambda<Unit> implements Function1<Dialog, Unit> {
    public final ObjectRef<Audiobook> resultRef;
    public final List<Audiobook> items;
    public final int index;
    public final AudiobookDao dao;
    public final IntRef counter;
    public final SingleButtonDialog dialogFragment;
    public final SettingsActivity.SettingsFragment settingsFragment;

    public ReplaceItemHandler(ObjectRef<Audiobook> resultRef, List<Audiobook> items, int index, AudiobookDao dao, IntRef counter, SingleButtonDialog dialogFragment, SettingsActivity.SettingsFragment settingsFragment) {
        super(1);
        this.resultRef = resultRef;
        this.items = items;
        this.index = index;
        this.dao = dao;
        this.counter = counter;
        this.dialogFragment = dialogFragment;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public Unit invoke(Dialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        dialog.cancel();
        // resultRef carries the running merge across calls, so items are merged in the order the
        // callbacks fire.
        this.resultRef.element = AudiobookUtils.mergeAudiobook(this.resultRef.element, this.items.get(this.index));
        this.dao.updateBookBlocking(this.resultRef.element);
        this.counter.element--;
        // The check is "<= 0", not "== 0". Every call made after the count runs out shows the
        // summary dialog again.
        if (this.counter.element <= 0) {
            this.dialogFragment.show(this.settingsFragment.getParentFragmentManager(), "SingleButtonAlertDialog");
        }
        return Unit.INSTANCE;
    }
}
