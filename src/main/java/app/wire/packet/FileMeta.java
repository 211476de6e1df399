package app.wire.packet;

public final class FileMeta {
    public String comment = new String();
    public String caption = new String();
    public long offset;
    public InfoBlock info = new InfoBlock(52);
    public byte[] hashA = new byte[32];
    public byte[] hashB = new byte[32];
    public byte[] tag = new byte[8];
    public byte[] fileId = new byte[8];
    public int revision = 4;
    public String fileName = new String();
    public byte[] signature = new byte[64];
}
