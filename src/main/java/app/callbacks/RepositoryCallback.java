/*
 * Kotlin one-argument callback that turns a repository result into a value for the wrapped
 * callback, with the selector choosing the conversion. Selectors 0 and 2 read a Firestore
 * DocumentSnapshot and resolve a display name, and 0 also stores that name in
 * ReferralInviteAdapter.nameCache. Selector 1 filters a content list by type, and any other value
 * hands the list to VodRepository.filterByType. Every branch returns Unit after calling the
 * callback or passing it on.
 */
package app.callbacks;

import com.google.firebase.firestore.DocumentSnapshot;
import com.jalritra.plus.model.ContentItem;

import java.util.ArrayList;
import com.jalritra.plus.repository.VodRepository;

import java.util.List;
import java.util.Map;

public final class RepositoryCallback implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final String key;
    /**
     * Receives the result: a String name for selectors 0 and 2, and a possibly null filtered List
     * for selector 1.
     */
    public final kotlin.jvm.functions.Function1 callback;

    public RepositoryCallback(final int selector, final String key, final kotlin.jvm.functions.Function1 callback) {
        this.selector = selector;
        this.key = key;
        this.callback = callback;
    }

    /**
     * The two-argument form always yields selector 1, the type filter.
     */
    public RepositoryCallback(final String key, final kotlin.jvm.functions.Function1 callback) {
        this.selector = 1;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final Object invoke(final Object p0) {
        switch (this.selector) {
            default: {
                // The key and callback are handed to filterByType instead of being used here.
                VodRepository.INSTANCE.filterByType(this.key, this.callback, (List)p0);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                // FeedRepository.resolveUserName: the first non-blank of data.nome,
                // data.displayName, name and displayName, else the key (the provider's name).
                final kotlin.jvm.functions.Function1 callback = this.callback;
                final DocumentSnapshot snap = (DocumentSnapshot)p0;
                final Object data = snap.get("data");
                final Map dataMap = (data instanceof Map) ? (Map)data : null;
                // For example, a blank data.nome with data.displayName "X" gives "X" even when the
                // top-level name is set. Non-String values, such as numbers, are skipped.
                final Object[] candidates = {
                        dataMap != null ? dataMap.get("nome") : null,
                        dataMap != null ? dataMap.get("displayName") : null,
                        snap.getString("name"),
                        snap.getString("displayName")};
                String resolved = this.key;
                for (final Object candidate : candidates) {
                    if (candidate instanceof String && !kotlin.text.StringsKt.isBlank((String)candidate)) {
                        resolved = (String)candidate;
                        break;
                    }
                }
                callback.invoke(resolved);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // ContentsRepository.getByType: keeps the items whose type equals the key; a null
                // list stays null.
                final List contents = (List)p0;
                List filtered = null;
                if (contents != null) {
                    filtered = new ArrayList();
                    for (final Object item : contents) {
                        // key must be non-null here, and each element must be a ContentItem or the
                        // cast fails. The comparison is exact and case-sensitive.
                        if (this.key.equals(((ContentItem)item).getType())) {
                            filtered.add(item);
                        }
                    }
                }
                this.callback.invoke(filtered);
                return kotlin.Unit.INSTANCE;
            }
            case 0: {
                final DocumentSnapshot documentSnapshot = (DocumentSnapshot)p0;
                final Object value = documentSnapshot.get("data");
                final Map m = (value instanceof Map) ? (Map)value : null;
                final Object name = (m != null) ? m.get("name") : null;
                // Only String values count, so a non-String name is treated as missing. Unlike
                // selector 2, an empty or blank name is accepted as it is.
                String s2 = (name instanceof String) ? ((String)name) : null;
                final String key = this.key;
                if (s2 == null) {
                    // Fall back to the Portuguese field, then to the key itself
                    final Object nome = (m != null) ? m.get("nome") : null;
                    final String s = (nome instanceof String) ? ((String)nome) : null;
                    s2 = (s == null) ? key : s;
                }
                // The name is cached under the key before the callback runs, so the cache already
                // holds it during the callback. A repeated key overwrites the earlier entry.
                ReferralInviteAdapter.nameCache.put(key, s2);
                this.callback.invoke(s2);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
