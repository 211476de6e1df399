/*
 * Runs the Encryption helper under Robolectric with a plain Application. It covers sealing for one
 * key pair, detached signatures, a packet that is signed and then sealed, box encryption between
 * two key pairs, AEAD and a stream cipher, and seed derivation. Each test makes fresh random keys
 * and checks that the message comes back intact. It then changes one byte, one header or one key
 * pair and checks that the result is refused.
 */
package com.gartanex.qtconnect.utis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import w.c.a.e.a;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptionTest {

    /**
     * 19 bytes of UTF-8, so a 48-byte overhead gives 67 bytes and a 16-byte one gives 35.
     */
    private final byte[] message = "hello over the wire".getBytes(StandardCharsets.UTF_8);

    @Test
    public void sealedBoxOpensOnlyForItsRecipient() throws Exception {
        a recipient = Encryption.createKeyPair(Encryption.generateRandomKey());
        a other = Encryption.createKeyPair(Encryption.generateRandomKey());
        // Sealing needs only the recipient's b() key, and the result is 48 bytes longer than the
        // message.
        byte[] sealed = Encryption.sealForRecipient(message, recipient.b().a_4);
        assertEquals(message.length + 48, sealed.length);

        assertArrayEquals(message, Encryption.decryptWithIdentityKey(recipient, sealed));
        // A pair other than the recipient gets false from tryOpenSealedBox, null from
        // openSealedBoxWithKeys and an exception from decryptWithIdentityKey; the output buffer is
        // sized to the message, 67 - 48 = 19 bytes.
        assertFalse(Encryption.tryOpenSealedBox(other, sealed, new byte[sealed.length - 48]));
        assertNull(Encryption.openSealedBoxWithKeys(other.b().a_4, other.a().a_4, sealed));
        try {
            Encryption.decryptWithIdentityKey(other, sealed);
            fail("opened with another key");
        } catch (Exception expected) {
        }
    }

    @Test
    public void detachedSignatureFailsAfterOneFlippedByte() {
        byte[] seed = Encryption.generateRandomKey();
        byte[] signature = Encryption.signWithSeed(message, seed);
        byte[] verifyKey = Encryption.derivePublicKey(seed);
        assertTrue(Encryption.verifySignature(message, signature, verifyKey));

        byte[] flipped = message.clone();
        // Flipping the low bit of one byte, first in the message and then in the signature, must
        // each make verification fail.
        flipped[3] ^= 1;
        assertFalse(Encryption.verifySignature(flipped, signature, verifyKey));
        signature[10] ^= 1;
        assertFalse(Encryption.verifySignature(message, signature, verifyKey));
    }

    @Test
    public void signedAndSealedPacketOpensAndVerifiesOrIsRejected() throws Exception {
        byte[] uniqueSeed = Encryption.generateRandomKey();
        byte[] commonSeed = Encryption.generateRandomKey();
        a recipient = Encryption.createKeyPair(Encryption.generateRandomKey());
        byte[] sealed = Encryption.signAndSealPacket(message, 7, uniqueSeed, commonSeed, recipient.b().a_4);

        // The opened bytes start with a length byte, and the packet begins after that many bytes
        // plus the length byte itself: a first byte of 5 puts the packet's start at index 6.
        byte[] padded = Encryption.openSealedBoxWithKeys(recipient.b().a_4, recipient.a().a_4, sealed);
        byte[] packet = Arrays.copyOfRange(padded, padded[0] + 1, padded.length);
        byte[] uniquePublic = Encryption.derivePublicKey(uniqueSeed);
        byte[] commonPublic = Encryption.derivePublicKey(commonSeed);
        // Both keys derived from the seeds must verify; the stripped result still keeps 64
        // trailing bytes after the message, which the comparison cuts off.
        byte[] stripped = Encryption.verifyAndStripSignatures(packet, uniquePublic, commonPublic);
        assertArrayEquals(message, Arrays.copyOf(stripped, stripped.length - 64));

        // One flipped bit inside the packet must throw SignatureVerificationFailureException
        // instead of returning.
        packet[2] ^= 1;
        try {
            Encryption.verifyAndStripSignatures(packet, uniquePublic, commonPublic);
            fail("tampered packet verified");
        } catch (Encryption.SignatureVerificationFailureException expected) {
        }
    }

    @Test
    public void boxRoundTripsBetweenTwoKeyPairs() {
        a alice = Encryption.createKeyPair(Encryption.generateRandomKey());
        a bob = Encryption.createKeyPair(Encryption.generateRandomKey());
        // The box made with bob's b() key and alice's a() key opens with the crossed pair: alice's
        // b() key and bob's a() key.
        byte[] boxed = Encryption.encryptWithRandomNonce(message, bob.b().a_4, alice.a().a_4);
        assertArrayEquals(message, Encryption.decryptWithBox(alice.b().a_4, bob.a().a_4, boxed));

        byte[] nonce = Encryption.randomBytes(24);
        // With a caller-chosen 24-byte nonce the output is only 16 bytes longer, 35 bytes, so the
        // nonce is not carried in it and must be passed again to decryptMemberKey.
        byte[] withNonce = Encryption.boxEncrypt(bob.b().a_4, alice.a().a_4, nonce, message);
        assertEquals(message.length + 16, withNonce.length);
        assertArrayEquals(message, Encryption.decryptMemberKey(alice.b().a_4, bob.a().a_4, withNonce, nonce));

        // Flipping the last byte must make decryptWithBox throw.
        boxed[boxed.length - 1] ^= 1;
        try {
            Encryption.decryptWithBox(alice.b().a_4, bob.a().a_4, boxed);
            fail("tampered box opened");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void aeadAndSalsa20RoundTrip() {
        byte[] key = Encryption.generateRandomKey();
        byte[] nonce = Encryption.randomBytes(8);
        byte[] header = {0, 3};
        // An 8-byte nonce and a 2-byte header give 16 bytes of overhead; opening with header {0,
        // 4} must throw, so the header is bound to the result.
        byte[] sealed = Encryption.encryptAead(message, nonce, header, key);
        assertEquals(message.length + 16, sealed.length);
        assertArrayEquals(message, Encryption.decryptAead(sealed, nonce, header, key));
        try {
            Encryption.decryptAead(sealed, nonce, new byte[]{0, 4}, key);
            fail("opened with another header");
        } catch (RuntimeException expected) {
        }

        byte[] streamNonce = Encryption.randomBytes(24);
        // decryptContent works in both directions here: the first call gives bytes unlike the
        // message, and a second call with the same key and nonce restores it.
        byte[] cipher = Encryption.decryptContent(message, streamNonce, key);
        assertFalse(Arrays.equals(message, cipher));
        assertArrayEquals(message, Encryption.decryptContent(cipher, streamNonce, key));
    }

    @Test
    public void masterSeedDerivationIsRepeatable() {
        // The input bytes run from 0 to 63; the 64-byte seed must match for an equal copy and must
        // differ once the first byte's low bit is flipped.
        byte[] value = new byte[64];
        for (int i = 0; i < value.length; i++) value[i] = (byte) i;
        byte[] seed = Encryption.deriveMasterSeed(value);
        assertEquals(64, seed.length);
        assertArrayEquals(seed, Encryption.deriveMasterSeed(value.clone()));
        value[0] ^= 1;
        assertFalse(Arrays.equals(seed, Encryption.deriveMasterSeed(value)));
    }
}
