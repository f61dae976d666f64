package app.callbacks;

import android.content.Intent;

import com.jalritra.plus.SearchActivity;
import com.jalritra.plus.model.ContentItem;

/** Runnables de abertura de resultado de busca (2 variantes,
 *  discriminadas por kind): ambos repassam o mesmo estado capturado
 *  a um dos metodos estaticos da SearchActivity. */
public final class SearchResultOpener implements Runnable {

    /**
     * kind 0 calls openResult and every other value calls openResultAlternate. Both get the same
     * captured values, with query passed last.
     */
    public final int kind;
    public final String query;
    public final Intent intent;
    public final String title;
    public final ContentItem item;
    public final SearchActivity activity;

    public SearchResultOpener(String query, Intent intent, String title, ContentItem item, SearchActivity activity, int kind) {
        this.kind = kind;
        this.query = query;
        this.intent = intent;
        this.title = title;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> com.jalritra.plus.SearchActivity.openResult(intent, title, item, activity, query);
            default -> com.jalritra.plus.SearchActivity.openResultAlternate(intent, title, item, activity, query);
        }
    }
}
