/*
 * Backend stand-in (test class path): the TCP relay (files) and the UDP relay (voice).
 * A client opens with an envelope (PacketFactory.buildEnvelope): u16 certificate length (big-endian,
 * as ByteBuffer writes it) || relay access certificate (the block info.json issued, signed by the
 * active key, "V" = the client's resources access key) || i64 length || Ed25519 signature by that
 * key over everything before it. The relay answers a port (u16: little-endian on TCP, as
 * RelayConnection reads it with AppUtils.readUnsignedShort; big-endian on UDP, as RelayConnector
 * reads it with a0.m4) || 32-byte challenge, and the client sends back the challenge signed with the
 * same key (64 bytes).
 * TCP: the relay listens on that port for the receiver; when it connects the relay writes "ready"
 * to the sender and pipes bytes both ways.
 * UDP: the envelope (length 0) goes to the relay's port and is repeated until answered; the
 * signature goes to the given port, which then belongs to that client. A datagram arriving at a
 * client's port from anyone else is forwarded to that client, sent from the sender's own port.
 */
package backend;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Relays implements Closeable {
    private final Backend backend;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    /** UDP sessions by the address that sent the envelope, and by the address that owns them. */
    private final Map<SocketAddress, UdpSession> byRequester = new ConcurrentHashMap<>();
    private final Map<SocketAddress, UdpSession> byOwner = new ConcurrentHashMap<>();
    private volatile boolean closed;

    Relays(Backend backend) throws IOException {
        this.backend = backend;
        InetAddress host = InetAddress.getByName(Backend.HOST);
        tcp = new ServerSocket(0, 50, host);
        udp = new DatagramSocket(new InetSocketAddress(host, 0));
        daemon(this::acceptTcp);
        daemon(this::receiveUdp);
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "relay");
        t.setDaemon(true);
        t.start();
    }

    /** Checks an envelope; returns the client's access key or null. */
    private byte[] accessKey(byte[] envelope) {
        try {
            ByteBuffer b = ByteBuffer.wrap(envelope);
            byte[] cert = new byte[b.getShort() & 0xffff];
            b.get(cert);
            b.getLong();
            byte[] signed = Arrays.copyOf(envelope, b.position());
            byte[] sig = new byte[64];
            b.get(sig);
            KeyBlock block = KeyBlock.parse(cert);
            byte[] key = block.entries.get("V");
            boolean ok = block.verifiedBy(backend.activeKey.publicKey) && block.isValidNow() && NaCl.verify(signed, sig, key);
            return ok ? key : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] portAndChallenge(int port, byte[] challenge, boolean littleEndian) {
        ByteBuffer b = ByteBuffer.allocate(34);
        return (littleEndian ? b.put((byte) port).put((byte) (port >> 8)) : b.putShort((short) port)).put(challenge).array();
    }

    // ---- TCP ----

    private void acceptTcp() {
        while (!closed) {
            try {
                Socket s = tcp.accept();
                open.add(s);
                daemon(() -> serveTcp(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTcp(Socket sender) {
        try (Socket s = sender; ServerSocket receiverPort = new ServerSocket(0, 1, InetAddress.getByName(Backend.HOST))) {
            open.add(receiverPort);
            s.setSoTimeout(30_000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] length = new byte[2];
            in.readFully(length);
            byte[] rest = new byte[(((length[0] & 0xff) << 8) | (length[1] & 0xff)) + 8 + 64];
            in.readFully(rest);
            byte[] key = accessKey(NaCl.concat(length, rest));
            if (key == null) {
                return;
            }
            byte[] challenge = NaCl.random(32);
            OutputStream out = s.getOutputStream();
            out.write(portAndChallenge(receiverPort.getLocalPort(), challenge, true));
            out.flush();
            byte[] sig = new byte[64];
            in.readFully(sig);
            if (!NaCl.verify(challenge, sig, key)) {
                return;
            }
            receiverPort.setSoTimeout(60_000);
            try (Socket receiver = receiverPort.accept()) {
                open.add(receiver);
                s.setSoTimeout(0);
                out.write("ready".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread back = new Thread(() -> pipe(receiver, s));
                back.setDaemon(true);
                back.start();
                pipe(s, receiver);
                back.join(60_000);
            }
        } catch (IOException | InterruptedException e) {
            // the pair is dropped
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side went away
        }
    }

    // ---- UDP ----

    private final class UdpSession {
        final DatagramSocket socket;
        final byte[] challenge = NaCl.random(32);
        final byte[] key;
        volatile SocketAddress owner;

        UdpSession(byte[] key) throws IOException {
            this.key = key;
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(Backend.HOST), 0));
            open.add(socket);
            daemon(this::run);
        }

        private void run() {
            byte[] buf = new byte[65536];
            while (!closed && !socket.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    return;
                }
                SocketAddress from = p.getSocketAddress();
                byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                if (owner == null) {
                    if (data.length == 64 && NaCl.verify(challenge, data, key)) {
                        owner = from;
                        byOwner.put(from, this);
                    }
                } else if (!from.equals(owner)) {
                    UdpSession via = byOwner.get(from);
                    try {
                        (via != null ? via.socket : socket).send(new DatagramPacket(data, data.length, owner));
                    } catch (IOException e) {
                        // dropped like any datagram
                    }
                }
            }
        }
    }

    private void receiveUdp() {
        byte[] buf = new byte[4096];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
                SocketAddress from = p.getSocketAddress();
                UdpSession session = byRequester.get(from);
                if (session == null) {
                    byte[] key = accessKey(Arrays.copyOf(p.getData(), p.getLength()));
                    if (key == null) {
                        continue;
                    }
                    session = new UdpSession(key);
                    byRequester.put(from, session);
                }
                byte[] reply = portAndChallenge(session.socket.getLocalPort(), session.challenge, false);
                udp.send(new DatagramPacket(reply, reply.length, from));
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    @Override
    public void close() {
        closed = true;
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }
}
