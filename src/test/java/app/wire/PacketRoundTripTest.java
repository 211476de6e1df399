/*
 * Serializes wire structures, parses them back and compares them field by field. The structures
 * are a SignedPacket with an address header, two key-value blocks and a signature trailer; a
 * protobuf ChatMessage nested in an Envelope inside a StatusMessage; a GroupState with cards,
 * permissions and admin blocks; and a DataPacket with a large entry. Where possible a test also
 * re-serializes the parsed value and compares bytes, which catches fields that parse correctly but
 * are written back differently.
 */
package app.wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.group.packet.AdminBlock;
import app.group.packet.DataPacket;
import app.group.packet.GroupState;
import app.group.packet.KeyExchangePacket;
import app.group.packet.MembershipCard;
import app.group.packet.StatePacket;
import app.wire.packet.AddressRecord;
import app.wire.packet.BasePacket;
import app.wire.packet.InfoBlock;
import app.wire.packet.KeyValueBlock;
import app.wire.packet.SignedPacket;
import e.a.a.p.packet.ChatMessage;
import e.a.a.p.packet.DeviceInfo;
import e.a.a.p.packet.Envelope;
import e.a.a.p.packet.QuotedMessage2;
import e.a.a.p.packet.StatusMessage;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketRoundTripTest {

    /**
     * The value is cast to a byte, so chars such as 'n' fill the array with their code, and each
     * field gets a recognizable length and fill.
     */
    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void signedPacketCarriesTypeHeaderAddressKeysAndTrailer() throws Exception {
        SignedPacket out = new SignedPacket();
        out.sequence = 1234567890L;
        out.timestamp = System.currentTimeMillis();
        AddressRecord record = new AddressRecord();
        // Non-default addresses and ports for both own and peer fields, plus extra bytes, so a
        // swapped or dropped header field fails an assert.
        record.setIpv4Address((Inet4Address) InetAddress.getByName("10.1.2.3"));
        record.setIpv4Port(443);
        record.setPeerIpv4Address((Inet4Address) InetAddress.getByName("192.168.7.9"));
        record.setPeerIpv4Port(50123);
        record.extraBytes = new byte[]{1, 0, 5};
        out.info.setHeader(record);
        out.info.primaryBlock.entries.put("V", filled(32, 7));
        // A 200-byte entry next to a 32-byte one, so entry lengths are not all the same size.
        out.info.secondaryBlock.entries.put("E", filled(200, 9));
        byte[] info = out.info.serialize();
        // Sized as 18 bytes for writeHeader, the serialized info and a 132-byte trailer. The
        // trailer is a 64-byte digest, a 4-byte tag and a 64-byte signature, put in that order on
        // the next line. Any of these puts would throw BufferOverflowException if the sizes grew.
        ByteBuffer buffer = out.writeHeader(ByteBuffer.allocate(18 + info.length + 132));
        buffer.put(info).put(filled(64, 1)).put(new byte[]{0, 0, 0, 4}).put(filled(64, 2));

        // The parser gets the whole backing array, header first.
        SignedPacket in = new SignedPacket(buffer.array());

        // typeId is never set on out here, so 31 is whatever the header written by writeHeader
        // carries.
        assertEquals(31, in.typeId);
        assertEquals(out.sequence, in.sequence);
        assertEquals(out.timestamp, in.timestamp);
        assertEquals(new InetSocketAddress("10.1.2.3", 443), in.info.header.toSocketAddress());
        assertEquals(new InetSocketAddress("192.168.7.9", 50123), in.info.header.toPeerSocketAddress());
        assertArrayEquals(new byte[]{1, 0, 5}, in.info.header.extraBytes);
        assertArrayEquals(filled(32, 7), in.info.primaryBlock.entries.get("V"));
        assertArrayEquals(filled(200, 9), in.info.secondaryBlock.entries.get("E"));
        assertArrayEquals(filled(64, 1), in.digest);
        // Tag bytes 0, 0, 0, 4 read as a big-endian int are 4.
        assertEquals(4, ByteBuffer.wrap(in.tag).getInt());
        assertArrayEquals(filled(64, 2), in.signature);
        // KeyValueBlock bytes must survive a parse and a write unchanged.
        assertArrayEquals(out.info.primaryBlock.toBytes(), new KeyValueBlock(out.info.primaryBlock.toBytes()).toBytes());
    }

    @Test
    public void protobufMessagesSurviveTheWire() throws Exception {
        // Builder names differ from reader names, and the asserts pin the pairing. setMessageId
        // maps to getMessageUuid, body to getPlainText, timestamp to getTimeCreation, kind to
        // getType, flagged to isSessionReset and publicKey to nextEncryptionKey. For the quote,
        // uuid maps to parentMessageId and sequence to senderQtPin. "héllo" checks non-ASCII text,
        // and 5_000_000_000 is above the int range.
        ChatMessage chat = ChatMessage.builder()
                .timestamp(1700000000000L)
                .setMessageId("uuid-1")
                .body("héllo")
                .kind(10)
                .keyId(7)
                .flagged(true)
                .deliveredAt(5L)
                .readAt(6L)
                .publicKey(ByteString.copyFrom(filled(32, 9)))
                .quoted(QuotedMessage2.builder().uuid("parent-uuid").sequence(1234567890L).type(2)
                        .thumbnail(ByteString.copyFromUtf8("thumb")).caption("cap").build())
                .file(DeviceInfo.builder().name("media/1").label("a.jpg").timestamp(5_000_000_000L).status(3).build())
                .build();
        // The chat message goes in as the Envelope header, and the Envelope's bytes become
        // StatusMessage data; parsing below unwraps them from the outside in.
        Envelope envelope = Envelope.builder().header(chat).payload(ByteString.copyFrom(filled(64, 3))).build();
        StatusMessage status = StatusMessage.builder().counter(7).data(ByteString.copyFrom(envelope.toByteArray())).build();

        StatusMessage statusIn = StatusMessage.parseFrom(status.toByteArray());
        Envelope envelopeIn = Envelope.parseFrom(statusIn.getData().toByteArray());
        ChatMessage chatIn = envelopeIn.getHeader();

        assertEquals(7, statusIn.getCounter());
        assertArrayEquals(filled(64, 3), envelopeIn.getPayload().toByteArray());
        assertEquals("uuid-1", chatIn.getMessageUuid());
        assertEquals("héllo", chatIn.getPlainText());
        assertEquals(1700000000000L, chatIn.getTimeCreation());
        assertEquals(10, chatIn.getType());
        assertEquals(7, chatIn.keyId);
        assertEquals(true, chatIn.isSessionReset());
        assertEquals(5L, chatIn.timeDeliveredOrReceived);
        assertEquals(6L, chatIn.timeRead);
        assertArrayEquals(filled(32, 9), chatIn.nextEncryptionKey.toByteArray());
        assertEquals("parent-uuid", chatIn.getQuotedMessage().parentMessageId);
        assertEquals(1234567890L, chatIn.getQuotedMessage().senderQtPin);
        assertEquals(2, chatIn.getQuotedMessage().type);
        assertEquals("thumb", chatIn.getQuotedMessage().thumbnail.toStringUtf8());
        assertEquals("cap", chatIn.getQuotedMessage().caption);
        assertEquals("media/1", chatIn.getFileMessage().name);
        assertEquals("a.jpg", chatIn.getFileMessage().label);
        assertEquals(5_000_000_000L, chatIn.getFileMessage().timestamp);
        assertEquals(3, chatIn.getFileMessage().status);
        // The re-serialized message must be byte-identical, so no field is lost or reordered.
        assertArrayEquals(chat.toByteArray(), chatIn.toByteArray());
    }

    @Test
    public void groupStateAndHeadersRoundTrip() {
        // One filled card and one left at defaults, so an empty card must also round-trip.
        MembershipCard card = new MembershipCard();
        card.timestamp = 99L;
        card.number = 123L;
        card.publicKey = filled(32, 4);
        List<MembershipCard> cards = new ArrayList<>();
        cards.add(card);
        cards.add(new MembershipCard());
        List<Byte> permissions = new ArrayList<>();
        // 0x81 is negative as a Java byte (-127), which checks permission bytes above 0x7f.
        permissions.add((byte) 0x81);
        permissions.add((byte) 1);
        List<AdminBlock> admins = new ArrayList<>();
        // Five admin blocks with timestamps 0 to 4; reading index 4 back as 4 checks both count
        // and order.
        for (int i = 0; i < 5; i++) {
            AdminBlock admin = new AdminBlock();
            admin.timestamp = i;
            admins.add(admin);
        }
        GroupState state = new GroupState(filled(256, 'n'), filled(2048, 'd'), filled(32, 's'), permissions, cards, admins);

        GroupState parsed = GroupState.parse(state.toBytes());

        assertEquals(permissions, parsed.memberPermissions);
        assertEquals(2, parsed.membershipCards.size());
        // The number 123 comes back as a zero-padded 10-digit string.
        assertEquals("0000000123", parsed.membershipCards.get(0).getNumber());
        assertArrayEquals(filled(32, 4), parsed.membershipCards.get(0).publicKey);
        assertEquals(4L, parsed.adminBlocks.get(4).timestamp);
        // A membership request carries the card, a 4-byte zero and the 64-byte extra block.
        byte[] request = ByteBuffer.allocate(308).put(card.toBytes()).putInt(0).put(filled(64, 6)).array();
        // Passing true parses the request form, which carries the extra block after the card.
        assertArrayEquals(filled(64, 6), new MembershipCard(request, true).extra);
        assertArrayEquals(filled(256, 'n'), parsed.groupName);
        // The whole state must re-serialize to the same bytes.
        assertArrayEquals(state.toBytes(), parsed.toBytes());
        // Group packets go out behind the two digits of their type, as the dispatcher decodes them.
        assertEquals(85, BasePacket.decodeCode(new StatePacket().prependHeader(new byte[3])));
        // A sealed key exchange goes out as its sealed body behind code 0, not as its signed fields.
        KeyExchangePacket exchange = new KeyExchangePacket();
        exchange.body = new byte[]{9, 8};
        // The output is code 0 followed only by body.
        assertArrayEquals(new byte[]{0, 9, 8}, exchange.toBytes());
        // With every field but body at its default, signedData is 92 bytes, so a change in its
        // layout changes this count.
        assertEquals(92, exchange.signedData().length);
    }

    @Test
    public void dataPacketKeepsLongEntries() {
        DataPacket out = new DataPacket();
        out.timestamp = 1700000000123L;
        out.sequence = 77;
        out.entries.put("P", "hi".getBytes());
        // The 40000-byte entry does not fit a signed 16-bit length (maximum 32767), next to a
        // 2-byte entry.
        out.entries.put("B", filled(40000, 5));

        DataPacket in = new DataPacket();
        // Parsed into a fresh instance, so nothing comes from the writer's fields.
        in.parse(out.toBytes());

        assertEquals(1700000000123L, in.getTimestamp());
        assertEquals(77, in.getSequence());
        assertArrayEquals("hi".getBytes(), in.getEntries().get("P"));
        assertArrayEquals(filled(40000, 5), in.getEntries().get("B"));
    }
}
