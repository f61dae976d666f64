/*
 * Handles the delete entry of an order's popup menu by passing the target BoostRequest to the
 * adapter's icons callback, cast to MyOrdersActionCallback.
 */
package app.feed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.callbacks.MyOrdersActionCallback;

import com.jalritra.app.R;

/** Popup menu listener that handles the delete-order item. */
public final class DeleteOrderMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final boolean showDelete;
    public final OrderAdapter holder;
    public final BoostRequest target;
    public DeleteOrderMenuListener(boolean showDelete, OrderAdapter holder, BoostRequest target) { this.showDelete = showDelete; this.holder = holder; this.target = target; }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_order) {
                                    // When deletion is not allowed, the item is still consumed
                                    // silently. Any other menu id returns false.
                                    if (showDelete) {
                ((MyOrdersActionCallback) holder.icons).invoke(target);
            }
            return true;
                                }
        return false;
    }
}
