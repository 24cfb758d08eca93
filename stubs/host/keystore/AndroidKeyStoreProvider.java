/*
 * Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric does not have.
 * Host-only (stubs/host, compiled with the tests). Keys are software AES keys held in memory for
 * the life of the JVM and handed out as plain SecretKeySpec, so the JDK's Cipher accepts them.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides KeyStore "AndroidKeyStore" and KeyGenerator "AES" (initialised with a
 * KeyGenParameterSpec; the generated key is stored under the spec's alias). Call install() once
 * before the app touches the keystore.
 */
public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";
    private static final int DEFAULT_KEY_SIZE = 256;

    /** alias -> key; shared by every KeyStore and KeyGenerator of this provider. */
    private final Map<String, SecretKey> keys = new HashMap<String, SecretKey>();
    private final Map<String, Date> created = new HashMap<String, Date>();

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the AndroidKeyStore provider");
        putService(new Service(this, "KeyStore", NAME, KeyStoreImpl.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new KeyStoreImpl();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new AesKeyGenerator();
            }
        });
    }

    /**
     * Adds the provider to the JCA once. One left by another class loader (another Robolectric
     * sandbox, whose android classes differ) is replaced.
     */
    public static synchronized void install() {
        Provider installed = Security.getProvider(NAME);
        if (installed != null && installed.getClass() == AndroidKeyStoreProvider.class)
            return;
        if (installed != null)
            Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /**
     * Keys and creation dates live only in this provider object, so they vanish when the JVM ends,
     * whereas the device keystore keeps keys across app restarts.
     */
    private synchronized void store(String alias, SecretKey key) {
        keys.put(alias, key);
        created.put(alias, new Date());
    }

    /** The keystore view: secret-key entries only, no certificates, no passwords. */
    private final class KeyStoreImpl extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the keys live in the provider; nothing to read
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be exported");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (AndroidKeyStoreProvider.this) {
                return keys.get(alias);
            }
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            SecretKey key = (SecretKey) engineGetKey(alias, null);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
                throws KeyStoreException {
            if (!(entry instanceof KeyStore.SecretKeyEntry))
                throw new KeyStoreException("Only secret key entries are supported");
            store(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (!(key instanceof SecretKey))
                throw new KeyStoreException("Only secret keys are supported");
            store(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificates are not supported");
        }

        /** A missing alias is not an error, as on the device. */
        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (AndroidKeyStoreProvider.this) {
                keys.remove(alias);
                created.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (AndroidKeyStoreProvider.this) {
                return Collections.enumeration(new HashMap<String, SecretKey>(keys).keySet());
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (AndroidKeyStoreProvider.this) {
                return keys.containsKey(alias);
            }
        }

        @Override
        public int engineSize() {
            synchronized (AndroidKeyStoreProvider.this) {
                return keys.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            synchronized (AndroidKeyStoreProvider.this) {
                return created.get(alias);
            }
        }
    }

    /** AES keys made from a KeyGenParameterSpec and kept under its alias. */
    private final class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize;
        private SecureRandom random;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec))
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            // Only the alias and key size are read from the spec; the purposes, block modes,
            // paddings and user-authentication settings that the device keystore enforces on each
            // key are ignored here, so any Cipher transformation accepts the key.
            alias = spec.getKeystoreAlias();
            keySize = spec.getKeySize() > 0 ? spec.getKeySize() : DEFAULT_KEY_SIZE;
            if (keySize != 128 && keySize != 192 && keySize != 256)
                throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + keySize);
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null)
                throw new IllegalStateException("Not initialized");
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            // The raw key bytes stay readable through getEncoded(), unlike a device
            // AndroidKeyStore key, whose getEncoded() returns null because its material cannot be
            // exported.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            store(alias, key);
            return key;
        }
    }
}
