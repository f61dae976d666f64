package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.app.job.JobInfo;
import android.graphics.drawable.Icon;
import android.media.AudioFocusRequest;
import android.util.Rational;

import com.jalritra.plus.PlayerChannelActivity;
import com.jalritra.plus.PlayerExoActivity;

import java.util.List;

public abstract class NotificationCompat {

    public static void noop() {

    }

    public static void noop1() {

    }

    public static void setRequiresBatteryNotLow(JobInfo.Builder intoBuilder,boolean require) {
        intoBuilder.setRequiresBatteryNotLow(require);
    }

    public static void setRequiresStorageNotLow(JobInfo.Builder intoBuilder,boolean require) {
        intoBuilder.setRequiresStorageNotLow(require);
    }

    public static void enterPipMode(final PlayerExoActivity activity, final PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }

    /**
     * Keep this id fixed: a new id creates a separate channel, and importance cannot be changed
     * once the channel exists.
     */
    public static NotificationChannel createOrdersChannel() {
        return new NotificationChannel(
                "MegaPlay.orders",
                "Pedidos e Novidades",
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static PictureInPictureParams.Builder newPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static RemoteAction newRemoteAction(Icon icon, String title, String desc, PendingIntent intent) {
        return new RemoteAction(icon, title, desc, intent);
    }

    public static AudioFocusRequest.Builder newAudioFocusBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static AudioFocusRequest.Builder setWillPauseWhenDucked(AudioFocusRequest.Builder builder) {
        // False lets the system lower volume instead of the app pausing itself.
        return builder.setWillPauseWhenDucked(false);
    }

    public static void setChannelDescription(NotificationChannel channel) {
        // Description and badge can still be updated after the channel is created.
        channel.setDescription("Notificações do MegaPlay para pedidos e conteúdos adicionados");
    }

    public static void setShowBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }


    /**
     * An aspect ratio outside the allowed range makes entering picture-in-picture throw.
     */
    public static void setAspectRatio(PictureInPictureParams.Builder p,Rational r) {
        p.setAspectRatio(r);
    }

    public static void setActions(PictureInPictureParams.Builder p,List<RemoteAction> a) {
        p.setActions(a);
    }

    /**
     * Same call as enterPipMode, for the channel player activity.
     */
    public static void enterChannelPipMode(PlayerChannelActivity activity, PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }

}
