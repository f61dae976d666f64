/*
 * A second Gson TypeToken for ContentItem, the same type as ContentItemTypeToken.
 */
package app.callbacks;

import com.google.gson.reflect.TypeToken;
import com.jalritra.plus.model.ContentItem;

public final class ContentItemTypeTokenAlt extends TypeToken<ContentItem> {
}
