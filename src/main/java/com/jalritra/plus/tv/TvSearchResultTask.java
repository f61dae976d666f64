/*
 * A Runnable that holds a search fragment and one repository Result, so the result can be applied
 * later by one of four fragment methods chosen by kind.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.repository.SearchContentsRepository;

public final class TvSearchResultTask implements Runnable {
    public final int kind;
    public final TvSearchFragment fragment;
    /**
     * The same Result instance given to the constructor is handed to the method when run.
     */
    public final SearchContentsRepository.Result result;

    public TvSearchResultTask(TvSearchFragment tvSearchFragment, SearchContentsRepository.Result result, int kind) {
        this.kind = kind;
        this.fragment = tvSearchFragment;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 applies Xtream search results, 1 appends loaded items and 2 appends a search
        // page; 3 or any other value applies general search results.
        switch (this.kind) {
            case 0:
                TvSearchFragment.applyXtreamSearchResults(this.fragment, this.result);
                break;
            case 1:
                TvSearchFragment.appendLoadedItems(this.fragment, this.result);
                break;
            case 2:
                TvSearchFragment.appendSearchPageItems(this.fragment, this.result);
                break;
            default:
                TvSearchFragment.applySearchResults(this.fragment, this.result);
                break;
        }
    }
}
