package app.wire.packet;

import android.util.SparseArray;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Record 0 of an InfoBlock: the public (relay) address in the ipv4/ipv6 fields, the local address
 * in the peer fields, and the feature bytes. InfoBlock.serialize writes the fields as key(1),
 * length(1), value; ports take two bytes low byte first, except peerIpv6Port (four bytes).
 */
public final class AddressRecord {
    public SparseArray<byte[]> fieldMap = new SparseArray<>(11);
    public Inet4Address ipv4Address = (Inet4Address) address(new byte[4]);
    public int ipv4Port;
    public byte[] payloadA = new byte[0];
    public Inet6Address ipv6Address = (Inet6Address) address(new byte[16]);
    public int ipv6Port;
    public byte[] opaqueData = new byte[0];
    public Inet4Address peerIpv4Address = (Inet4Address) address(new byte[4]);
    public int peerIpv4Port;
    public Inet6Address peerIpv6Address = (Inet6Address) address(new byte[16]);
    public int peerIpv6Port;
    public byte[] extraBytes = new byte[0];
    public int length;

    public AddressRecord() {
    }

    public AddressRecord(byte[] record) {
        this.length = record.length;
        ByteBuffer byteBuffer = ByteBuffer.wrap(record);
        while (byteBuffer.remaining() > 0) {
            int key = byteBuffer.get() & 0xff;
            byte[] value = new byte[byteBuffer.get() & 0xff];
            byteBuffer.get(value);
            this.fieldMap.put(key, value);
            switch (key) {
                case 0: this.ipv4Address = (Inet4Address) address(value); break;
                case 1: this.ipv4Port = port(value); break;
                case 2: this.payloadA = value; break;
                case 3: this.ipv6Address = (Inet6Address) address(value); break;
                case 4: this.ipv6Port = port(value); break;
                case 5: this.opaqueData = value; break;
                case 6: this.peerIpv4Address = (Inet4Address) address(value); break;
                case 7: this.peerIpv4Port = port(value); break;
                case 8: this.peerIpv6Address = (Inet6Address) address(value); break;
                case 9: this.peerIpv6Port = ByteBuffer.wrap(value).getInt(); break;
                case 10: this.extraBytes = value; break;
                default: break;
            }
        }
    }

    public void setIpv4Address(Inet4Address address) {
        this.ipv4Address = address;
    }

    public void setIpv4Port(int port) {
        this.ipv4Port = port;
    }

    public void setIpv6Address(Inet6Address address) {
        this.ipv6Address = address;
    }

    public void setIpv6Port(int port) {
        this.ipv6Port = port;
    }

    public void setPeerIpv4Address(Inet4Address address) {
        this.peerIpv4Address = address;
    }

    public void setPeerIpv4Port(int port) {
        this.peerIpv4Port = port;
    }

    public void setPeerIpv6Address(Inet6Address address) {
        this.peerIpv6Address = address;
    }

    public void setPeerIpv6Port(int port) {
        this.peerIpv6Port = port;
    }

    // The public address: IPv4 when one is set, else IPv6.
    public InetSocketAddress toSocketAddress() {
        if (this.ipv4Address.isAnyLocalAddress() && !this.ipv6Address.isAnyLocalAddress()) {
            return new InetSocketAddress(this.ipv6Address, this.ipv6Port);
        }
        return new InetSocketAddress(this.ipv4Address, this.ipv4Port);
    }

    // The address on the peer's local network: IPv4 when one is set, else IPv6.
    public InetSocketAddress toPeerSocketAddress() {
        if (this.peerIpv4Address.isAnyLocalAddress() && !this.peerIpv6Address.isAnyLocalAddress()) {
            return new InetSocketAddress(this.peerIpv6Address, this.peerIpv6Port);
        }
        return new InetSocketAddress(this.peerIpv4Address, this.peerIpv4Port);
    }

    @Override
    public String toString() {
        return "AddressRecord(public " + toSocketAddress() + ", local " + toPeerSocketAddress()
                + ", features " + this.extraBytes.length + " bytes)";
    }

    private static int port(byte[] value) {
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
    }

    private static InetAddress address(byte[] value) {
        try {
            return InetAddress.getByAddress(value);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
