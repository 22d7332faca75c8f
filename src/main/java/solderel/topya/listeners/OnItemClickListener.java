package solderel.topya.listeners;

import android.view.View;

/**
 * Receives a tap on an adapter row: the row's view (may be null) and its position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
