/*
 * Runs a three-message UDP handshake between two peers that share a token. The client sends the
 * token's SHA-256 digest with 32 random bytes. The server checks the digest, echoes those bytes
 * and appends its own 32. The client checks the echo and returns the server's bytes. The server
 * checks them and records the sender as peer. acceptHandshake() uses the socket that bindLocal()
 * creates, so bindLocal() must run first.
 */
package app.voice;

import app.eventbus.AppUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class TokenHandshake extends BaseSocket {
    /* Handshake that checks peers against the SHA-256 of a shared token */
    public byte[] hashedToken = null;
    public InetSocketAddress peerAddress = null;

    /**
     * Only the digest is kept; acceptHandshake() compares incoming pass codes against it.
     */
    public TokenHandshake(byte[] token) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ne) {
            /* Should never happen */
            throw new RuntimeException(ne);
        }
        this.hashedToken = digest.digest(token);
    }

    /**
     * Client side, working on a socket the caller owns; any mismatch or timeout surfaces as an
     * IOException.
     */
    public static void sendHandshake(DatagramSocket socket, InetSocketAddress remote, byte[] token, int timeoutMillis) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ne) {
            /* Should never happen */
            throw new RuntimeException(ne);
        }
        byte[] hashedToken = digest.digest(token);

        // The timeout is changed for the exchange and restored in finally, even when a check
        // fails.
        int restoreTimeoutLater = socket.getSoTimeout();
        try {
            byte[] sendBuffer = new byte[64];
            byte[] responseRandom = AppUtils.randomBytes(32);
            // Knock layout: bytes 0-31 are the hashed token and bytes 32-63 a fresh random
            // challenge.
            System.arraycopy(hashedToken, 0, sendBuffer, 0, 32);
            System.arraycopy(responseRandom, 0, sendBuffer, 32, 32);

            DatagramPacket knock = new DatagramPacket(sendBuffer, 64, remote);
            socket.setSoTimeout(timeoutMillis);
            socket.send(knock);

            byte[] rcvBuffer = new byte[64];
            DatagramPacket response = new DatagramPacket(rcvBuffer, 64);
            socket.receive(response);
            // The server must return this challenge in the first 32 bytes of its reply.
            byte[] echo = Arrays.copyOfRange(rcvBuffer, 0, 32);
            if (!Arrays.equals(responseRandom, echo)) {
                throw new IOException("Invalid response token");
            }
            // Bytes 32-63 of the reply, the server's random, are sent back to the same remote.
            DatagramPacket confirm = new DatagramPacket(rcvBuffer, 32, 32, remote);
            socket.send(confirm);
        } finally {
            socket.setSoTimeout(restoreTimeoutLater);
        }
    }

    public InetSocketAddress bindLocal() throws SocketException, UnknownHostException {
        /* Make a DatagramSocket so we can have the port */
        socket = BaseSocket.newSocket();
        // The returned address pairs the device's local IPv4 address with the port of the new
        // socket.
        address = new InetSocketAddress(AppUtils.getLocalIpv4Address(), socket.getLocalPort());
        return address;
    }

    public DatagramSocket acceptHandshake(int timeoutMillis) throws IOException {
        int restoreTimeoutLater = socket.getSoTimeout();
        try {
            socket.setSoTimeout(timeoutMillis);
            byte[] recvBuffer = new byte[64];
            DatagramPacket populate = new DatagramPacket(recvBuffer, 64);
            socket.receive(populate);
            byte[] inBuffer = populate.getData();
            /* Pass Code is first 32 bytes */
            byte[] passCode = Arrays.copyOf(inBuffer, 32);
            if (!Arrays.equals(passCode, hashedToken)) {
                throw new IOException("Invalid pass code for local datagram socket");
            }
            /* Send next 32 bytes back */
            byte[] sendBuffer = new byte[64];
            // The reply echoes the client's challenge in bytes 0-31 and carries a fresh server
            // random in bytes 32-63. It is sent to the source address of the knock.
            System.arraycopy(inBuffer, 32, sendBuffer, 0, 32);
            byte[] serverRandom = AppUtils.randomBytes(32);
            System.arraycopy(serverRandom, 0, sendBuffer, 32, 32);
            DatagramPacket nextStage = new DatagramPacket(sendBuffer, 64, populate.getSocketAddress());
            socket.send(nextStage);
            /* Client should echo our random back */
            DatagramPacket confirm = new DatagramPacket(new byte[32], 32);
            socket.receive(confirm);
            // The confirmation is read into a 32-byte array, and the whole array must equal
            // serverRandom; longer datagrams are truncated to 32 bytes.
            if (!Arrays.equals(confirm.getData(), serverRandom)) {
                throw new IOException("Invalid confirmation token for local datagram socket");
            }
            // peerAddress is the source of the confirming datagram.
            peerAddress = (InetSocketAddress) confirm.getSocketAddress();
            return socket;
        } finally {
            socket.setSoTimeout(restoreTimeoutLater);
        }
    }
}
