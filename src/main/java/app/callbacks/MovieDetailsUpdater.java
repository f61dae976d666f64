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

import collections.CollectionUtils2;
import images.ImageRequests;
import text.StringUtils;
import text.StringUtils2;
import app.feed.Actor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills the movie detail screen from one VodInfo. It does nothing once the activity is finishing
 * or destroyed, so it never writes into views that are going away.
 */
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
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // Only http(s) image URLs are loaded
        String backdropUrl = vodInfo.getBackdropUrl();
        // A null URL, or one whose scheme is not http or https, becomes null. No image request is
        // then started, and the view keeps what it already shows.
        String safeBackdropUrl = backdropUrl != null && (StringUtils2.startsWith(backdropUrl, "http://", false) || StringUtils2.startsWith(backdropUrl, "https://", false)) ? backdropUrl : null;
        String posterUrl = vodInfo.getPosterUrl();
        String safePosterUrl = posterUrl != null && (StringUtils2.startsWith(posterUrl, "http://", false) || StringUtils2.startsWith(posterUrl, "https://", false)) ? posterUrl : null;
        // An empty URL is skipped as well. When a load does start, the placeholder is shown while
        // it loads and again if it fails.
        if (safeBackdropUrl != null && safeBackdropUrl.length() != 0) ((RequestBuilder<?>) ImageRequests.load(backdropView, safeBackdropUrl, R.drawable.placeholder)).error(R.drawable.placeholder).centerCrop().into(backdropView);
        if (safePosterUrl != null && safePosterUrl.length() != 0) ((RequestBuilder<?>) ImageRequests.load(posterView, safePosterUrl, R.drawable.placeholder)).error(R.drawable.placeholder).centerCrop().into(posterView);
        // Null or blank title, plot and date are not written, so the layout's existing text stays.
        if (vodInfo.getTitle() != null && !StringUtils.isBlank(vodInfo.getTitle())) titleView.setText(vodInfo.getTitle());
        if (vodInfo.getPlot() != null && !StringUtils.isBlank(vodInfo.getPlot())) plotView.setText(vodInfo.getPlot());
        if (vodInfo.getReleaseDate() != null && !StringUtils.isBlank(vodInfo.getReleaseDate())) releaseDateView.setText(vodInfo.getReleaseDate());
        Number rating = vodInfo.getRating();
        // The rating is rounded to one decimal in the default locale, so 7.25 shows as "7.3" (or
        // "7,3" in some locales). A missing rating shows "-".
        ratingView.setText(rating != null ? String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(rating.doubleValue())}, 1)) : "-");
        Iterable<String> cast = vodInfo.getCast();
        // The list starts at the cast's size, or at 10 when the size is unknown. An empty cast
        // gives an empty list, and each name becomes an Actor with a null second argument.
        List<Actor> actors = new ArrayList<>(CollectionUtils2.collectionSizeOrDefault(cast, 10));
        for (String name : cast) actors.add(new Actor(name, null));
        androidx.recyclerview.widget.k_2 adapter = new androidx.recyclerview.widget.k_2(actors);
        castList.setAdapter(adapter);
        castList.setLayoutManager(new LinearLayoutManager(0));
    }
}
