/*
 * A singleton PrimitiveWrapper that reports Aead as both its key class and its primitive class,
 * and wraps a keyset into a PrefixedAead that selects keys by ciphertext prefix.
 */
package crypto.aead;

import crypto.keys.Aead;
import crypto.keys.PrimitiveWrapper;

import java.util.logging.Logger;

import work.OneTimeWorkBuilder;

public final class AeadKeyManager
implements PrimitiveWrapper {

    /**
     * Shared logger; PrefixedAead writes to it when a prefix-matched key fails to decrypt.
     */
    public static final Logger LOGGER = Logger.getLogger((String)AeadKeyManager.class.getName());
    public static final AeadKeyManager INSTANCE = new AeadKeyManager();
    @Override
    public final Class getKeyClass() {
        return Aead.class;
    }

    @Override
    public final Class getPrimitiveClass() {
        return Aead.class;
    }

    @Override
    public final Object create(OneTimeWorkBuilder keyset) {
        return new PrefixedAead(keyset);
    }
}
