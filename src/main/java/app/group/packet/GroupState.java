/*
 * Models a group's shared state and its fixed 125775-byte serialized form. The form holds a
 * 32-byte OTP secret, a 256-byte name, a 2048-byte description, a two-byte member count, 512
 * permission bytes, five 9-byte admin blocks, and 512 slots of 240-byte membership cards. parse
 * reads that layout and passes the parts to the constructor, which enforces the sizes and derives
 * memberCount. toBytes writes the layout back and zero-pads unused slots. 32 + 256 + 2048 + 2 +
 * 512 + 45 + 512 × 240 = 125775.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class GroupState {
    public final byte[] groupOtpSecret;
    public final byte[] groupName;
    public final List<Byte> memberPermissions;
    public final List<MembershipCard> membershipCards;
    public final List<AdminBlock> adminBlocks;
    /**
     * Big-endian two-byte copy of the card list size, taken once at construction; later changes to
     * the card list do not update it.
     */
    public final byte[] memberCount;
    public byte[] groupDescription;


    /**
     * Throws IllegalArgumentException for any of these: a name not 256 bytes, a description not
     * 2048, a secret not 32, an admin list not five entries, or permission and card lists of
     * different lengths. The lists are stored by reference. Example: three cards give memberCount
     * bytes 0x00 0x03.
     */
    public GroupState(
        byte[] groupName,
        byte[] groupDescription,
        byte[] groupOtpSecret,
        List<Byte> groupMemberPermission,
        List<MembershipCard> groupMembershipCards,
        List<AdminBlock> groupAdminBlock)
    {
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        Intrinsics.checkNotNullParameter(groupDescription, "groupDescription");
        Intrinsics.checkNotNullParameter(groupOtpSecret, "groupOtpSecret");
        Intrinsics.checkNotNullParameter(groupMemberPermission, "groupMemberPermission");
        Intrinsics.checkNotNullParameter(groupMembershipCards, "groupMembershipCards");
        Intrinsics.checkNotNullParameter(groupAdminBlock, "groupAdminBlock");
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        this.groupOtpSecret = groupOtpSecret;
        this.memberPermissions = groupMemberPermission;
        this.membershipCards = groupMembershipCards;
        this.adminBlocks = groupAdminBlock;

        int firstLength = groupName.length;
        if (!(firstLength == 256)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        firstLength = this.groupDescription.length;
        if (!(firstLength == 2048)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        firstLength = this.groupOtpSecret.length;
        if (!(firstLength == 32)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        firstLength = this.adminBlocks.size();
        if (!(firstLength == 5)) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        firstLength = this.memberPermissions.size();
        boolean sameSize = firstLength == this.membershipCards.size();
        if (!sameSize) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        ByteBuffer allocate = ByteBuffer.allocate(2);
        byte[] array = allocate
            .putShort((short) this.membershipCards.size())
            .array();
        Intrinsics.checkNotNullExpressionValue(array, "ByteBuffer.allocate(2).p\u2026s.size.toShort()).array()");
        this.memberCount = array;
    }

    /**
     * In the bytes the OTP secret comes first, although the constructor takes it third. Only the
     * first count permission bytes and the first count cards are read; the padding after them is
     * left unread.
     */
    public static final GroupState parse(byte[] packet) {
        Intrinsics.checkNotNullParameter(packet, "packet");
        ByteBuffer wrap = ByteBuffer.wrap(packet);


        // Size 256
        byte[] byteArray256 = new byte[256];
        // Size 2048
        byte[] byteArray2048 = new byte[2048];
        // Size 32
        byte[] byteArray32 = new byte[32];

        // Size 512
        ArrayList<Byte> permissionList = new ArrayList<Byte>(512);
        // Size 512
        ArrayList<MembershipCard> membershipCards = new ArrayList<MembershipCard>(512);
        // Size 5
        ArrayList<AdminBlock> adminBlockList = new ArrayList<AdminBlock>(5);




        byte[] memberCount = new byte[2];

        wrap.get(byteArray32);

        wrap.get(byteArray256);

        wrap.get(byteArray2048);

        wrap.get(memberCount);


        byte[] permissionBlock = new byte[512];
        wrap.get(permissionBlock);

        ByteBuffer memberCountBuffer = ByteBuffer.wrap(memberCount);
        Intrinsics.checkNotNullExpressionValue(memberCountBuffer, "ByteBuffer.wrap(memberCount)");

        // one permission byte per member
        short parsedMemberCount = memberCountBuffer.getShort();
        // Rejects a negative count (two bytes at or above 0x8000) or one above 512. Example: bytes
        // 0x00 0x03 give 3, so the permissions are the first 3 of the 512 bytes.
        if (parsedMemberCount < 0 || parsedMemberCount > permissionBlock.length) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        byte[] permissionBytes = new byte[parsedMemberCount];
        // The full 512-byte block has already been consumed from wrap, so the cursor sits at the
        // admin blocks whatever the count is.
        ByteBuffer.wrap(permissionBlock).get(permissionBytes);

        ByteBuffer permissionBuffer = ByteBuffer.wrap(permissionBytes);

        while (permissionBuffer.remaining() > 0) {
            byte[] array = new byte[1];
            permissionBuffer.get(array);
            permissionList.add(array[0]);
        }

        // Size 45
        byte[] adminBlocks = new byte[45];

        wrap.get(adminBlocks);

        ByteBuffer adminBlockBuffer = ByteBuffer.wrap(adminBlocks);
        // The 45 bytes split into five 9-byte slices, each parsed by AdminBlock, which meets the
        // constructor's five-entry requirement.
        while (adminBlockBuffer.remaining() > 0) {
            byte[] adminBlockBytes = new byte[9];
            adminBlockBuffer.get(adminBlockBytes);
            adminBlockList.add(new AdminBlock(adminBlockBytes));
        }

        ByteBuffer cardCountBuffer = ByteBuffer.wrap(memberCount);
        Intrinsics.checkNotNullExpressionValue(cardCountBuffer, "ByteBuffer.wrap(memberCount)");

        // Re-reads the same two count bytes, already checked above, so this is at most 512 × 240 =
        // 122880 bytes. Example: count 3 reads 720 bytes.
        byte[] cardsBytes = new byte[cardCountBuffer.getShort() * 240];
        wrap.get(cardsBytes);

        ByteBuffer cardBuffer = ByteBuffer.wrap(cardsBytes);
        while (cardBuffer.remaining() > 0) {
            byte[] cardBytes = new byte[240];
            cardBuffer.get(cardBytes);
            // false selects the 240-byte card form, without the extra block.
            membershipCards.add(new MembershipCard(cardBytes, false));
        }

        // The permission and card lists both have count entries here, so the constructor's
        // equal-size check passes.
        return new GroupState(
            byteArray256,
            byteArray2048,
            byteArray32,
            permissionList,
            membershipCards,
            adminBlockList);
    }


    /**
     * Writes in parse's order. More than 512 permissions or cards overflow the fixed buffer with
     * BufferOverflowException. Example: 3 members give 3 permission bytes plus 509 zeros, then 3
     * cards plus 509 zeroed 240-byte slots.
     */
    public final byte[] toBytes() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(125775);
        // put groupOTPSecret
        byteBuffer.put(this.groupOtpSecret);
        // put groupName
        byteBuffer.put(this.groupName);
        // put groupDescription
        byteBuffer.put(this.groupDescription);
        // put memberCount
        byteBuffer.put(this.memberCount);

        // put member permissions
        for (Byte permission : this.memberPermissions) {
            byteBuffer.put(permission);
        }

        // zero-pad the permissions to 512 entries
        for (int i = 0; i < 512 - this.memberPermissions.size(); i++) {
            byteBuffer.put((byte) 0);
        }

        for (AdminBlock adminBlock : this.adminBlocks) {
            if (adminBlock == null) {
                // throw null raises NullPointerException for a null admin entry.
                throw null;
            }
            // Each admin block takes 9 bytes, the flag and then a big-endian timestamp, which is
            // the form AdminBlock's byte constructor reads. flags must stay one byte or this
            // buffer overflows.
            ByteBuffer adminBlockBuffer = ByteBuffer.allocate(9);
            // put flags
            adminBlockBuffer.put(adminBlock.flags);
            // put timestamp
            adminBlockBuffer.putLong(adminBlock.timestamp);
            byte[] array = adminBlockBuffer.array();
            Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
            byteBuffer.put(array);
        }
        for (MembershipCard card : this.membershipCards) {
            // card.toBytes() leaves out the extra block, giving the 240 bytes per slot that parse
            // expects.
            byteBuffer.put(card.toBytes());
        }
        // zero-pad the membership cards to 512 entries
        for (int i2 = 0; i2 < 512 - this.membershipCards.size(); i2++) {
            byteBuffer.put(new byte[240]);
        }
        boolean z = true;
        byte[] array = byteBuffer.array();
        if (array.length == 125775) {
            z = false;
        }
        if (z) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        Intrinsics.checkNotNullExpressionValue(array, "output");
        return array;
    }
}
