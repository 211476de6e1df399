package com.gartanex.qtconnect.model;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * A peer's local IPv4 address as sent in an address packet: 4 address bytes, then the port as 2
 * big-endian unsigned bytes.
 */
public class LocalAddressCard {
    public static final int size = 6;

    public InetAddress localV4Address;
    public int localV4Port;

    public LocalAddressCard(byte[] card) {
        ByteBuffer buffer = ByteBuffer.wrap(card);
        byte[] address = new byte[4];
        buffer.get(address);
        try {
            localV4Address = InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
        localV4Port = buffer.getShort() & 0xFFFF;
    }
}
