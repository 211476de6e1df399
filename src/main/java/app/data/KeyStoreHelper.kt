/*
 * Keeps a 32-byte random key at rest by wrapping it with an RSA key pair held in the Android
 * keystore under the alias "QTConnect". loadOrCreateKey first looks for a wrapped copy in the
 * given PreferenceStore, then in the default shared preferences. If neither has one, it generates
 * the key, encrypts it with the keystore certificate's public key and saves it as Base64. Every
 * path calls createKeyPair before getCertificate or getKey, because that is where the keystore is
 * loaded.
 */
package app.data

import android.content.Context
import android.preference.PreferenceManager
import android.security.KeyPairGeneratorSpec

import app.eventbus.AppUtils as Utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.ArrayList
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

class KeyStoreHelper internal constructor(private val context: Context) {
    private val keyStore: KeyStore

    init {
        this.keyStore = KeyStore.getInstance("AndroidKeyStore")
    }

    @Throws(
        NoSuchProviderException::class, NoSuchAlgorithmException::class,
        InvalidAlgorithmParameterException::class, KeyStoreException::class, CertificateException::class,
        IOException::class
    )
    /**
     * Generates a pair only when the alias is missing and returns it. It returns null when the
     * alias already exists, so callers read keys back from the keystore instead. The certificate
     * is valid from now for 30 years.
     */
    private fun createKeyPair(): KeyPair? {
        keyStore.load(null)
        if (!keyStore.containsAlias("QTConnect")) {
            val notBefore = Calendar.getInstance()
            val notAfter = Calendar.getInstance()
            notAfter.add(Calendar.YEAR, 30)
            val spec = KeyPairGeneratorSpec.Builder(context)
                .setAlias("QTConnect")
                .setSubject(X500Principal("CN=ExampleApp"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(notBefore.time)
                .setEndDate(notAfter.time)
                .build()
            val kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            kpGenerator.initialize(spec)
            return kpGenerator.generateKeyPair()
        }
        return null
    }

    fun loadOrCreateKey(sharedPrefsHelper: PreferenceStore): String {
        // A wrapped key in the supplied PreferenceStore takes priority. A newly made key is
        // written only to the default preferences.
        var encryptedKeyB64 = sharedPrefsHelper.preferences.getString("qtconnect", null)
        var key: ByteArray
        if (encryptedKeyB64 != null) { // Decrypt the stored key
            val encryptedKey = Utils.decodeBase64(encryptedKeyB64)
            key = decryptKey(encryptedKey)
        } else { // Fall back to the default preferences
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            encryptedKeyB64 = prefs.getString("qtconnect", null)
            // The random value is kept only when nothing is stored; the decrypt branch below
            // overwrites it.
            key = Utils.randomBytes(32)
            if (encryptedKeyB64 == null) { // Generate and store a new key
                // Called for its keystore load and, on first run, pair generation; the public key
                // is then read from the certificate.
                createKeyPair()
                val cert = keyStore.getCertificate("QTConnect")
                val publicKey = cert.publicKey
                // Encrypt the key
                val input = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                input.init(Cipher.ENCRYPT_MODE, publicKey)
                val outputStream = ByteArrayOutputStream()
                val cipherOutputStream = CipherOutputStream(
                    outputStream, input
                )
                cipherOutputStream.write(key)
                // close() runs the cipher's final step, which is what emits the RSA block. Reading
                // the buffer before closing would give no ciphertext.
                cipherOutputStream.close()
                val vals = outputStream.toByteArray()
                encryptedKeyB64 = Utils.encodeBase64(vals)
                // commit() writes synchronously and returns false on failure. That failure becomes
                // an exception, so an unsaved key is never returned.
                if (!prefs.edit().putString("qtconnect", encryptedKeyB64).commit()) {
                    throw RuntimeException("Error in key creation")
                }
            } else { // Decrypt the key from the default preferences
                val encryptedKey = Utils.decodeBase64(encryptedKeyB64)
                key = decryptKey(encryptedKey)
            }
        }
        return Utils.encodeBase64(key)
    }

    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
        UnrecoverableKeyException::class, CertificateException::class, NoSuchPaddingException::class
    )
    private fun decryptKey(encryptedKey: ByteArray): ByteArray {
        // Loads the keystore before getKey; with an existing alias no pair is generated.
        createKeyPair()
        val privateKey = keyStore.getKey("QTConnect", null) as PrivateKey

        val outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        outputCipher.init(Cipher.DECRYPT_MODE, privateKey)

        val cipherInputStream = CipherInputStream(
            ByteArrayInputStream(encryptedKey), outputCipher)
        val values = ArrayList<Byte>()
        // read() returns -1 at end of stream; any other value is one decrypted byte (0..255),
        // narrowed to Byte.
        var nextByte = cipherInputStream.read()
        while (nextByte != -1) {
            values.add(nextByte.toByte())
            nextByte = cipherInputStream.read()
        }

        return values.toByteArray()
    }
}
