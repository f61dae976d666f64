/*
 * Turns a six-argument Kotlin callback into a details-screen update on the UI thread. invoke casts
 * the untyped arguments and bundles them with the captured views into a MovieDetailsTask. It posts
 * that task through the activity's runOnUiThread and returns Unit.
 */
package app.callbacks;

import android.widget.ImageView;
import android.widget.TextView;

import com.jalritra.plus.DetalhesFilmeActivity;

/** Callback de 6 argumentos da DetalhesFilmeActivity: posta um
 *  DetailsUpdateTask (runOnUiThread) com os valores recebidos e as
 *  views capturadas. */
public final class DetailsUpdateFunction implements kotlin.jvm.functions.Function6<Object, Object, Object, Object, Object, Object, Object> {

    public final DetalhesFilmeActivity activity;
    public final ImageView poster;
    public final ImageView backdrop;
    public final TextView titleView;
    public final TextView yearView;
    public final TextView genreView;
    public final TextView ratingView;

    public DetailsUpdateFunction(DetalhesFilmeActivity activity, ImageView poster, ImageView backdrop,
                                 TextView titleView, TextView yearView, TextView genreView, TextView ratingView) {
        this.activity = activity;
        this.poster = poster;
        this.backdrop = backdrop;
        this.titleView = titleView;
        this.yearView = yearView;
        this.genreView = genreView;
        this.ratingView = ratingView;
    }

    @Override
    public Object invoke(Object backdropPath, Object posterPath, Object overview,
                    Object title, Object voteAverage, Object releaseYear) {
        // The fifth argument is the Double vote average and the sixth is the release year String,
        // so argument order matters. A wrong type throws ClassCastException on the calling thread
        // before anything is posted.
        activity.runOnUiThread(new MovieDetailsTask(
                activity,
                (String) backdropPath,
                (String) posterPath,
                poster,
                backdrop,
                titleView,
                (String) overview,
                yearView,
                (String) title,
                genreView,
                (String) releaseYear,
                ratingView,
                (Double) voteAverage));
        // Unit is returned without waiting. Off the UI thread the views change later, and on the
        // UI thread runOnUiThread runs the task at once.
        return kotlin.Unit.INSTANCE;
    }
}
