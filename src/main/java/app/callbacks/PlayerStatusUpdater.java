/*
 * Runnable that shows a cast or playback status string in a TextView and hides a container view
 * for certain statuses. Variants 0 to 2 use PlayerChannelActivity.showCastStatus and hide the
 * container with View.GONE, skipping a null container. Variants 3 and 4, and any other value, use
 * PlayerExoActivity.showTitleOverlay and PlayerExoActivity.hideView. The arms within each of these
 * two groups are identical.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import com.jalritra.plus.PlayerChannelActivity;
import com.jalritra.plus.PlayerExoActivity;

import kotlin.text.StringsKt;

public final class PlayerStatusUpdater implements Runnable {
    private final int variant;
    /**
     * The status text shown to the user; its prefix decides whether the container is hidden.
     */
    private final String castName;
    private final View container;
    private final TextView tv;

    public PlayerStatusUpdater(String string, TextView textView, View view, int variant) {
        this.variant = variant;
        this.castName = string;
        this.tv = textView;
        this.container = view;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            default: {
                TextView textView = this.tv;
                String string = this.castName;
                View view = this.container;
                PlayerExoActivity.showTitleOverlay(textView, string, view);
                // The container is hidden only when the status starts with one of these two strings. Any
                // other status leaves it visible.
                if (StringsKt.startsWith(string, "Reproduzindo", true) || StringsKt.startsWith(string, "Desconectado", true)) {
                    PlayerExoActivity.hideView(view);
                }
                return;
            }
            case 4: {
                TextView textView = this.tv;
                String string = this.castName;
                View view = this.container;
                PlayerExoActivity.showTitleOverlay(textView, string, view);
                // Passing true makes the prefix test ignore case, so "reproduzindo agora" matches
                // as well as "Reproduzindo". A status such as "Conectando" leaves the container
                // visible.
                if (StringsKt.startsWith(string, "Reproduzindo", true) || StringsKt.startsWith(string, "Desconectado", true)) {
                    PlayerExoActivity.hideView(view);
                }
                return;
            }
            case 3: {
                TextView textView = this.tv;
                String string = this.castName;
                View view = this.container;
                PlayerExoActivity.showTitleOverlay(textView, string, view);
                if (StringsKt.startsWith(string, "Reproduzindo", true) || StringsKt.startsWith(string, "Desconectado", true)) {
                    PlayerExoActivity.hideView(view);
                }
                return;
            }
            case 2: {
                TextView textView = this.tv;
                String string = this.castName;
                View view = this.container;
                PlayerChannelActivity.showCastStatus(textView, string, view);
                if (StringsKt.startsWith(string, "Reproduzindo", true) || StringsKt.startsWith(string, "Desconectado", true)) {
                    // The container may be null on this path. View.GONE also removes the view's layout space.
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                return;
            }
            case 1: {
                TextView textView = this.tv;
                String string = this.castName;
                View view = this.container;
                PlayerChannelActivity.showCastStatus(textView, string, view);
                if (StringsKt.startsWith(string, "Reproduzindo", true) || StringsKt.startsWith(string, "Desconectado", true)) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                return;
            }
            // Variant 0 has no body here and continues past the switch to the
            // PlayerChannelActivity code below.
            case 0: 
        }
        TextView textView = this.tv;
        String string = this.castName;
        View view = this.container;
        PlayerChannelActivity.showCastStatus(textView, string, view);
        if (StringsKt.startsWith(string, "Reproduzindo", true) || StringsKt.startsWith(string, "Desconectado", true)) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
