package app.listener;

import android.view.View;

import app.audiobook.model.Audiobook;

public interface ItemActionListener {
    void onItemDelete(View view, Audiobook audiobook, int position);

    void onItemEdit(View view, Audiobook audiobook, int position);

    void onItemMove(View view, Audiobook audiobook, int position);

    void onItemPlay(View view, Audiobook audiobook, int position);

    void onItemSelect(View view, Audiobook audiobook, int position);

    void onItemLongPress(View view, Audiobook audiobook, int position);
}
