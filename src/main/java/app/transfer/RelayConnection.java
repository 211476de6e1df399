/*
 * Opens a session on one relay, chosen at random from the list, through which a file sender can be
 * reached. connect() sends an envelope with the certificate, seed and file length, then reads a
 * 34-byte reply. It signs the reply's 32-byte challenge with the access seed and stores the
 * relay's IP with the returned port in address. awaitReady() then waits on the same socket for
 * "ready", so it must follow connect(), which creates the socket.
 */
package app.transfer;

import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.utis.Encryption;

import app.group.message.PacketFactory;

import app.eventbus.AppUtils;
import k.a0.a0;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.List;

public class RelayConnection extends TransferConnection {

    public Socket socket;
    public final String accessCertificate;
    public final byte[] accessSeed;
    public final SecureRandom random;
    public final List<RelayResources.Relay> relays;

    public RelayConnection(List<RelayResources.Relay> relays, File file, String accessCertificate, byte[] accessSeed) {
        super(file);
        // Rejects files over Integer.MAX_VALUE bytes. A 3 GB file of about 3.2 billion bytes
        // throws here, and sendFile marks the send failed.
        if (file.length() > Integer.MAX_VALUE)
            throw new RuntimeException("File size is greater than the maximum file size (2GB) supported by this implementation");
        this.accessCertificate = accessCertificate;
        this.accessSeed = accessSeed;
        this.relays = relays;
        this.random = new SecureRandom();
    }

    @Override
    public Socket awaitReady(int timeout) throws IOException {
        // Zero or a negative value means 8000 ms; firstConnected passes 0.
        if (timeout <= 0)
            timeout = 8000;

        byte[] responseBytes = new byte[5];
        int currentTimeout = socket.getSoTimeout();
        socket.setSoTimeout(timeout);
        new DataInputStream(socket.getInputStream()).readFully(responseBytes);
        // The reply is lowercased, so "READY" is accepted too. The previous timeout is restored
        // only on success.
        String response = new String(responseBytes).toLowerCase();
        if (!response.equals("ready"))
            throw new IOException("Invalid response from relay server");

        socket.setSoTimeout(currentTimeout);
        return socket;
    }

    @Override
    public void close() {
        if (socket != null)
            a0.Q(new Closeable[]{socket});
    }

    public SocketAddress connect(int timeout) throws IOException {
        if (timeout <= 0)
            timeout = 3000;

        InetSocketAddress relaySocketAddress;
        DataInputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            socket = new Socket();
            // Picks a relay uniformly at random. An empty list would make nextInt throw, which
            // sendFile avoids by returning early.
            RelayResources.Relay relay = relays.get(random.nextInt(relays.size()));
            relaySocketAddress = new InetSocketAddress(InetAddress.getByName(relay.host), relay.port);
            socket.connect(relaySocketAddress, timeout);

            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = socket.getOutputStream();

            outputStream.write(PacketFactory.buildEnvelope(accessCertificate, accessSeed, file.length()));
            outputStream.flush();

            // response: 2-byte port followed by 32 bytes to be signed with the access seed
            byte[] responseBytes = new byte[34];
            inputStream.readFully(responseBytes);

            byte[] portBytes = new byte[2];
            byte[] requestBytes = new byte[32];
            ByteBuffer responseBuffer = ByteBuffer.wrap(responseBytes);
            responseBuffer.get(portBytes, 0, 2);
            responseBuffer.get(requestBytes, 0, 32);

            outputStream.write(Encryption.signWithSeed(requestBytes, accessSeed));
            int port = AppUtils.readUnsignedShort(portBytes);
            // The advertised address pairs the relay's IP with the port the relay returned, not
            // the port dialled here.
            address = new InetSocketAddress(relaySocketAddress.getAddress(), port);
        } catch (IOException exception) {
            // The socket and streams are closed before rethrowing, but the socket field still
            // refers to the closed socket.
            a0.Q(new Closeable[]{socket, inputStream, outputStream});
            throw exception;
        }

        return address;
    }
}
