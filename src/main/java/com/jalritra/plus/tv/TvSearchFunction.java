/*
 * A one-argument Kotlin function bound to a TvSearchFragment that covers nine fragment callbacks,
 * from search failures and result pages to genre loads and opening details. The kind selects the
 * callback, and the argument is cast to that callback's type.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;
import com.jalritra.plus.repository.SearchContentsRepository;

import java.util.List;
import java.util.Map;

public final class TvSearchFunction implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final TvSearchFragment fragment;

    public TvSearchFunction(TvSearchFragment tvSearchFragment, int kind) {
        this.kind = kind;
        this.fragment = tvSearchFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Argument types by kind: 0 and 2 a Throwable; 1, 6, 7 and any value of 8 or more a
        // repository Result; 3 a ContentItem; 4 a List; 5 a Map. Kinds 0, 1 and 6 reach the Xtream
        // variants, while 2, 7 and the default reach the general ones. Pairing a kind with the
        // wrong argument type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return TvSearchFragment.onXtreamSearchFailed(this.fragment, (Throwable) obj);
            case 1:
                return TvSearchFragment.onXtreamSearchResults(this.fragment, (SearchContentsRepository.Result) obj);
            case 2:
                return TvSearchFragment.onSearchFailed(this.fragment, (Throwable) obj);
            case 3:
                return TvSearchFragment.openContentDetails(this.fragment, (ContentItem) obj);
            case 4:
                return TvSearchFragment.onItemsLoadedForCategories(this.fragment, (List) obj);
            case 5:
                return TvSearchFragment.onMovieGenresLoaded(this.fragment, (Map) obj);
            case 6:
                return TvSearchFragment.onXtreamPageLoaded(this.fragment, (SearchContentsRepository.Result) obj);
            case 7:
                return TvSearchFragment.onPageLoaded(this.fragment, (SearchContentsRepository.Result) obj);
            default:
                return TvSearchFragment.onSearchResults(this.fragment, (SearchContentsRepository.Result) obj);
        }
    }
}
