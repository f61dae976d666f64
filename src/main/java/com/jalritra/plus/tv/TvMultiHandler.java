/*
 * A one-argument Kotlin function holding two untyped captured values whose types depend on kind.
 * Invoke casts both captured values and the argument, then returns what the chosen static method
 * returns. It serves channels, favorites, home, player, premium-gate and search code, so each
 * creator must pass its values in the order its kind expects.
 */
package com.jalritra.plus.tv;

import android.content.Context;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.jalritra.plus.model.ContentItem;

import java.util.Map;

import kotlin.jvm.functions.Function2;

public final class TvMultiHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    /**
     * For kinds 6 and above this is a Map; for lower kinds it is an activity, a Context or a
     * function.
     */
    public final Object first;
    public final Object second;

    /**
     * The kind comes first here, unlike the other dispatchers in this package, which take it last.
     */
    public TvMultiHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Per kind the argument is: 0 a DocumentSnapshot with an activity and a Task; 1 a
        // ContentItem with a function and an item; 2 a ContentItem with a Context and a
        // two-argument function; 3 a DocumentSnapshot with the home activity and an ImageView; 4 a
        // String with the player activity and a PlayerView; 5 a DocumentSnapshot with two
        // functions; 6 a Map with a Map and the search activity; any other value a Map with a Map
        // and the search fragment.
        switch (this.kind) {
            case 0:
                return TvCanaisActivity.onCategoriesLoaded((TvCanaisActivity) this.first, (Task) this.second, (DocumentSnapshot) obj);
            case 1:
                return TvFavoritesUtil.ensureItemDataCallback((kotlin.jvm.functions.Function1) this.first, (ContentItem) this.second, (ContentItem) obj);
            case 2:
                return TvFavoritesUtil.onHydratedItem((Context) this.first, (Function2) this.second, (ContentItem) obj);
            case 3:
                return TvHomeActivity.loadProfileIcon((TvHomeActivity) this.first, (ImageView) this.second, (DocumentSnapshot) obj);
            case 4:
                return TvPlayerActivity.handleSignedUrl((TvPlayerActivity) this.first, (PlayerView) this.second, (String) obj);
            case 5:
                return TvPremiumGate.onPremiumSnapshot((kotlin.jvm.functions.Function0) this.first, (kotlin.jvm.functions.Function1) this.second, (DocumentSnapshot) obj);
            case 6:
                // For kind 6 and the default, the captured map comes first and the activity or
                // fragment second, the reverse of kinds 0, 3 and 4.
                return TvSearchActivity.combineGenres((Map) this.first, (TvSearchActivity) this.second, (Map) obj);
            default:
                return TvSearchFragment.onGenresLoaded((Map) this.first, (TvSearchFragment) this.second, (Map) obj);
        }
    }
}
