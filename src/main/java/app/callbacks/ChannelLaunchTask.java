/*
 * Starts playback of a chosen channel, optionally behind an interstitial ad. invoke builds a
 * ChannelZapAction from the loading dialog, item list, position, channel and label. It then either
 * runs the action at once or hands it to the shared InterstitialAdManager's gatePlay, wrapped in
 * DispatchingInvoker, instead of running it here.
 */
package app.callbacks;

import com.jalritra.plus.CanaisActivity;
import com.jalritra.plus.model.Channel;

import java.util.ArrayList;

import app.ads2.InterstitialAdManager;
import app.ads2.LoadingDialog;

public final class ChannelLaunchTask implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final CanaisActivity activity;
    public final boolean skipAd;
    public final LoadingDialog adController;
    public final ArrayList items;
    public final int position;
    public final Channel channel;
    public final String label;

    public ChannelLaunchTask(final CanaisActivity activity, final boolean skipAd, final LoadingDialog adController, final ArrayList items, final int position, final Channel channel, final String label) {
        this.activity = activity;
        this.skipAd = skipAd;
        this.adController = adController;
        this.items = items;
        this.position = position;
        this.channel = channel;
        this.label = label;
    }

    @Override
    public final kotlin.Unit invoke() {
        final CanaisActivity activity = this.activity;
        final ChannelZapAction channelZapAction = new ChannelZapAction(this.adController, activity, this.items, this.position, this.channel, this.label);
        // The ad gate is skipped when the activity has ads turned off or the caller asked to skip
        // it; either flag alone is enough.
        if (activity.adsDisabled || this.skipAd) {
            channelZapAction.invoke();
        }
        else {
            InterstitialAdManager.Companion.getInstance(activity).gatePlay(activity, false, (kotlin.jvm.functions.Function0) new DispatchingInvoker(channelZapAction, 1));
        }
        return kotlin.Unit.INSTANCE;
    }
}
