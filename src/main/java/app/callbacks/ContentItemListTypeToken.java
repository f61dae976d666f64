/*
 * Gives Gson the full List<? extends ContentItem> type, which erasure would otherwise drop.
 */
package app.callbacks;

import com.google.gson.reflect.TypeToken;
import com.jalritra.plus.model.ContentItem;

import java.util.List;

public final class ContentItemListTypeToken extends TypeToken<List<? extends ContentItem>> {
}
