/*
 * Six-argument Kotlin function callback that receives fetched metadata. It hands part of that
 * metadata to a RatingUpdater on the UI thread, together with the four TextViews it was built
 * with. Only the third to sixth arguments are read: two strings, a Double score and an extra
 * string. The first two arguments are not used.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.jalritra.plus.InicioActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function6;

public final class MetadataCallback implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    private final Context context;
    private final TextView extras;
    private final TextView rating;
    private final TextView subtitle;
    private final TextView year;

    public MetadataCallback(Context context, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.context = context;
        this.subtitle = textView;
        this.year = textView2;
        this.rating = textView3;
        this.extras = textView4;
    }

    @Override
    public final Object invoke(Object year, Object finalGenre, Object rating, Object originalGenre, Object poster, Object object) {
        // These casts throw ClassCastException if the caller passes other types, while null passes
        // through every cast.
        String title = (String)rating;
        String subtitle = (String)originalGenre;
        Double score = (Double)poster;
        String extraText = (String)object;
        int ignored = InicioActivity.DEFAULT_VALUE;
        // runOnUiThread exists only on Activity. With a context that is not an Activity, such as
        // the application context, the update is dropped without error.
        Activity activity = this.context instanceof Activity ? (Activity)this.context : null;
        if (activity != null) {
            activity.runOnUiThread(new RatingUpdater(title, this.subtitle, subtitle, this.year, score, this.rating, this.extras, 0));
        }
        return Unit.INSTANCE;
    }
}
