/*
 * Mutable holder for file metadata: text fields, an offset, an InfoBlock, two 32-byte hashes, an
 * 8-byte tag and id, a revision number and a 64-byte signature.
 */
package app.wire.packet;

public final class FileMeta {
    public String comment = new String();
    public String caption = new String();
    public long offset;
    /**
     * Version 52 matches neither branch in InfoBlock.serialize, so by default only the header
     * record and any previously parsed records are written.
     */
    public InfoBlock info = new InfoBlock(52);
    public byte[] hashA = new byte[32];
    public byte[] hashB = new byte[32];
    public byte[] tag = new byte[8];
    public byte[] fileId = new byte[8];
    /**
     * Revision starts at 4 until setRevision changes it.
     */
    public int revision = 4;
    public String fileName = new String();
    public byte[] signature = new byte[64];

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setInfo(InfoBlock info) {
        this.info = info;
    }

    /**
     * The setters store the given reference as is, so later changes to a passed array show through
     * here; fileId and signature have no setter and are assigned directly.
     */
    public void setHashA(byte[] hashA) {
        this.hashA = hashA;
    }

    public void setHashB(byte[] hashB) {
        this.hashB = hashB;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
