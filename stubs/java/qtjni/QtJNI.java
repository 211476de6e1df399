/*
 * Stand-in for qtjni.QtJNI, the app's native UDP gateway (no JVM build): a datagram socket on the
 * loopback address at the given port, a thread that receives on it and hands each packet to the
 * control-packet listener, and raw sends to a host and port. Only the calls our code makes.
 */
package qtjni;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.Consumer;

public final class QtJNI {
    private static volatile Object listener;
    private static volatile DatagramSocket gateway;

    /** Packets reach a listener that accepts byte arrays; any other listener sees them in the log. */
    public static void ListenForControlPacket(Object controlListener) {
        listener = controlListener;
    }

    public static synchronized void StartUdpGateway(int port) throws IOException {
        if (gateway != null && !gateway.isClosed()) throw new IOException("UDP gateway already running");
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        gateway = socket;
        Thread receiver = new Thread(() -> receive(socket), "UdpGateway");
        receiver.setDaemon(true);
        receiver.start();
    }

    public static synchronized void ShutdownUdpGateway() {
        if (gateway != null) gateway.close();
        gateway = null;
    }

    public static void SendRawPacket(String host, int port, byte[] data) throws IOException {
        DatagramSocket socket = gateway;
        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
        if (socket != null && !socket.isClosed()) {
            socket.send(packet);
        } else {
            try (DatagramSocket once = new DatagramSocket()) {
                once.send(packet);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void receive(DatagramSocket socket) {
        byte[] buffer = new byte[65535];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!socket.isClosed()) {
            try {
                packet.setLength(buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                Object target = listener;
                if (target instanceof Consumer) {
                    ((Consumer<byte[]>) target).accept(data);
                } else {
                    Log.d("QTJNI", "Control packet of " + data.length + " bytes from " + packet.getSocketAddress());
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
