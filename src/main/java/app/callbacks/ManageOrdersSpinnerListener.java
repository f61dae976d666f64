/*
 * Spinner selection listener that reloads the order list in ManageOrdersActivity when an item is
 * picked.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.jalritra.plus.ManageOrdersActivity;

public final class ManageOrdersSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final int variant;
    private final ManageOrdersActivity activity;

    public ManageOrdersSpinnerListener(ManageOrdersActivity manageOrdersActivity, int variant) {
        this.variant = variant;
        this.activity = manageOrdersActivity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // Variants 0 and 1 reload only while the activity's unusedFlag is false; any other variant
        // reloads on every selection. The selected position and id are not passed on.
        switch (this.variant) {
            case 0:
                if (!this.activity.unusedFlag) {
                    this.activity.loadAllOrders();
                    return;
                }
                return;
            case 1:
                if (!this.activity.unusedFlag) {
                    this.activity.loadAllOrders();
                    return;
                }
                return;
            default:
                this.activity.loadAllOrders();
                return;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
        // The switch has no cases, so clearing the selection does nothing for any variant.
        switch (this.variant) {
        }
    }
}
