/*
 * Wraps a group's meta key blocks and serializes them into a fixed 24576-byte region of 512 slots
 * of 48 bytes, with random bytes in unused slots.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import app.eventbus.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public final class MetaKeyBlockList {
    public final ArrayList<byte[]> metaKeyBlocks;

    public MetaKeyBlockList(ArrayList<byte[]> blocks) {
        Intrinsics.checkNotNullParameter(blocks, "groupMetaKeyBlocks");
        this.metaKeyBlocks = blocks;
    }

    public final byte[] toBytes() {
        ByteBuffer allocate = ByteBuffer.allocate(24576);
        Iterator it = this.metaKeyBlocks.iterator();
        while (it.hasNext()) {
            allocate.put((byte[]) it.next());
        }
        // Pad the remaining of the 512 slots with random 48-byte blocks
        int size = 512 - this.metaKeyBlocks.size();
        // Example: 10 blocks leave 502 random slots. Each stored block must be 48 bytes or later
        // slots shift, and more than 512 blocks overflow the buffer.
        for (int i = 0; i < size; i++) {
            allocate.put(AppUtils.randomBytes(48));
        }
        byte[] array = allocate.array();
        Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
        return array;
    }

}
