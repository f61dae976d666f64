/*
 * One-argument callback bound to a TvFilmesFragment that routes the value by caseId: 0 expects a
 * List for onContentsReceived, 1 a ContentItem for onCardClicked, and any other value a String for
 * onGenreSelected. The handler's return value goes back to the caller.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class FilmesFragmentCallback implements Function1<Object, Object> {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvFilmesFragment fragment;

    public FilmesFragmentCallback(TvFilmesFragment fragment, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                return TvFilmesFragment.onContentsReceived(this.fragment, (List) value);
            case 1:
                return TvFilmesFragment.onCardClicked(this.fragment, (ContentItem) value);
            default:
                return TvFilmesFragment.onGenreSelected(this.fragment, (String) value);
        }
    }
}
