/*
 * Builds a friend request with PacketFactory from a hand-filled Account and Contact and then
 * unwraps it step by step. The steps are: read code 0 from the first byte, decrypt the rest with
 * the peer key pair, and skip the leading padding. After that it verifies and strips the contact's
 * and the account's signatures, then parses the result as a PayloadPacket. The asserts check which
 * contact and account values land in which packet fields.
 */
package app.wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.utis.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;

import app.group.message.PacketFactory;
import app.wire.packet.BasePacket;
import app.wire.packet.KeyValueBlock;
import app.wire.packet.PayloadPacket;
import w.c.a.e.a;

/** What PacketFactory sends opens, verifies and parses on the receiving side as the dispatcher does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class PacketFactoryTest {

    @Test
    public void friendRequestOpensVerifiesAndParses() throws Exception {
        Account account = new Account();
        account.qtPin = "0000000001";
        account.currentKeySet = new Account.KeySet();
        account.currentKeySet.signingSeed = Encryption.generateRandomKey();
        account.currentKeySet.keyVersion = 3;
        account.nextKeySet = new Account.KeySet();
        account.setSupportedFeaturesList(new byte[8]);
        // contact.commonKey below is taken from this pair, and the decrypt step uses the whole
        // pair.
        a peer = Encryption.createKeyPair(Encryption.generateRandomKey());
        Contact contact = new Contact();
        contact.uniqueFriendId = Base64.getEncoder().encodeToString(new byte[16]);
        contact.amigoSigningSeed = Encryption.generateRandomKey();
        contact.inwardId = 77;
        contact.outwardId = 55;
        contact.commonKey = peer.b().a_4;
        contact.amigoRequestAuthCerf = new KeyValueBlock();
        // An 8-byte big-endian 1 under "I"; the parsed packet must carry the same bytes in its key
        // block.
        contact.amigoRequestAuthCerf.entries.put("I", ByteBuffer.allocate(8).putLong(1).array());

        BasePacket sent = new PacketFactory(null).buildFriendRequestPacket(account, contact, account.qtPin, 3);
        byte[] wire = sent.toBytes();
        assertEquals(0, BasePacket.decodeCode(wire));
        // Everything after the one code byte is the encrypted body.
        byte[] padded = Encryption.decryptWithIdentityKey(peer, Arrays.copyOfRange(wire, 1, wire.length));
        // The first byte counts the padding bytes that follow it, and & 0xff reads it as 0..255.
        // For example, padded[0] = 5 means the packet starts at index 6.
        byte[] packet = Arrays.copyOfRange(padded, (padded[0] & 0xff) + 1, padded.length);
        // Both signatures must verify: one for the contact's signing seed and one for the
        // account's own.
        Encryption.verifyAndStripSignatures(packet, Encryption.derivePublicKey(contact.amigoSigningSeed),
                Encryption.derivePublicKey(account.getSigningSeed()));

        PayloadPacket received = new PayloadPacket(packet, 3);
        assertEquals(3, received.typeId);
        // outwardId 55 becomes sequence and inwardId 77 becomes counter; the key version 3 passed
        // to the builder comes back as the 4-byte big-endian tag.
        assertEquals(55, received.sequence);
        assertEquals(77, received.counter);
        assertEquals(3, ByteBuffer.wrap(received.tag).getInt());
        assertArrayEquals(contact.amigoRequestAuthCerf.entries.get("I"), received.keyBlock.entries.get("I"));
    }
}
