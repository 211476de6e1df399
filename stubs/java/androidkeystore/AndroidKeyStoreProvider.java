// Stand-in for Android's platform key store provider ("AndroidKeyStore"), which has no JVM build and
// is not offered by Robolectric. Keys live in this process's memory (software keys, not hardware
// backed). The platform installs its provider at boot; here install() must be called once before
// the app runs (test set-up, start tool). Written from this app's callers (app/data/KeyStoreHelper).
package androidkeystore;

import android.security.KeyPairGeneratorSpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** KeyStore "AndroidKeyStore" and KeyPairGenerator "RSA" of that provider. */
public final class AndroidKeyStoreProvider extends Provider {
    /**
     * Entries live only in this static map, so keys vanish when the process ends, unlike Android's
     * key store, which keeps them on the device across restarts.
     */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final class Entry {
        final PrivateKey privateKey;
        final X509Certificate certificate;
        final Date created = new Date();

        Entry(PrivateKey privateKey, X509Certificate certificate) {
            this.privateKey = privateKey;
            this.certificate = certificate;
        }
    }

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Android KeyStore stand-in (software keys)");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** The key store: one RSA key pair with its self-signed certificate per alias. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            // Hands back the software RSA private key itself, whose encoded bytes can be read,
            // whereas Android's key store returns a key handle whose getEncoded gives null.
            return entry != null ? entry.privateKey : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry != null ? new Certificate[]{entry.certificate} : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry != null ? entry.certificate : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry != null ? entry.created : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry((PrivateKey) key, (X509Certificate) chain[0]));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded key entries are not stored");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // Android's key store can hold trusted certificate entries, but this stub throws here.
            throw new UnsupportedOperationException("Certificate-only entries are not stored");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (entry.getValue().certificate.equals(cert)) return entry.getKey();
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore is not written to a stream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("AndroidKeyStore is loaded with null");
        }
    }

    /** Makes an RSA pair for a KeyPairGeneratorSpec and stores it under the spec's alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec spec;
        private SecureRandom random;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyPairGeneratorSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only the older KeyPairGeneratorSpec is accepted here, while Android's RSA generator
            // for this key store also takes a KeyGenParameterSpec.
            if (!(params instanceof KeyPairGeneratorSpec)) throw new InvalidAlgorithmParameterException("KeyPairGeneratorSpec required");
            this.spec = (KeyPairGeneratorSpec) params;
            this.random = random != null ? random : new SecureRandom();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048, random);
                KeyPair pair = generator.generateKeyPair();
                X500Name subject = new X500Name(spec.getSubjectDN().getName());
                BigInteger serial = spec.getSerialNumber() != null ? spec.getSerialNumber() : BigInteger.ONE;
                X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(subject, serial, spec.getStartDate(), spec.getEndDate(), subject, pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), certificate));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("Key pair generation failed", e);
            }
        }
    }
}
