/*
 * Finds a reachable relay by racing one worker thread per relay, each sending the same envelope
 * from its own UDP socket until a reply arrives. The first worker to handle a reply under
 * socketLock becomes the connection and sets connected, socket and address. It signs the relay's
 * key, sends the signature to the port the relay named, wakes connect() through connectLock, and
 * starts a thread that resends the signature. connect() waits up to 6 s, interrupts the remaining
 * workers and tunes the chosen socket. requireSocket() is valid only after that.
 */
package app.voice;

import android.os.SystemClock;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.utis.Encryption;

import app.group.message.PacketFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RelayConnector extends BaseSocket {
    public final String sessionId;
    public final byte[] seed;
    public volatile boolean connected = false;
    /* UDP socket may be closed, but asynchronously */
    public final Object socketLock = new Object();
    /**
     * connect() waits on this lock and the winning worker notifies it. connected is set before the
     * notify and checked before the wait, so a win that comes early is not missed.
     */
    public final Object connectLock = new Object();
    public final List<RelayResources.Relay> relays;

    public RelayConnector(List<RelayResources.Relay> relays, String sessionId, byte[] seed) {
        this.sessionId = sessionId;
        this.seed = seed;
        this.relays = relays;
    }

    public void closeSocket() {
        synchronized (socketLock) {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Sends the confirmation 30 times at 100 ms intervals, about 3 s in all, on the chosen socket.
     * It stops early if a send fails, for example after closeSocket().
     */
    public void keepSending(DatagramPacket re) {
        for (int i = 0; i < 30; i++) {
            try {
                socket.send(re);
                SystemClock.sleep(100);
            } catch (IOException ignore) {
                // Throws IOException when parent socket is closed
                Timber.e("IOException on relay socket replier");
                return;
            }
        }
    }

    public InetSocketAddress connect() throws IOException {
        Account account = Account.instance;
        final ArrayList<Thread> mWorkers = new ArrayList<>(relays.size());
        // The envelope is built once and shared by all workers.
        byte[] packet = PacketFactory.buildEnvelope(sessionId, seed, 0L);
        /* Try all relays; the first one to answer wins */
        for (RelayResources.Relay relay : relays) {
            final Thread worker = new Thread(() -> tryRelay(relay, account, packet));
            mWorkers.add(worker);
            worker.start();
        }
        InetSocketAddress connectedAddress;
        try {
            synchronized (connectLock) {
                if (!connected) {
                    // The wait ends on a notify from the winner or after 6000 ms, and connected
                    // then decides the outcome.
                    connectLock.wait(6000);
                }
                // The other workers are interrupted so their loops stop. One that gets a reply
                // afterwards sees its interrupt flag and closes its socket instead of winning.
                for (Thread worker : mWorkers) {
                    if (worker.isAlive()) {
                        worker.interrupt();
                    }
                }
                /* No relay answered in time */
                if (!connected) {
                    throw new SocketTimeoutException("Failed to connect to relay");
                }
                connectedAddress = address;
            }
        } catch (InterruptedException ie) {
            throw new IOException("Interrupted while waiting for relay");
        }
        address = connectedAddress;
        int recvBufferSize = 5000000;
        // The chosen socket requests a 5,000,000-byte receive buffer, puts 46 in the upper six
        // bits of its traffic-class byte, and gets a 15 s read timeout.
        socket.setReceiveBufferSize(recvBufferSize);
        socket.setTrafficClass(46 << 2);
        socket.setSoTimeout(15000);
        return address;
    }

    /**
     * Throws IllegalStateException before connect() has succeeded and after the socket is closed.
     */
    public DatagramSocket requireSocket() {
        if (address == null || socket == null || socket.isClosed()) {
            throw new IllegalStateException();
        }
        return this.socket;
    }

    /**
     * Runs on a worker thread and returns quietly when it loses, runs out of retries or hits an
     * I/O error, so only connect() reports failure.
     */
    public final void tryRelay(RelayResources.Relay relay, Account account, final byte[] packet) {
        Timber.e("Trying UDP Relay Host: %s Port:  %d", relay.host, relay.port);

        DatagramSocket candidate = null;
        try {
            // Binds to the wildcard address on an ephemeral port, giving each worker its own
            // socket.
            InetSocketAddress bindAddress = new InetSocketAddress(InetAddress.getByName("0.0.0.0"), 0);
            candidate = new DatagramSocket(bindAddress);
            candidate.setReuseAddress(false);
            candidate.setTrafficClass(46 << 2);
            int socketTimeout = 200;
            // Each 200 ms timeout counts as one retry. The worker gives up after 31 timeouts,
            // about 6.2 s.
            int retries = 0;
            candidate.setSoTimeout(socketTimeout);
            InetAddress remoteAddress = InetAddress.getByName(relay.host);
            final DatagramPacket out = new DatagramPacket(packet, packet.length, remoteAddress, relay.port);

            while (!Thread.interrupted()) {
                // Checked before every send so that a worker stops once another has won.
                synchronized (socketLock) {
                    /* We don't know if some other thread has
                     * gotten there, abort in that case */
                    if (connected) {
                        candidate.close();
                        return;
                    }
                }
                // The envelope is resent on each pass, so a lost request or reply costs one 200 ms
                // timeout.
                candidate.send(out);
                // The reply is read into 34 bytes, a 2-byte port and a 32-byte key as parsed
                // below; longer datagrams are truncated.
                byte[] buffer = new byte[34];
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                try {
                    candidate.receive(response);
                } catch (SocketTimeoutException te) {
                    /* No answer yet, send again */
                    if (++retries > 30) {
                        /* Most likely not reachable */
                        candidate.close();
                        Timber.e("Failed to obtain relay socket %s",
                                Thread.currentThread().getName());
                        return;
                    }
                    continue;
                }
                // Winning is decided under socketLock, so at most one worker sets connected and
                // socket.
                synchronized (socketLock) {
                    if (connected || Thread.currentThread().isInterrupted()) {
                        /* We don't know if some other thread has
                         * gotten there, or connect() has given up; abort in that case */
                        candidate.close();
                    } else {
                        connected = true;
                        socket = candidate;
                        Timber.e("Obtained udp socket on %d th attempt", retries);
                        /* Response: 2 bytes port, 32 bytes random key */
                        byte[] portBytes = new byte[2];
                        byte[] randomKey = new byte[32];
                        ByteBuffer reader = ByteBuffer.wrap(response.getData());
                        reader.get(portBytes, 0, 2);
                        reader.get(randomKey, 0, 32);
                        int serverQueryPort = k.a0.a0.m4(portBytes);
                        // Later traffic goes to the port carried in the reply, not to relay.port.
                        address = new InetSocketAddress(remoteAddress, serverQueryPort);
                        // The relay's random key is signed with the account's resourcesAccessSeed,
                        // and the signature is sent to that port.
                        byte[] confirmation = Encryption.signWithSeed(randomKey, account.resourcesAccessSeed);
                        DatagramPacket send2 = new DatagramPacket(confirmation, confirmation.length,
                                remoteAddress, serverQueryPort);
                        candidate.send(send2);
                        // notify() wakes connect() if it is waiting. If it is not yet waiting,
                        // connect() finds connected already true and skips the wait.
                        synchronized (connectLock) {
                            connectLock.notify();
                        }
                        // A separate thread retransmits the confirmation so this worker can return
                        // at once.
                        new Thread(() -> keepSending(send2)).start();
                    }
                    return;
                }
            }
            // Reached when the loop ends by interrupt; the unused candidate socket is closed.
            candidate.close();
        } catch (IOException ignore) {
            if (candidate != null) {
                candidate.close();
            }
        }
    }
}
