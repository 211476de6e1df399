/*
 * Base for transports that wait for a peer on a file's behalf; each holds the file and its
 * advertised address, and awaitReady returns the connected socket.
 */
package app.transfer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public abstract class TransferConnection implements Closeable {
    public File file;
    public SocketAddress address;

    public TransferConnection(File file) {
        this.file = file;
    }

    public abstract Socket awaitReady(int timeout) throws IOException;
}
