package app.callbacks;

import com.google.firebase.firestore.DocumentSnapshot;
import com.jalritra.plus.repository.ContentsRepository;
import com.jalritra.plus.repository.FeedRepository;
import com.jalritra.plus.repository.VodRepository;

import java.util.List;
import java.util.Map;

/**
 * Wraps a key and a downstream callback and routes a result to one repository helper. Selector 0
 * resolves a name inline, 1 goes to ContentsRepository, 2 to FeedRepository, and any other value
 * to VodRepository.
 */
public final class RepositoryCallback implements qc.l_2 {
    public final int selector;
    public final String key;
    public final qc.l_2 callback;

    public RepositoryCallback(final int selector, final String key, final qc.l_2 callback) {
        this.selector = selector;
        this.key = key;
        this.callback = callback;
    }

    /**
     * This shorter form always uses selector 1.
     */
    public RepositoryCallback(final String key, final qc.l_2 callback) {
        this.selector = 1;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final Object invoke(final Object p0) {
        switch (this.selector) {
            default: {
                return VodRepository.filterByType(this.key, this.callback, (List)p0);
            }
            case 2: {
                final qc.l_2 callback = this.callback;
                return FeedRepository.extractUserName(this.key, callback, (DocumentSnapshot)p0);
            }
            case 1: {
                return ContentsRepository.getByType2(this.key, this.callback, (List)p0);
            }
            // Takes "name" from the "data" map, falls back to "nome", then to the key. For
            // example, data {"nome": "X"} yields "X", and a missing data map yields the key.
            case 0: {
                final DocumentSnapshot documentSnapshot = (DocumentSnapshot)p0;
                final Object value = documentSnapshot.get("data");
                final Map m = (value instanceof Map) ? (Map)value : null;
                final Object name = (m != null) ? m.get("name") : null;
                String s2 = (name instanceof String) ? ((String)name) : null;
                final String key = this.key;
                if (s2 == null) {
                    // Fall back to the Portuguese field, then to the key itself
                    final Object nome = (m != null) ? m.get("nome") : null;
                    final String s = (nome instanceof String) ? ((String)nome) : null;
                    s2 = (s == null) ? key : s;
                }
                // The cache is filled before the callback runs, so code triggered by the callback
                // already sees the resolved name.
                ReferralInviteAdapter.cache.put(key, s2);
                this.callback.invoke(s2);
                return cc.r_2.a;
            }
        }
    }
}
