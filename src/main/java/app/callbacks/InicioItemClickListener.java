/*
 * Click listener that opens its bound content item through InicioActivity.openItem. The variant
 * picks a switch arm, but every arm makes the same call, so every variant opens the item.
 */
package app.callbacks;

import android.view.View;

import com.jalritra.plus.InicioActivity;
import com.jalritra.plus.model.ContentItem;

public final class InicioItemClickListener implements View.OnClickListener {
    private final int variant;
    private final ContentItem item;
    private final InicioActivity activity;

    public InicioItemClickListener(InicioActivity inicioActivity, ContentItem contentItem, int variant) {
        this.variant = variant;
        this.activity = inicioActivity;
        this.item = contentItem;
    }

    @Override
    public final void onClick(View object) {
        switch (this.variant) {
            default: {
                this.activity.openItem(this.item);
                return;
            }
            // Variant 0 falls out of the switch to the call below; other values take the default
            // arm.
            case 0: 
        }
        this.activity.openItem(this.item);
    }
}
