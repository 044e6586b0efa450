/*
 * Click handler for a month row. It keeps the adapter and the row position from bind time. On
 * click it passes the clicked view and that position to the adapter's clickListener as a plain
 * item click. The listener is read when the click happens, so one assigned after binding is still
 * used.
 */
package app.audiobook.list;

import android.view.View;

import app.listener.AdapterItemListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Month row click that reports the bind-time position through onItemClick.
 */
public final class MonthClickListener implements View.OnClickListener {
    public final MonthAdapter owner;
    public final int position;

    public MonthClickListener(MonthAdapter monthAdapter, int position) {
        this.owner = monthAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        MonthAdapter monthAdapter = this.owner;
        int position = this.position;
        Intrinsics.checkNotNullParameter(monthAdapter, "this$0");
        AdapterItemListener adapterItemListener = monthAdapter.clickListener;
        // If no listener is set, the click is dropped.
        if (adapterItemListener != null) {
            Intrinsics.checkNotNullExpressionValue(view, "it");
            adapterItemListener.onItemClick(view, position);
        }
    }
}
