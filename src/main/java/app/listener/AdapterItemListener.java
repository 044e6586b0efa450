/*
 * Callbacks a list adapter raises for an item's clicks and value changes, each carrying the view
 * and the item's position.
 */
package app.listener;

import android.view.View;

public interface AdapterItemListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onItemMenuClick(View view, int position);

    void onItemValueChanged(View view, Object value, int position);
}
