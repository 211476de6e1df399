/*
 * Maps a group record to and from a fixed 167072-byte big-endian layout. In order it holds:
 * version, 32-byte group id, meta version, five 32-byte admin keys, epoch, the 125775-byte group
 * state, 512 meta key blocks, 512 exit blocks, flags, a 64-byte signature and a 64-byte MAC.
 * deserialize parses the state into a GroupState. The byte-array constructor instead keeps the
 * state as raw bytes in rawState and checks the format version. toBytes writes the same order back
 * and hands the three large regions to GroupState, MetaKeyBlockList and ExitBlockList, which pad
 * to their fixed sizes.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.eventbus.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class GroupPacket extends Packet {
    public int version = 2;
    public byte[] groupId = new byte[32];
    public byte[] flags = new byte[1];
    public int metaVersion;
    public volatile boolean dirty;
    /**
     * Filled only by the byte-array constructor; deserialize and toBytes neither read nor write
     * it.
     */
    public byte[] rawState;

    public ExitBlockList exitBlocks;
    public ArrayList<byte[]> adminKeys;
    public byte[] signature = new byte[64];
    /**
     * Set only by deserialize in this class. toBytes needs it non-null, so a packet built with the
     * byte-array constructor must have it assigned before serializing.
     */
    public GroupState groupState;
    public MetaKeyBlockList metaKeys;
    public long epoch;
    public byte[] mac = new byte[64];


    public GroupPacket() {
        super(86);
    }

    /**
     * Reads straight through the buffer with no version check. A packet shorter than 167072 bytes
     * throws BufferUnderflowException partway, and the fields read before that point stay
     * overwritten.
     */
    public final void deserialize(byte[] packet) {
        Intrinsics.checkNotNullParameter(packet, "packet");
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "byteBuffer");
        this.version = byteBuffer.getInt();
        byteBuffer.get(this.groupId);

        this.metaVersion = byteBuffer.getInt();
        // five 32-byte admin keys
        byte[] adminKeyBytes = new byte[160];
        // 160 / 32 yields exactly five keys, which is the count toBytes relies on to keep later
        // fields aligned.
        byteBuffer.get(adminKeyBytes);
        ByteBuffer adminKeyBuffer = ByteBuffer.wrap(adminKeyBytes);
        ArrayList arrayList = new ArrayList(5);
        while (adminKeyBuffer.remaining() > 0) {
            byte[] array = new byte[32];
            adminKeyBuffer.get(array);
            arrayList.add(array);
        }
        this.adminKeys = arrayList;

        // epoch
        this.epoch = byteBuffer.getLong();
        // sizeof(GroupState)
        byte[] stateBytes = new byte[125775];
        byteBuffer.get(stateBytes);
        // GroupState.parse throws IllegalArgumentException on a member count below zero or above
        // 512, and the exception propagates out of deserialize.
        this.groupState = GroupState.parse(stateBytes);
        // 512 meta key blocks of 48 bytes
        byte[] metaKeyBytes = new byte[24576];
        byteBuffer.get(metaKeyBytes);
        Intrinsics.checkNotNullParameter(metaKeyBytes, "packet");
        ByteBuffer metaKeyBuffer = ByteBuffer.wrap(metaKeyBytes);
        ArrayList<byte[]> list = new ArrayList<>(512);
        while (metaKeyBuffer.remaining() > 0) {
            byte[] metaKeyBlock = new byte[48];
            metaKeyBuffer.get(metaKeyBlock);
            list.add(metaKeyBlock);
        }
        this.metaKeys = new MetaKeyBlockList(list);

        // 512 exit blocks of 32 bytes
        byte[] exitBlockBytes = new byte[16384];
        byteBuffer.get(exitBlockBytes);
        Intrinsics.checkNotNullParameter(exitBlockBytes, "packet");
        ArrayList exitBlockList = new ArrayList(512);
        ByteBuffer exitBlockBuffer = ByteBuffer.wrap(exitBlockBytes);

        while (exitBlockBuffer.remaining() > 0) {
            byte[] exitBlock = new byte[32];
            exitBlockBuffer.get(exitBlock);
            exitBlockList.add(exitBlock);
        }

        boolean m = exitBlockList.size() == 512;

        if (!m) throw new IllegalArgumentException("Failed requirement.".toString());

        this.exitBlocks = new ExitBlockList(exitBlockList);

        // flags
        byteBuffer.get(this.flags);

        // signature
        byteBuffer.get(this.signature);
        // The MAC is the last 64 bytes of the layout; any bytes after it are ignored.
        byteBuffer.get(this.mac);
    }

    public final byte[] toBytes() {
        // Field order must mirror deserialize. Every part must have its parsed size, and exactly five
        // admin keys are needed, or later fields shift.
        ByteBuffer byteBuffer = ByteBuffer.allocate(167072);
        byteBuffer.putInt(this.version);
        byteBuffer.put(this.groupId);
        byteBuffer.putInt(this.metaVersion);



        ArrayList<byte[]> arrayList = this.adminKeys;
        // Fails if adminKeys was never set, as on a packet built with the no-argument constructor;
        // the other checkNotNull calls below fail the same way for groupState, metaKeys and
        // exitBlocks.
        Intrinsics.checkNotNull(arrayList);

        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            byteBuffer.put((byte[]) it.next());
        }
        byteBuffer.putLong(this.epoch);
        GroupState groupState2 = this.groupState;
        Intrinsics.checkNotNull(groupState2);
        byteBuffer.put(groupState2.toBytes());
        MetaKeyBlockList metaKeyBlockList = this.metaKeys;
        Intrinsics.checkNotNull(metaKeyBlockList);
        byteBuffer.put(metaKeyBlockList.toBytes());
        ExitBlockList exitBlockList = this.exitBlocks;
        Intrinsics.checkNotNull(exitBlockList);

        byteBuffer.put(exitBlockList.toBytes());


        byteBuffer.put(this.flags);
        byteBuffer.put(this.signature);
        byteBuffer.put(this.mac);
        // array() returns the whole backing buffer, so a part that comes up short leaves trailing
        // zero bytes rather than a shorter result.
        byte[] array = byteBuffer.array();
        Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
        return array;

    }

    // Keeps the group state unparsed in rawState.
    public GroupPacket(byte[] packet) {
        // this() sets packet type 86 and the default arrays; the reads below fill groupId, flags,
        // signature and mac in place.
        this();
        Intrinsics.checkNotNullParameter(packet, "packet");

        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "byteBuffer");
        this.version = byteBuffer.getInt();


        byteBuffer.get(this.groupId);

        this.metaVersion = byteBuffer.getInt();

        // A version other than 2 is recorded to Crashlytics as a non-fatal exception. Parsing then
        // continues with the same fixed layout.
        if (!(this.version == 2)) {
            String message = new StringBuilder("Group format version wrong ")
                .append(this.version)
                .append(" for group ")
                .append(AppUtils.encodeUrlSafeBase64(this.groupId))
                .append(" for meta version ")
                .append(this.metaVersion)
                .toString();

            Exception exception = new Exception(message);

            FirebaseCrashlytics.getInstance().recordException(exception);

            this.metaVersion = 2;
        }


        // five 32-byte admin keys
        byte[] adminKeyBytes = new byte[160];
        byteBuffer.get(adminKeyBytes);
        ByteBuffer adminKeyBuffer = ByteBuffer.wrap(adminKeyBytes);
        ArrayList arrayList = new ArrayList(5);
        while (adminKeyBuffer.remaining() > 0) {
            byte[] array = new byte[32];
            adminKeyBuffer.get(array);
            arrayList.add(array);
        }
        this.adminKeys = arrayList;
        this.epoch = byteBuffer.getLong();

        // size(groupState)
        byte[] stateBytes = new byte[125775];
        // rawState points at the same array that the next get fills, so it holds the 125775 state
        // bytes once the read completes.
        this.rawState = stateBytes;
        byteBuffer.get(stateBytes);

        // 512 meta key blocks of 48 bytes
        byte[] metaKeyBytes = new byte[24576];
        byteBuffer.get(metaKeyBytes);
        Intrinsics.checkNotNullParameter(metaKeyBytes, "packet");
        ByteBuffer metaKeyBuffer = ByteBuffer.wrap(metaKeyBytes);
        ArrayList metaKeyList = new ArrayList(512);
        while (metaKeyBuffer.remaining() > 0) {
            byte[] metaKeyBlock = new byte[48];
            metaKeyBuffer.get(metaKeyBlock);
            metaKeyList.add(metaKeyBlock);
        }
        this.metaKeys = new MetaKeyBlockList(metaKeyList);


        // 512 exit blocks of 32 bytes
        byte[] exitBlockBytes = new byte[16384];
        byteBuffer.get(exitBlockBytes);
        Intrinsics.checkNotNullParameter(exitBlockBytes, "packet");
        ArrayList exitBlockList = new ArrayList(512);
        ByteBuffer exitBlockBuffer = ByteBuffer.wrap(exitBlockBytes);
        while (exitBlockBuffer.remaining() > 0) {
            byte[] exitBlock = new byte[32];
            exitBlockBuffer.get(exitBlock);
            exitBlockList.add(exitBlock);
        }
        boolean z3 = exitBlockList.size() == 512;
        if (!z3) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }

        this.exitBlocks = new ExitBlockList(exitBlockList);
        byteBuffer.get(this.flags);
        byteBuffer.get(this.signature);
        byteBuffer.get(this.mac);


    }


}
