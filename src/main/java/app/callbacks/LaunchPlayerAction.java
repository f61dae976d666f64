/*
 * A Kotlin no-argument function that starts the activity described by an Intent from an
 * InicioActivity and returns Unit. The variant only changes what is logged before the launch.
 * Variant 0 logs nothing, 1 logs with the URL masked, and any other variant logs the intent's
 * "videoUrl" extra.
 */
package app.callbacks;

import android.content.Intent;
import android.util.Log;

import com.jalritra.plus.InicioActivity;

public final class LaunchPlayerAction implements kotlin.jvm.functions.Function0<Object> {

    public final int variant;
    public final Intent intent;
    public final InicioActivity context;

    public LaunchPlayerAction(Intent intent, InicioActivity inicioActivity, int variant) {
        this.variant = variant;
        this.intent = intent;
        this.context = inicioActivity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.variant) {
            case 0:
                this.context.startActivity(this.intent);
                return unit;
            case 1:
                // Logging sits in its own try so a failure there cannot stop startActivity.
                try {
                    Log.d("CW_SignedUrl", "launching PlayerExoActivity with url=<hidden> (signed)");
                } catch (Throwable ignored) {
                }
                this.context.startActivity(this.intent);
                return unit;
            default:
                try {
                    // getStringExtra returns null when the extra is missing, which prints as
                    // 'null'.
                    Log.d("CW_SignedUrl", "launching PlayerExoActivity with url='" + this.intent.getStringExtra("videoUrl") + "' (fallback)");
                } catch (Throwable ignored) {
                }
                this.context.startActivity(this.intent);
                return unit;
        }
    }

    /**
     * Builds the variant 0 action, which launches without logging.
     */
    public LaunchPlayerAction(InicioActivity inicioActivity, Intent intent) {
        this.variant = 0;
        this.context = inicioActivity;
        this.intent = intent;
    }
}
