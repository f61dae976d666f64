/*
 * Adapts a Play services Task success result to a Kotlin callback. onSuccess casts the stored
 * target to the type expected for its selector and invokes it with the task's result unchanged.
 * Selectors 0 and 23 call the target as a plain Function1 with no cast. For every other selector,
 * the constructor's selector must match the target's class, or onSuccess throws ClassCastException
 * when the task completes.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.jalritra.plus.AdminContentsConfigActivity;
import com.jalritra.plus.AdminMasterCodesActivity;
import com.jalritra.plus.CanaisActivity;
import com.jalritra.plus.ChannelAdminActivity;
import com.jalritra.plus.ChatRoomActivity;
import com.jalritra.plus.DetalhesCanaisActivity;
import com.jalritra.plus.DetalhesFilmeActivity;

import app.ads.CallbackDispatcher;

public final class TaskSuccessListener implements OnSuccessListener {
    public final int selector;
    /**
     * Held as Function1 for every selector. Its concrete class is checked only at the cast in
     * onSuccess, not at construction.
     */
    public final kotlin.jvm.functions.Function1 target;

    public TaskSuccessListener(final kotlin.jvm.functions.Function1 target, final int selector) {
        this.selector = selector;
        this.target = target;
    }

    public final void onSuccess(final Object p0) {
        switch (this.selector) {
            default: {
                // Selectors above 28, and negative ones, land here and need a CallbackDispatcher,
                // as do selectors 1, 16, 17, 18, 22 and 27.
                final CallbackDispatcher callbackDispatcher8 = (CallbackDispatcher)this.target;
                callbackDispatcher8.invoke(p0);
                break;
            }
            case 28: {
                // 28 is the only selector that expects a ResultHandler3.
                final ResultHandler3 resultHandler3 = (ResultHandler3)this.target;
                resultHandler3.invoke(p0);
                break;
            }
            case 27: {
                final CallbackDispatcher callbackDispatcher = (CallbackDispatcher)this.target;
                callbackDispatcher.invoke(p0);
                break;
            }
            case 26: {
                // After the cast, the PhotoLoadCallback is invoked through the Function1
                // interface, so only the class check is specific to this type; selector 24 behaves
                // the same way.
                final PhotoLoadCallback photoLoadCallback = (PhotoLoadCallback)this.target;
                ((kotlin.jvm.functions.Function1) photoLoadCallback).invoke(p0);
                break;
            }
            case 25: {
                // ResultCallback2 is also expected for selector 6.
                final ResultCallback2 resultCallback2 = (ResultCallback2)this.target;
                resultCallback2.invoke(p0);
                break;
            }
            case 24: {
                final PhotoLoadCallback photoLoadCallback2 = (PhotoLoadCallback)this.target;
                ((kotlin.jvm.functions.Function1) photoLoadCallback2).invoke(p0);
                break;
            }
            case 23: {
                // Selectors 23 and 0 skip any cast, so any Function1 target works for them.
                final kotlin.jvm.functions.Function1 chatListCallback = this.target;
                chatListCallback.invoke(p0);
                break;
            }
            case 22: {
                final CallbackDispatcher callbackDispatcher3 = (CallbackDispatcher)this.target;
                callbackDispatcher3.invoke(p0);
                break;
            }
            case 21: {
                // Selectors 19, 20 and 21 all expect a ChannelAdminCallback.
                final ChannelAdminCallback channelAdminCallback = (ChannelAdminCallback)this.target;
                channelAdminCallback.invoke(p0);
                break;
            }
            case 20: {
                final ChannelAdminCallback channelAdminCallback2 = (ChannelAdminCallback)this.target;
                channelAdminCallback2.invoke(p0);
                break;
            }
            case 19: {
                final ChannelAdminCallback channelAdminCallback3 = (ChannelAdminCallback)this.target;
                channelAdminCallback3.invoke(p0);
                break;
            }
            case 18: {
                final CallbackDispatcher callbackDispatcher4 = (CallbackDispatcher)this.target;
                callbackDispatcher4.invoke(p0);
                break;
            }
            case 17: {
                final CallbackDispatcher callbackDispatcher5 = (CallbackDispatcher)this.target;
                callbackDispatcher5.invoke(p0);
                break;
            }
            case 16: {
                final CallbackDispatcher callbackDispatcher6 = (CallbackDispatcher)this.target;
                callbackDispatcher6.invoke(p0);
                break;
            }
            case 15: {
                // Selectors 14 and 15 both expect an AdultGateCallback, which is again called as a
                // Function1.
                final AdultGateCallback adultGateCallback = (AdultGateCallback)this.target;
                ((kotlin.jvm.functions.Function1) adultGateCallback).invoke(p0);
                break;
            }
            case 14: {
                final AdultGateCallback adultGateCallback2 = (AdultGateCallback)this.target;
                ((kotlin.jvm.functions.Function1) adultGateCallback2).invoke(p0);
                break;
            }
            case 13: {
                // Selectors 12 and 13 expect a ChannelsLoadCallback.
                final ChannelsLoadCallback channelsLoadCallback = (ChannelsLoadCallback)this.target;
                channelsLoadCallback.invoke(p0);
                break;
            }
            case 12: {
                final ChannelsLoadCallback channelsLoadCallback2 = (ChannelsLoadCallback)this.target;
                channelsLoadCallback2.invoke(p0);
                break;
            }
            case 11: {
                // Selectors 9, 10 and 11 expect an AdminPremiumConfigCallback.
                final AdminPremiumConfigCallback adminPremiumConfigCallback = (AdminPremiumConfigCallback)this.target;
                adminPremiumConfigCallback.invoke(p0);
                break;
            }
            case 10: {
                final AdminPremiumConfigCallback adminPremiumConfigCallback2 = (AdminPremiumConfigCallback)this.target;
                adminPremiumConfigCallback2.invoke(p0);
                break;
            }
            case 9: {
                final AdminPremiumConfigCallback adminPremiumConfigCallback3 = (AdminPremiumConfigCallback)this.target;
                adminPremiumConfigCallback3.invoke(p0);
                break;
            }
            case 8: {
                // 8 is the only selector that expects a ResultForwarder.
                final ResultForwarder resultForwarder = (ResultForwarder)this.target;
                resultForwarder.invoke(p0);
                break;
            }
            case 7: {
                // Selectors 2, 3, 4, 5 and 7 expect an AdminConfigBinder, while selector 6 between
                // them uses ResultCallback2.
                final AdminConfigBinder adminConfigBinder = (AdminConfigBinder)this.target;
                adminConfigBinder.invoke(p0);
                break;
            }
            case 6: {
                final ResultCallback2 resultCallback3 = (ResultCallback2)this.target;
                resultCallback3.invoke(p0);
                break;
            }
            case 5: {
                final AdminConfigBinder adminConfigBinder2 = (AdminConfigBinder)this.target;
                adminConfigBinder2.invoke(p0);
                break;
            }
            case 4: {
                final AdminConfigBinder adminConfigBinder3 = (AdminConfigBinder)this.target;
                adminConfigBinder3.invoke(p0);
                break;
            }
            case 3: {
                final AdminConfigBinder adminConfigBinder4 = (AdminConfigBinder)this.target;
                adminConfigBinder4.invoke(p0);
                break;
            }
            case 2: {
                final AdminConfigBinder adminConfigBinder5 = (AdminConfigBinder)this.target;
                adminConfigBinder5.invoke(p0);
                break;
            }
            case 1: {
                final CallbackDispatcher callbackDispatcher7 = (CallbackDispatcher)this.target;
                callbackDispatcher7.invoke(p0);
                break;
            }
            case 0: {
                final kotlin.jvm.functions.Function1 resultHandler4 = this.target;
                // The result is forwarded as it is, whatever type the Task produced.
                resultHandler4.invoke(p0);
                break;
            }
        }
    }
}
