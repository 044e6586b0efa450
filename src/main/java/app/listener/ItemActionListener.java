/*
 * Callbacks for actions on one audiobook in a list. Each receives the triggering view, the
 * audiobook itself and its position, so a handler needs no lookup by index.
 */
package app.listener;

import android.view.View;

import app.audiobook.model.Audiobook;

public interface ItemActionListener {
    void onItemHide(View view, Audiobook audiobook, int position);

    void onItemListen(View view, Audiobook audiobook, int position);

    void onItemDelete(View view, Audiobook audiobook, int position);

    void onItemPlay(View view, Audiobook audiobook, int position);

    void onItemDetail(View view, Audiobook audiobook, int position);

    void onItemLongPress(View view, Audiobook audiobook, int position);
}
