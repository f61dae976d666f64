/*
 * Registers AEAD support with KeyRegistry in a static initializer that runs once, when the class
 * is first initialized. It checks its factory list for duplicate primitive classes and registers
 * AeadKeyManager as the Aead wrapper. It also registers a KeyTypeManager for AeadKey unless
 * RegistrationPolicy reports restricted mode. A GeneralSecurityException during registration is
 * rethrown as ExceptionInInitializerError, which leaves the class unusable.
 */
package crypto.aead;

import crypto.factory.KeyTypeManager;
import crypto.factory.PrimitiveFactory;
import crypto.keys.Aead;
import crypto.keys.KeyRegistry;
import crypto.policy.RegistrationPolicy;
import crypto.proto.AeadKey;
import crypto.proto.ConfigProto;

import hashing.LongHashing;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

public abstract class AeadRegistry {
    static public final int DEFAULT_KEY_TYPE;

    // Registers the AEAD wrapper and, unless registration is restricted, the AEAD key manager.
    static {
        DEFAULT_KEY_TYPE = 0;
        PrimitiveFactory[] factories = new PrimitiveFactory[]{new PrimitiveFactory(9, Aead.class)};
        HashMap<Class<?>, PrimitiveFactory> hashMap = new HashMap<Class<?>, PrimitiveFactory>();
        PrimitiveFactory factory = factories[0];
        Class<?> clazz = factory.primitiveClass;
        // Rejects a second factory for the same primitive class; the map starts empty, so the
        // single entry is accepted.
        if (hashMap.containsKey(clazz)) {
            throw new IllegalArgumentException(LongHashing.appendName(clazz, new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
        }
        hashMap.put(clazz, factory);
        Class<?> clazz2 = factories[0].primitiveClass;
        Collections.unmodifiableMap(hashMap);
        int configNameField = ConfigProto.CONFIG_NAME_FIELD_NUMBER;
        try {
            KeyRegistry.registerWrapper(AeadKeyManager.INSTANCE);
            // In restricted mode only the wrapper is registered, and no key manager for AeadKey is
            // added.
            if (!RegistrationPolicy.isRestricted()) {
                PrimitiveFactory[] keyFactories = new PrimitiveFactory[]{new PrimitiveFactory(9, Aead.class)};
                KeyTypeManager keyTypeManager = new KeyTypeManager(AeadKey.class, keyFactories, 8);
                KeyRegistry.registerKeyManager(keyTypeManager, true);
            }
        }
        catch (GeneralSecurityException generalSecurityException) {
            // Wrapping is needed because a static initializer cannot throw a checked exception.
            throw new ExceptionInInitializerError(generalSecurityException);
        }
    }
}
