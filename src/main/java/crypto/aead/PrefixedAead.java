/*
 * An Aead over a keyset that prefixes each ciphertext with the primary key's output prefix. On
 * decryption it first tries keys whose prefix matches the first five bytes, then keys with an
 * empty prefix. Encryption always uses the primary entry. Decryption returns the first plaintext
 * any candidate key yields, and throws GeneralSecurityException when none succeeds. The
 * constructor sets both monitors to the no-op logger on every path.
 */
package crypto.aead;

import crypto.annotations.Annotations;
import crypto.keys.Aead;
import crypto.keys.KeyEntry;
import crypto.keys.Prefixes;
import crypto.monitoring.MonitoringClient;
import crypto.monitoring.MonitoringRegistry;
import crypto.monitoring.MonitoringUtil;

import logging.AppLog;

import shape.MonitoringLogger;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import work.OneTimeWorkBuilder;

public final class PrefixedAead
implements Aead {
    public final MonitoringLogger decryptMonitor;
    public final MonitoringLogger encryptMonitor;
    public final OneTimeWorkBuilder keysetHandle;
    public PrefixedAead(OneTimeWorkBuilder oneTimeWorkBuilder) {
        MonitoringLogger logger;
        this.keysetHandle = oneTimeWorkBuilder;
        // An empty annotation set skips the client lookup and the keyset description.
        boolean empty = ((Annotations)oneTimeWorkBuilder.annotations).entries.isEmpty();
        MonitoringLogger noOpLogger = MonitoringUtil.NO_OP_LOGGER;
        if (empty) {
            logger = noOpLogger;
        } else {
            MonitoringClient storedClient = (MonitoringClient) MonitoringRegistry.INSTANCE.clientRef.get();
            // Falls back to the registry's default client when none has been stored.
            MonitoringClient client = storedClient == null ? MonitoringRegistry.DEFAULT_CLIENT : storedClient;
            MonitoringUtil.describeKeyset(oneTimeWorkBuilder);
            client.getClass();
            logger = noOpLogger;
        }
        this.encryptMonitor = logger;
        this.decryptMonitor = logger;
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        MonitoringLogger logger = this.encryptMonitor;
        KeyEntry primary = (KeyEntry) this.keysetHandle.primaryEntry;
        try {
            byte[] prefix = primary.outputPrefix;
            // A null prefix stays null; any other prefix is copied before it is joined.
            prefix = prefix == null ? null : Arrays.copyOf(prefix, prefix.length);
            byte[] ciphertext = ((Aead) primary.primitive).encrypt(plaintext, associatedData);
            // The output is the prefix followed by the ciphertext; for example, a 5-byte prefix
            // and a 40-byte ciphertext give 45 bytes.
            byte[] result = AppLog.concat(prefix, ciphertext);
            int prefixType = primary.prefixType;
            logger.getClass();
            return result;
        }
        catch (GeneralSecurityException generalSecurityException) {
            logger.getClass();
            throw generalSecurityException;
        }
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        MonitoringLogger logger = this.decryptMonitor;
        int length = ciphertext.length;
        OneTimeWorkBuilder keyset = this.keysetHandle;
        // Prefixed ciphertexts start with five bytes that identify the key.
        int prefixSize = 5;
        // A prefix split is tried only when the input is longer than five bytes; for example, 45
        // bytes split into a 5-byte prefix and a 40-byte payload, while a 5-byte input goes
        // straight to the empty-prefix keys.
        if (length > prefixSize) {
            byte[] prefix = Arrays.copyOf(ciphertext, prefixSize);
            byte[] payload = Arrays.copyOfRange(ciphertext, prefixSize, ciphertext.length);
            // Each key whose prefix matches is tried in turn; a failure is logged and the next key
            // is tried.
            for (KeyEntry entry : (List<KeyEntry>) keyset.getEntries(prefix)) {
                try {
                    byte[] plaintext = ((Aead) entry.primitive).decrypt(payload, associatedData);
                    logger.getClass();
                    return plaintext;
                }
                catch (GeneralSecurityException generalSecurityException) {
                    AeadKeyManager.LOGGER.info("ciphertext prefix matches a key, but cannot decrypt: " + generalSecurityException);
                }
            }
        }
        // Fallback for keys with no prefix: the whole input, including its first five bytes, is
        // passed unchanged, and failures here are not logged.
        for (KeyEntry entry : (List<KeyEntry>) keyset.getEntries(Prefixes.EMPTY)) {
            try {
                byte[] plaintext = ((Aead) entry.primitive).decrypt(ciphertext, associatedData);
                logger.getClass();
                return plaintext;
            }
            catch (GeneralSecurityException generalSecurityException) {
            }
        }
        logger.getClass();
        // Reached only when neither a prefix-matched key nor a prefix-less key decrypted the
        // input.
        throw new GeneralSecurityException("decryption failed");
    }
}
