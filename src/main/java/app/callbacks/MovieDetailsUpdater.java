/*
 * Fills a movie details screen from a fetched VOD info object; it changes views, so it must run on
 * the main thread. It returns without touching anything once the activity is finishing or
 * destroyed. Images load through Glide only from http or https URLs, and title, plot and release
 * date are set only when non-blank, keeping earlier text otherwise. The rating is formatted to one
 * decimal, and the cast names become a horizontal list of Ator items shown by an ActorAdapter.
 */
package app.callbacks;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.jalritra.app.R;
import com.jalritra.plus.DetalhesFilmeActivity;
import com.jalritra.plus.repository.XtreamVodSource;

import com.bumptech.glide.Glide;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import app.feed.Ator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MovieDetailsUpdater implements Runnable {
    public final DetalhesFilmeActivity activity;
    public final XtreamVodSource.VodInfo vodInfo;
    public final ImageView backdropView;
    public final ImageView posterView;
    public final TextView titleView;
    public final TextView plotView;
    public final TextView releaseDateView;
    public final TextView ratingView;
    public final RecyclerView castList;

    public MovieDetailsUpdater(
            DetalhesFilmeActivity activity,
            XtreamVodSource.VodInfo vodInfo,
            ImageView backdropView,
            ImageView posterView,
            TextView titleView,
            TextView plotView,
            TextView releaseDateView,
            TextView ratingView,
            RecyclerView castList
    ) {
        this.activity = activity;
        this.vodInfo = vodInfo;
        this.backdropView = backdropView;
        this.posterView = posterView;
        this.titleView = titleView;
        this.plotView = plotView;
        this.releaseDateView = releaseDateView;
        this.ratingView = ratingView;
        this.castList = castList;
    }

    @Override public void run() {
        Activity activity = this.activity;
        XtreamVodSource.VodInfo vodInfo = this.vodInfo;
        ImageView backdropView = this.backdropView;
        ImageView posterView = this.posterView;
        TextView titleView = this.titleView;
        TextView plotView = this.plotView;
        TextView releaseDateView = this.releaseDateView;
        TextView ratingView = this.ratingView;
        RecyclerView castList = this.castList;
        // Checked once at the start only; nothing below rechecks the activity's state.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // Only http(s) image URLs are loaded
        String backdropUrl = vodInfo.getBackdropUrl();
        String safeBackdropUrl = backdropUrl != null && (StringsKt.startsWith(backdropUrl, "http://", false) || StringsKt.startsWith(backdropUrl, "https://", false)) ? backdropUrl : null;
        String posterUrl = vodInfo.getPosterUrl();
        String safePosterUrl = posterUrl != null && (StringsKt.startsWith(posterUrl, "http://", false) || StringsKt.startsWith(posterUrl, "https://", false)) ? posterUrl : null;
        // A rejected, null or empty URL leaves the image view unchanged; the placeholder appears
        // only while a load is pending and again if it fails.
        if (safeBackdropUrl != null && safeBackdropUrl.length() != 0) ((RequestBuilder<?>) Glide.with(backdropView).load(safeBackdropUrl).placeholder(R.drawable.placeholder)).error(R.drawable.placeholder).centerCrop().into(backdropView);
        if (safePosterUrl != null && safePosterUrl.length() != 0) ((RequestBuilder<?>) Glide.with(posterView).load(safePosterUrl).placeholder(R.drawable.placeholder)).error(R.drawable.placeholder).centerCrop().into(posterView);
        // A blank string such as "  " counts as missing, leaving the view's existing text.
        if (vodInfo.getTitle() != null && !StringsKt.isBlank(vodInfo.getTitle())) titleView.setText(vodInfo.getTitle());
        if (vodInfo.getPlot() != null && !StringsKt.isBlank(vodInfo.getPlot())) plotView.setText(vodInfo.getPlot());
        if (vodInfo.getReleaseDate() != null && !StringsKt.isBlank(vodInfo.getReleaseDate())) releaseDateView.setText(vodInfo.getReleaseDate());
        Number rating = vodInfo.getRating();
        // String.format uses the default locale, so a rating of 8 shows "8.0" or "8,0" depending
        // on it; a null rating shows "-".
        ratingView.setText(rating != null ? String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(rating.doubleValue())}, 1)) : "-");
        Iterable<String> cast = vodInfo.getCast();
        // collectionSizeOrDefault uses the cast's size when it is a Collection and 10 otherwise,
        // only as the list's initial capacity.
        List<Ator> actors = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cast, 10));
        // Each Ator gets only a name, with null as its second constructor argument.
        for (String name : cast) actors.add(new Ator(name, null));
        app.feed.ActorAdapter adapter = new app.feed.ActorAdapter(actors);
        castList.setAdapter(adapter);
        // Orientation 0 is horizontal, and false keeps the normal item order.
        castList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
    }
}
