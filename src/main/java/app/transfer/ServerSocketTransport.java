/*
 * Listens for a single incoming connection. bind() opens a server socket on a free port with a
 * backlog of one, and returns the device's local IPv4 address with that port. awaitReady() accepts
 * one client and then closes the listener. bind() must come before awaitReady(), and a second
 * bind() on the same instance throws.
 */
package app.transfer;

import app.eventbus.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public class ServerSocketTransport extends TransferConnection {
    public ServerSocket serverSocket;

    public ServerSocketTransport(final File bandwidthSpeedometerFile) {
        super(bandwidthSpeedometerFile);
    }

    @Override
    public Socket awaitReady(final int timeout) throws IOException {
        // Non-positive timeouts fall back to 3 seconds. accept() throws SocketTimeoutException if
        // no client connects in time.
        final int soTimeout = timeout > 0 ? timeout : 3000;
        final int defaultTimeout = serverSocket.getSoTimeout();

        serverSocket.setSoTimeout(soTimeout);
        final Socket awaitReady = serverSocket.accept();
        serverSocket.setSoTimeout(defaultTimeout);

        // The listener closes after the first accept, so a second awaitReady() cannot accept
        // again.
        serverSocket.close();
        return awaitReady;
    }

    @Override
    public void close() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (final IOException e) {
            }
        }
    }

    public SocketAddress bind() throws IOException {
        if (serverSocket != null) {
            throw new IllegalStateException("ServerSocket already initialized");
        }

        // Port 0 asks the system for a free port. The socket listens on all interfaces, while the
        // returned address is the local IPv4 one.
        serverSocket = new ServerSocket(0, 1, Inet4Address.getByName("0.0.0.0"));
        address = new InetSocketAddress(AppUtils.getLocalIpv4Address(), serverSocket.getLocalPort());
        return address;
    }
}
