package app.wire.packet;

import android.util.SparseArray;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * The address header (record 0) of an InfoBlock: the public (relay or NAT) IPv4/IPv6 address and
 * port, the peer's own local address and port, and opaque extras. On the wire it is a list of
 * fields, each a 1-byte key, a 1-byte length and the value: 0/1 IPv4 address/port, 2 payload,
 * 3/4 IPv6 address/port, 5 opaque data, 6/7 peer IPv4 address/port, 8/9 peer IPv6 address/port
 * (port 9 in 4 bytes, the others in 2), 10 extra bytes (the feature list).
 */
public class AddressRecord {
    public SparseArray<byte[]> fieldMap = new SparseArray<>();
    public InetAddress ipv4Address = any(4);
    public int ipv4Port;
    public byte[] payloadA = new byte[0];
    public InetAddress ipv6Address = any(16);
    public int ipv6Port;
    public byte[] opaqueData = new byte[0];
    public InetAddress peerIpv4Address = any(4);
    public int peerIpv4Port;
    public InetAddress peerIpv6Address = any(16);
    public int peerIpv6Port;
    public byte[] extraBytes = new byte[0];
    public int length;

    public AddressRecord() {
    }

    public AddressRecord(byte[] record) {
        ByteBuffer buffer = ByteBuffer.wrap(record);
        while (buffer.remaining() >= 2) {
            int key = buffer.get() & 0xFF;
            byte[] value = new byte[buffer.get() & 0xFF];
            buffer.get(value);
            fieldMap.put(key, value);
            switch (key) {
                case 0: ipv4Address = address(value); break;
                case 1: ipv4Port = port(value); break;
                case 2: payloadA = value; break;
                case 3: ipv6Address = address(value); break;
                case 4: ipv6Port = port(value); break;
                case 5: opaqueData = value; break;
                case 6: peerIpv4Address = address(value); break;
                case 7: peerIpv4Port = port(value); break;
                case 8: peerIpv6Address = address(value); break;
                case 9: peerIpv6Port = port(value); break;
                case 10: extraBytes = value; break;
                default: break;
            }
        }
        length = record.length;
    }

    private static InetAddress any(int size) {
        return address(new byte[size]);
    }

    private static InetAddress address(byte[] bytes) {
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static int port(byte[] bytes) {
        int port = 0;
        for (byte b : bytes) port = (port << 8) | (b & 0xFF);
        return port;
    }

    public void setIpv4Address(InetAddress address) { ipv4Address = address; }
    public void setIpv4Port(int port) { ipv4Port = port; }
    public void setIpv6Address(Inet6Address address) { ipv6Address = address; }
    public void setIpv6Port(int port) { ipv6Port = port; }
    public void setPeerIpv4Address(InetAddress address) { peerIpv4Address = address; }
    public void setPeerIpv4Port(int port) { peerIpv4Port = port; }
    public void setPeerIpv6Address(Inet6Address address) { peerIpv6Address = address; }
    public void setPeerIpv6Port(int port) { peerIpv6Port = port; }

    /** The feature list (field 10) the peer's card carries, as FeatureMask reads it (Contact.getExtendedAddressBytes). */
    public byte[] getBytes() {
        return extraBytes;
    }

    /** The public address: IPv4 when one is set, else IPv6. */
    public InetSocketAddress toSocketAddress() {
        return ipv4Address.isAnyLocalAddress() && !ipv6Address.isAnyLocalAddress()
                ? new InetSocketAddress(ipv6Address, ipv6Port) : new InetSocketAddress(ipv4Address, ipv4Port);
    }

    /** The peer's own local address: IPv4 when one is set, else IPv6. */
    public InetSocketAddress toPeerSocketAddress() {
        return peerIpv4Address.isAnyLocalAddress() && !peerIpv6Address.isAnyLocalAddress()
                ? new InetSocketAddress(peerIpv6Address, peerIpv6Port) : new InetSocketAddress(peerIpv4Address, peerIpv4Port);
    }

    @Override
    public String toString() {
        return "AddressRecord{ipv4=" + ipv4Address.getHostAddress() + ":" + ipv4Port
                + ", ipv6=" + ipv6Address.getHostAddress() + ":" + ipv6Port
                + ", peerIpv4=" + peerIpv4Address.getHostAddress() + ":" + peerIpv4Port
                + ", peerIpv6=" + peerIpv6Address.getHostAddress() + ":" + peerIpv6Port + "}";
    }
}
