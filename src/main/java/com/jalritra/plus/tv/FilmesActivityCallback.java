/*
 * One-argument callback tied to a TvFilmesActivity. caseId 0 treats the value as a List and passes
 * it to onMoviesLoaded; any other caseId treats it as a ContentItem for onCardSelected.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FilmesActivityCallback implements Function1<Object, Object> {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvFilmesActivity activity;

    public FilmesActivityCallback(TvFilmesActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                return TvFilmesActivity.onMoviesLoaded(this.activity, (List) value);
            // The raw List cast is unchecked, so the element types are not verified here.
            default:
                return TvFilmesActivity.onCardSelected(this.activity, (ContentItem) value);
        }
    }
}
