/*
 * A stateless set of libsodium JNI helpers. They cover sealing data to a recipient's public key,
 * Ed25519 signing from 32-byte seeds, detached verification, crypto_box and ChaCha20-Poly1305
 * encryption, Argon2i seed derivation and BLAKE2b auth codes. Signing methods rebuild the key pair
 * from a seed on every call instead of holding keys. signAndSealPacket and
 * verifyAndStripSignatures share one packet layout: the sender signs with a unique seed, appends
 * the version, signs again with a common seed, pads and seals. The receiver checks both signatures
 * once the seal and padding are gone. Most failures throw; openSealedBoxWithKeys returns null and
 * tryOpenSealedBox returns false instead.
 */
package com.gartanex.qtconnect.utis

import android.util.Base64
import app.eventbus.AppUtils
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Arrays
import org.libsodium.jni.SodiumJNI
import org.libsodium.jni.crypto.Util
import w.c.a.a
import w.c.a.e.d

object Encryption {

    /**
     * Lets Java callers reach the object as Encryption.instance.
     */
    @JvmField val instance: Encryption = this

    init {
        a.a()
    }

    @JvmStatic
    fun sealForRecipient(message: ByteArray?, keyData: ByteArray?): ByteArray {
        // The recipient key must be a 32-byte X25519 public key; anything else fails before the
        // native call.
        if (message == null || keyData == null || keyData.size != 32)
            throw RuntimeException("Invalid sealKey")

        // A sealed box adds 48 bytes: a 32-byte ephemeral public key and a 16-byte MAC. A 100-byte
        // message gives 148 bytes.
        val output = ByteArray(message.size + 48)
        if (SodiumJNI.crypto_box_seal(
                        output,
                        message,
                        message.size,
                        keyData
                ) != 0
        ) {
            throw RuntimeException("Sodium Seal operation failed")
        }
        return output
    }

    @JvmStatic
    fun signAndSealPacket(data: ByteArray,
                          version: Int,
                          uniqueSeed: ByteArray,
                          commonSeed: ByteArray,
                          sealKey: ByteArray): ByteArray {

        // Setup for random padding
        val random_pad = AppUtils.randomBytes(AppUtils.randomInt(1, 32))

        // Serialize unencrypted metadata
        val versionNo = ByteBuffer.allocate(4).putInt(version).array()

        // Signing key pair from the common seed
        Util.checkLength(commonSeed, 32)
        val commonSecretKey = ByteArray(64)
        val commonPublicKey = ByteArray(32)
        a.a()
        Util.isValid(SodiumJNI.crypto_sign_ed25519_seed_keypair(commonPublicKey, commonSecretKey, commonSeed),
                "Failed to generate a key pair")
        d(commonPublicKey)

        // Signing key pair from the unique seed
        Util.checkLength(uniqueSeed, 32)
        val uniqueSecretKey = ByteArray(64)
        val uniquePublicKey = ByteArray(32)
        a.a()
        Util.isValid(SodiumJNI.crypto_sign_ed25519_seed_keypair(uniquePublicKey, uniqueSecretKey, uniqueSeed),
                "Failed to generate a key pair")
        d(uniquePublicKey)

        // Sign the data with the unique key
        val signedData = Util.prependZeros(64, data)
        val signedDataLen = IntArray(1)
        a.a()
        SodiumJNI.crypto_sign_ed25519(signedData, signedDataLen, data, data.size, uniqueSecretKey)
        val uniqueSignature = Arrays.copyOfRange(signedData, 0, 64)
        // Gives data || unique signature.
        val signedPacket = concatArrays(data, uniqueSignature)

        // Append the version and sign everything with the common key
        val mergedWithVersionNo = concatArrays(signedPacket, versionNo)
        // The common signature covers the data, the unique signature and the version, so none of
        // them can be changed without failing the outer check.
        val signedMerged = Util.prependZeros(64, mergedWithVersionNo)
        val signedMergedLen = IntArray(1)
        a.a()
        SodiumJNI.crypto_sign_ed25519(signedMerged, signedMergedLen, mergedWithVersionNo, mergedWithVersionNo.size,
                commonSecretKey)
        val commonSignature = Arrays.copyOfRange(signedMerged, 0, 64)
        val packetForTransit = concatArrays(mergedWithVersionNo, commonSignature)

        // Padding length byte, padding, then the signed packet
        val SealedBox = ByteBuffer.allocate(random_pad.size + 1 + packetForTransit.size)
                .put(random_pad.size.toByte())
                .put(random_pad)
                .put(packetForTransit).array()

        // Seal
        return Encryption.sealForRecipient(SealedBox, sealKey)
    }

    /**
     * Returns data || 64-byte signature, the same shape as the inner signed part of a packet.
     */
    @JvmStatic
    fun signData(data: ByteArray, seed: ByteArray): ByteArray {
        Util.checkLength(seed, 32)
        val secretKey = ByteArray(64)
        val publicKey = ByteArray(32)
        a.a()
        Util.isValid(SodiumJNI.crypto_sign_ed25519_seed_keypair(publicKey, secretKey, seed),
                "Failed to generate a key pair")
        d(publicKey)

        // Sign the data directly
        val signedData = Util.prependZeros(64, data)
        val signedDataLen = IntArray(1)
        a.a()
        SodiumJNI.crypto_sign_ed25519(signedData, signedDataLen, data, data.size, secretKey)
        val signature = Arrays.copyOfRange(signedData, 0, 64)
        return concatArrays(data, signature)
    }

    /**
     * Deriving the key pair only checks that the seed is usable; the seed itself is returned
     * unchanged.
     */
    @JvmStatic
    fun normalizeSigningKey(signingKeySeed: ByteArray): ByteArray {
        Util.checkLength(signingKeySeed, 32)
        val secretKey = ByteArray(64)
        val publicKey = ByteArray(32)
        a.a()
        Util.isValid(SodiumJNI.crypto_sign_ed25519_seed_keypair(publicKey, secretKey, signingKeySeed),
                "Failed to generate a key pair")
        d(publicKey)
        return signingKeySeed
    }

    @JvmStatic
    fun derivePublicKey(signingKeySeed: ByteArray): ByteArray {
        Util.checkLength(signingKeySeed, 32)
        val secretKey = ByteArray(64)
        val publicKey = ByteArray(32)
        a.a()
        Util.isValid(SodiumJNI.crypto_sign_ed25519_seed_keypair(publicKey, secretKey, signingKeySeed),
                "Failed to generate a key pair")
        return d(publicKey).a_4
    }

    /**
     * Unlike signData, this returns the 64-byte detached signature alone, without the data.
     */
    @JvmStatic
    fun signWithSeed(dataToSign: ByteArray, seed: ByteArray): ByteArray {
        // Generate a key pair from the seed
        Util.checkLength(seed, 32)
        val secretKey = ByteArray(64)
        val publicKey = ByteArray(32)
        a.a()
        Util.isValid(SodiumJNI.crypto_sign_ed25519_seed_keypair(publicKey, secretKey, seed),
                "Failed to generate a key pair")
        d(publicKey)

        val sig = Util.prependZeros(64, dataToSign)
        val sigLen = IntArray(1)
        a.a()
        SodiumJNI.crypto_sign_ed25519(
                sig,
                sigLen,
                dataToSign,
                dataToSign.size,
                secretKey
        )

        return Arrays.copyOfRange(sig, 0, 64)
    }

    @JvmStatic
    fun verifySignature(dataToVerify: ByteArray, signature: ByteArray?, publicKey: ByteArray?): Boolean {

        val resultClient = SodiumJNI.crypto_sign_verify_detached(
                signature,
                dataToVerify,
                dataToVerify.size,
                publicKey)
        // The native call returns 0 only when the signature matches the data under the given
        // public key.
        return resultClient == 0
    }

    // Packet layout: data || unique signature || version (4 bytes) || common signature
    @Throws(SignatureVerificationFailureException::class)
    @JvmStatic @JvmName("verifyAndStripSignatures")
    fun verifyPacketSignatures(packet: ByteArray, uniquePublicKey: ByteArray?, commonPublicKey: ByteArray?): ByteArray {
        // The slices follow the layout from signAndSealPacket. A 142-byte packet gives
        // withoutCommonSignature of 78 bytes, signedData of 74 bytes and a unique signature at
        // bytes 10 to 74. A packet under 132 bytes makes copyOfRange throw before any check runs.
        val withoutCommonSignature = Arrays.copyOfRange(packet, 0, packet.size - 64)
        val commonSignature = Arrays.copyOfRange(packet, packet.size - 64, packet.size)
        val signedData = Arrays.copyOfRange(withoutCommonSignature, 0, withoutCommonSignature.size - 4)
        val uniqueSignature = Arrays.copyOfRange(signedData, signedData.size - 64, signedData.size)

        // The common signature is checked over everything before it: data, unique signature and
        // version.
        if (SodiumJNI.crypto_sign_verify_detached(commonSignature, packet, packet.size - 64, commonPublicKey) != 0) {
            throw SignatureVerificationFailureException("Signature verification failed for common signature")
        }
        // The unique signature is checked over the data alone. The returned array still ends with
        // that 64-byte signature.
        if (SodiumJNI.crypto_sign_verify_detached(uniqueSignature, signedData, signedData.size - 64, uniquePublicKey) != 0) {
            throw SignatureVerificationFailureException("Signature Verification failed for private signature")
        }
        return signedData
    }

    class SignatureVerificationFailureException(message: String?) : Exception(message) {}

    @JvmStatic
    fun openSealedBoxWithKeys(serverForAnonPublicKey: ByteArray?,
                              serverForAnonPrivateKey: ByteArray?,
                              encryptedInput: ByteArray): ByteArray? {

        // The plaintext is 48 bytes shorter than the input. An input under 48 bytes fails here
        // with a negative array size.
        val data_unpacked = ByteArray(encryptedInput.size - 48)

        val keytest = SodiumJNI.crypto_box_seal_open(
                data_unpacked,
                encryptedInput,
                encryptedInput.size,
                serverForAnonPublicKey,
                serverForAnonPrivateKey
        )

        if (keytest != 0) {
            return null
        }

        return data_unpacked
    }

    @JvmStatic
    fun tryOpenSealedBox(keyPair: w.c.a.e.a, encryptedInput: ByteArray, unencryptedContentBuffer: ByteArray?): Boolean {

        // The caller supplies the output buffer, which must hold at least encryptedInput.size - 48
        // bytes.
        val keytest = SodiumJNI.crypto_box_seal_open(
                unencryptedContentBuffer,
                encryptedInput,
                encryptedInput.size,
                keyPair.b().a_4,
                keyPair.a().a_4
        )

        return keytest == 0
    }

    @Throws(Exception::class)
    @JvmStatic @JvmName("decryptWithIdentityKey")
    fun openSealedBox(keyPair: w.c.a.e.a, encryptedInput : ByteArray) : ByteArray {
        // Try to open the plaintext message
        val data_unpacked = ByteArray(encryptedInput.size - 48)
        // Same open as tryOpenSealedBox, but it allocates its own buffer and throws on failure
        // instead of returning false.
        val keytest = SodiumJNI.crypto_box_seal_open(
                data_unpacked,
                encryptedInput,
                encryptedInput.size,
                keyPair.b().a_4,
                keyPair.a().a_4
        )

        if (keytest != 0) {
            throw Exception("Error in decryption.")
        }

        return data_unpacked
    }

    @JvmStatic
    fun decodeBase64(data: String?): ByteArray = Base64.decode(data, Base64.NO_WRAP)

    @JvmStatic
    fun createKeyPair(privKey : ByteArray?) : w.c.a.e.a {
        // Both factory methods build the key pair the same way from the given bytes.
        return w.c.a.e.a(privKey)
    }

    @JvmStatic
    fun createKeyPairFromBytes(privKey : ByteArray?) : w.c.a.e.a {
        return w.c.a.e.a(privKey)
    }

    @JvmStatic
    fun convertToCurve25519(signingKey: ByteArray) : ByteArray {
        // libsodium expects the 64-byte Ed25519 secret key here, not the 32-byte seed, and yields
        // a 32-byte X25519 secret key.
        val x25519PrivateKey = ByteArray(32)
        if(SodiumJNI.crypto_sign_ed25519_sk_to_curve25519(
                        x25519PrivateKey, signingKey
                ) != 0) {
            throw RuntimeException("Unable to convert")
        }
        return x25519PrivateKey
    }

    @JvmStatic
    fun deriveMasterSeed(value: ByteArray) : ByteArray {
        // The password is bytes 0 to 48 and the salt is the last 16 bytes, so the input must be at
        // least 48 bytes. The output has the input's length. For 64 bytes the two parts meet
        // without overlap and the seed is 64 bytes.
        val masterSeed = ByteArray(value.size)
        val salt = Arrays.copyOfRange(value, value.size - 16, value.size)
        val auth_code_and_password = Arrays.copyOfRange(value, 0, 48)

        // Argon2i v1.3 runs with 6 passes and 134217728 bytes (128 MiB) of memory. Any input
        // change gives an unrelated seed, and low-memory devices can fail here.
        if (SodiumJNI.crypto_pwhash(
                        masterSeed,
                        masterSeed.size,
                        auth_code_and_password,
                        auth_code_and_password.size,
                        salt,
                        6,
                        134217728,
                        SodiumJNI.crypto_pwhash_alg_argon2i13()
                ) != 0
        ) {
            throw RuntimeException("Unable to generate master seed")
        }

        return masterSeed
    }

    @JvmStatic
    fun randomBytes(length : Int) : ByteArray {
        val random = ByteArray(length)
        a.a()
        SodiumJNI.randombytes(random, length)
        return random
    }

    @JvmStatic
    fun generateRandomKey(): ByteArray {
        return Encryption.randomBytes(32)
    }

    @JvmStatic
    fun generateAuthCode(relinkCode : ByteArray, serverComponent: ByteArray) : ByteArray {
        // Get hashes
        val relinkCodeHash = AppUtils.sha512(relinkCode)
        val serverComponentHash = AppUtils.sha512(serverComponent)

        // Concat to 1
        val relinkCodeAndServerComponent = ByteBuffer.allocate(relinkCodeHash.size + serverComponentHash.size).put(relinkCodeHash).put(serverComponentHash).array()
        // Setup auth code
        val auth_code = ByteArray(64)

        // An empty key with length 0 makes this a plain, unkeyed BLAKE2b hash with a 64-byte
        // output.
        if (SodiumJNI.crypto_generichash_blake2b(
                        auth_code,
                        auth_code.size,
                        relinkCodeAndServerComponent,
                        relinkCodeAndServerComponent.size,
                        ByteArray(0),
                        0
                ) != 0
        ) {
            throw RuntimeException("Unable to generate auth code")
        }
        return auth_code
    }

    @JvmStatic
    fun generateRelinkToken(counter: Int, serverIdentityKey: ByteArray, serverCommonSeed: ByteArray?, ed25519_server_verification_key: ByteArray?): ByteArray {
        // The token is the identity key XORed with a ChaCha20 keystream. serverCommonSeed fills
        // the 8-byte nonce slot and the verification key fills the 32-byte key slot. The block
        // counter starts at counter. The same inputs always give the same token, and XORing the
        // token again restores the key.
        val result = ByteArray(serverIdentityKey.size)

        if (SodiumJNI.crypto_stream_chacha20_xor_ic(
                        result,
                        serverIdentityKey,
                        serverIdentityKey.size,
                        serverCommonSeed,
                        counter.toLong(),
                        ed25519_server_verification_key
                ) != 0
        ) {
            throw RuntimeException("Unable to generate relink token")
        }
        return result
    }

    @JvmStatic
    fun sha256(data: ByteArray?): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        return digest.digest(data)
    }

    @JvmStatic
    fun boxEncrypt(publicKey: ByteArray?, privateKey: ByteArray?, nonce: ByteArray?, plainText: ByteArray?) : ByteArray {

        Util.checkLength(publicKey, 32)
        Util.checkLength(privateKey, 32)
        Util.checkLength(nonce, 24)

        // The NaCl crypto_box API needs 32 leading zero bytes on the plaintext. Its output starts
        // with 16 zero bytes, which the final copy drops, leaving MAC || ciphertext. A 10-byte
        // plaintext gives 42 bytes padded and 26 bytes returned.
        val plainText_final = Util.prependZeros(32, plainText)

        val cipherTextPadded = ByteArray(plainText_final.size)
        a.a()
        Util.isValid(
                SodiumJNI.crypto_box_curve25519xsalsa20poly1305(
                        cipherTextPadded,
                        plainText_final,
                        plainText_final.size,
                        nonce,
                        publicKey,
                        privateKey
                ),
                "Encryption failed"
        )

        // Strip padding
        return Arrays.copyOfRange(
                cipherTextPadded,
                16,
                cipherTextPadded.size
        )
    }

    @JvmStatic @JvmName("decryptMemberKey")
    fun decryptBoxWithNonce(publicKey: ByteArray, privateKey: ByteArray, encryptedPayload: ByteArray, nonce: ByteArray?): ByteArray {

        Util.checkLength(publicKey, 32)
        Util.checkLength(privateKey, 32)
        Util.checkLength(nonce, 24)

        // This reverses boxEncrypt. Restoring the 16 zero bytes makes the input valid for open,
        // and the 32 leading zero bytes of the output are then dropped.
        val paddedEncrypted = Util.prependZeros(16, encryptedPayload)

        val decrypted = ByteArray(paddedEncrypted.size)
        a.a()
        Util.isValid(
                SodiumJNI.crypto_box_curve25519xsalsa20poly1305_open(
                        decrypted,
                        paddedEncrypted,
                        decrypted.size,
                        nonce,
                        publicKey,
                        privateKey
                ),
                "Decryption failed. Ciphertext failed verification."
        )

        // Strip padding
        return Arrays.copyOfRange(decrypted, 32, decrypted.size)
    }

    @JvmStatic
    fun decryptWithBox(publicKey: ByteArray, privateKey: ByteArray, encryptedPayload: ByteArray) : ByteArray {

        Util.checkLength(publicKey, 32)
        Util.checkLength(privateKey, 32)

        // The first 24 bytes are the nonce
        val nonce = Arrays.copyOfRange(encryptedPayload, 0, 24)
        val ek = Arrays.copyOfRange(encryptedPayload, 24, encryptedPayload.size)
        Util.checkLength(nonce, 24)

        val messageEnd = Util.prependZeros(16, ek)

        val decrypted = ByteArray(messageEnd.size)
        a.a()
        Util.isValid(
                SodiumJNI.crypto_box_curve25519xsalsa20poly1305_open(
                        decrypted,
                        messageEnd,
                        decrypted.size,
                        nonce,
                        publicKey,
                        privateKey
                ),
                "Decryption failed. Ciphertext failed verification."
        )
        // Strip padding
        return Arrays.copyOfRange(decrypted, 32, decrypted.size)
    }

    @JvmStatic
    fun encryptAead(messageData: ByteArray, nonce: ByteArray?, header: ByteArray, key: ByteArray?) : ByteArray {
        // The output is the message plus the tag length. The header is authenticated but not
        // encrypted, and decryptAead must be given the same header.
        val encryptedData = ByteArray((messageData.size + SodiumJNI.crypto_aead_chacha20poly1305_abytes()))

        if (SodiumJNI.crypto_aead_chacha20poly1305_encrypt(
                        encryptedData,
                        IntArray(1),
                        messageData,
                        messageData.size,
                        header,
                        header.size,
                        ByteArray(0),
                        nonce,
                        key
                ) != 0
        ) {
            throw RuntimeException("encryption error")
        }
        return encryptedData
    }

    @JvmStatic
    fun decryptAead(data: ByteArray, nonce: ByteArray?, header: ByteArray, key: ByteArray?) : ByteArray {
        // Input shorter than the tag length fails here. A wrong key, nonce or header makes the
        // decrypt call fail and throw.
        val decryptedData = ByteArray(data.size - SodiumJNI.crypto_aead_chacha20poly1305_abytes())

        if (SodiumJNI.crypto_aead_chacha20poly1305_decrypt(
                        decryptedData,
                        IntArray(1),
                        ByteArray(0),
                        data,
                        data.size,
                        header,
                        header.size,
                        nonce,
                        key
                ) != 0
        ) {
            throw RuntimeException("decryption error")
        }
        return decryptedData
    }

    @JvmStatic @JvmName("decryptContent")
    fun salsa20Encrypt(data: ByteArray, nonce: ByteArray?, key: ByteArray?): ByteArray {
        val cipherTextBuffer = ByteArray(data.size)

        if (SodiumJNI.crypto_stream_salsa20_xor(
                        cipherTextBuffer,
                        data,
                        data.size,
                        nonce,
                        key
                ) != 0
        ) {
            throw RuntimeException("Encryption error")
        }
        return cipherTextBuffer
    }

    // Returns the random nonce followed by the box-encrypted data
    @JvmStatic
    fun encryptWithRandomNonce(data: ByteArray?, publicKey: ByteArray?, privateKey: ByteArray?): ByteArray {

        // Each call draws a fresh nonce, so encrypting the same data twice gives different
        // outputs.
        val nonce = AppUtils.randomBytes(24)
        val n = boxEncrypt(publicKey, privateKey, nonce, data)

        return concatArrays(nonce, n)
    }

    @JvmStatic
    fun concatArrays(vararg arrays: ByteArray): ByteArray {
        // The total is computed first so the buffer is sized exactly. With no arrays the result is
        // an empty array.
        var totalLength = 0
        for (data in arrays) {
            totalLength += data.size
        }
        val buf = ByteBuffer.allocate(totalLength)
        for (data in arrays) {
            buf.put(data)
        }
        return buf.array()
    }


}
