package app.download;

import android.view.View;

import ui.OptionsAdapter;
import ui.OptionsHost;

/**
 * The media3 options-popup branch of SeriesClickListener (PlayerControlView's settings popup),
 * moved here unchanged: no project file builds it, and media3 does not expose these classes, so
 * this class is left out of the build.
 *
 * Kind 0 selects a season on the series screen. Other kinds pick an entry in an options popup, and
 * item's type depends on kind.
 */
public final class SeriesClickListenerLibrary implements View.OnClickListener {

    public final int kind;
    public final int position;
    public final Object item;

    public SeriesClickListenerLibrary(Object item, int position, int kind) {
        this.kind = kind;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {

        int kind = this.kind;
        int position = this.position;
        Object item = this.item;

        switch (kind) {
            default:
                OptionsAdapter holder = (OptionsAdapter)item;
                OptionsHost owner = holder.owner;
                // Re-picking the current option skips applyOption, but the popup closes in both
                // cases.
                if (position != holder.selectedIndex) {
                    OptionsHost.applyOption(owner, holder.options[position]);
                }
                owner.popup.dismiss();
        }

    }   
}
