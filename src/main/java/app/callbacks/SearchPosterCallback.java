/*
 * Callback that receives a poster path and builds a full TMDB image URL from it. It then posts a
 * SearchResultOpener to the UI thread with that URL and the stored intent, poster string and item.
 * A null path produces a null URL rather than an error.
 */
package app.callbacks;

import android.content.Intent;

import com.jalritra.plus.SearchActivity;
import com.jalritra.plus.model.ContentItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SearchPosterCallback implements Function1<String, Unit> {
    private final int variant;
    private final Intent new_series_intent;
    private final String poster;
    private final ContentItem series;
    private final SearchActivity activity;

    public SearchPosterCallback(SearchActivity searchActivity, Intent intent, String string, ContentItem contentItem, int variant) {
        this.variant = variant;
        this.activity = searchActivity;
        this.new_series_intent = intent;
        this.poster = string;
        this.series = contentItem;
    }

    @Override
    public final Unit invoke(String object) {
        String url;
        String path;
        // Variant 0 falls through the empty case to the code after the switch and passes mode 1;
        // other variants pass mode 0. Both arms build the URL the same way.
        switch (this.variant) {
            default: {
                path = (String)object;
                url = path != null ? "https://image.tmdb.org/t/p/w500".concat(path) : null;
                SearchActivity searchActivity2 = this.activity;
                searchActivity2.runOnUiThread(new SearchResultOpener(url, this.new_series_intent, this.poster, this.series, searchActivity2, 0));
                return Unit.INSTANCE;
            }
            case 0: 
        }
        String posterPath = (String)object;
        path = posterPath != null ? "https://image.tmdb.org/t/p/w500".concat(posterPath) : null;
        SearchActivity searchActivity = this.activity;
        searchActivity.runOnUiThread(new SearchResultOpener(path, this.new_series_intent, this.poster, this.series, searchActivity, 1));
        return Unit.INSTANCE;
    }
}
