package app.voice;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A call's UDP endpoint: the socket a subclass obtains (from a relay or bound locally) and the
 * address it is reached at.
 */
public class BaseSocket {
    public volatile DatagramSocket socket;
    public volatile InetSocketAddress address;

    /**
     * A socket on every interface with an ephemeral port, marked for expedited forwarding (46) like
     * the relay sockets.
     */
    public static DatagramSocket newSocket() throws SocketException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(0));
        socket.setTrafficClass(46 << 2);
        return socket;
    }
}
