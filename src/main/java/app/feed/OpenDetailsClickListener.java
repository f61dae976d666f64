/*
 * Opens a details screen for a reported title using only what the report row has already loaded.
 * It rebuilds a ContentItem from the holder's cached title, subtitle, poster and extra image plus
 * the report's content id. It then starts DetalhesFilmeActivity for movies or
 * DetalhesSeriesActivity for series, passing the item and a content type. A report that is neither
 * movie nor series starts nothing.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.callbacks.GroupedReport;

import com.jalritra.plus.DetalhesFilmeActivity;
import com.jalritra.plus.DetalhesSeriesActivity;
import com.jalritra.plus.model.ContentItem;

/** Opens the movie or series details screen for a report's content. */
public final class OpenDetailsClickListener implements View.OnClickListener {
    public final ReportViewHolder holder;
    public final boolean isMovie;
    public final boolean isSeries;
    public final GroupedReport item;
    public OpenDetailsClickListener(ReportViewHolder holder, boolean isMovie, boolean isSeries, GroupedReport item) { this.holder = holder; this.isMovie = isMovie; this.isSeries = isSeries; this.item = item; }
    @Override
    public void onClick(View v) {
        ReportViewHolder h = holder;
        GroupedReport item = this.item;

        Context ctx = h.itemView.getContext();
        // type falls back to the report's own mediaType only when both flags are false, and in
        // that case no activity is started.
        String type = isMovie ? "movie" : isSeries ? "series" : item.mediaType;

        // Fields that have not loaded become empty strings, so a click before loading finishes
        // still opens the screen with blank text.
        String title    = h.loadedTitle   != null ? h.loadedTitle   : "";
        String subtitle = h.loadedSubtitle != null ? h.loadedSubtitle : "";
        String poster   = h.loadedPosterUrl != null ? h.loadedPosterUrl : "";
        String banner   = h.loadedExtra    != null ? h.loadedExtra    : "";
        // Unlike type, mediaType defaults to movie, so both flags false gives "movie" here.
        String mediaType = isSeries ? "series" : "movie";
        String playUrl = "";
        // Movies get a video file URL built from the content id, and series get a catalog page
        // URL. Any other type keeps an empty playUrl.
        if (isMovie) playUrl = "https://cdn.video.example/movie/" + item.contentId + ".mp4";
        else if (isSeries) playUrl = "https://catalog.example/tv/" + item.contentId;

        // The content id is passed both as a string and as an int, and the remaining fields get
        // fixed defaults: 0, empty string, false and nulls.
        ContentItem contentItem = new ContentItem(
                String.valueOf(item.contentId), (int) item.contentId, poster, banner,
                title, subtitle, mediaType, playUrl, 0, "", false, false,
                null, null, null);

        if (isMovie) {
            Intent intent = new Intent(ctx, DetalhesFilmeActivity.class);
            intent.putExtra("content_type", type);
            intent.putExtra("content_item", contentItem);
            ctx.startActivity(intent);
        } else if (isSeries) {
            Intent intent = new Intent(ctx, DetalhesSeriesActivity.class);
            intent.putExtra("content_type", type);
            intent.putExtra("content_item", contentItem);
            ctx.startActivity(intent);
        }
    }
}
