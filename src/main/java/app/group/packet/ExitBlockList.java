/*
 * Wraps a group's exit blocks and serializes them into a fixed 16384-byte region of 512 slots of
 * 32 bytes. Unused slots get random bytes, so the output length is the same for any count up to
 * 512.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import app.eventbus.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class ExitBlockList {
    public final ArrayList<byte[]> exitBlocks;

    public ExitBlockList(ArrayList<byte[]> groupExitBlocks) {
        Intrinsics.checkNotNullParameter(groupExitBlocks, "groupExitBlocks");
        this.exitBlocks = groupExitBlocks;
    }

    public final byte[] toBytes() {
        ByteBuffer allocate = ByteBuffer.allocate(16384);
        Iterator it = this.exitBlocks.iterator();
        while (it.hasNext()) {
            allocate.put((byte[]) it.next());
        }
        // Pad the remaining of the 512 slots with random 32-byte blocks
        int size = 512 - this.exitBlocks.size();
        // Example: 500 blocks leave 12 random slots. Each stored block must be 32 bytes or the
        // later slots shift. More than 512 blocks overflow the buffer in the loop above.
        for (int i = 0; i < size; i++) {
            allocate.put(AppUtils.randomBytes(32));
        }
        byte[] array = allocate.array();
        Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
        return array;
    }
}
