/*
 * Gives Gson the ContentItem type as a TypeToken for parsing.
 */
package app.callbacks;

import com.google.gson.reflect.TypeToken;
import com.jalritra.plus.model.ContentItem;

public final class ContentItemTypeToken extends TypeToken<ContentItem> {
}
