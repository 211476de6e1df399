/*
 * Reads datagrams from the call socket on its own thread and routes them by their first byte.
 * Audio goes to the JitterBuffer, while keep-alive and reset packets drive a counter that can end
 * the call. Outcomes reach VoiceCall as handler messages 0, 1 and 2. The loop ends on interrupt,
 * timeout, error or too many keep-alives.
 */
package app.voice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

import timber.log.Timber;

public class ReceiveThread extends Thread {

    public final VoiceCall call;
    public final DatagramSocket socket;
    public final JitterBuffer jitter;

    public ReceiveThread(VoiceCall callCtx, DatagramSocket socket, JitterBuffer jitter) {
        this.socket = socket;
        this.call = callCtx;
        this.jitter = jitter;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        DatagramPacket p = new DatagramPacket(buffer,buffer.length);
        int timeout = 15;
        try {
            // A 15-second receive timeout means a silent peer ends the thread through
            // SocketTimeoutException and message 0.
            socket.setSoTimeout(timeout *1000);
            int keepAlivesReceived = 0;
            while(!Thread.interrupted()) {

                socket.receive(p);
                // Java's remainder keeps the sign, so a negative first byte gives a negative value
                // that falls to the default branch.
                int magicByte = p.getData()[p.getOffset()] % 9;
                switch (magicByte) {
                    case 4:
                        /* Audio frame */
                        jitter.onPacket(buffer, p.getOffset(), p.getLength());
                        // This works because p wraps buffer. onPacket decodes synchronously, so
                        // the bytes are used before the next receive overwrites them.
                        keepAlivesReceived = 0;
                        break;
                    case 5:
                        /* Keep-alive */
                        keepAlivesReceived++;
                        // More than five consecutive keep-alives, with no audio or reset packet
                        // between them, end the thread with message 1. The sixth one triggers it.
                        if (keepAlivesReceived > 5) {
                            Timber.w("CallReader: Received 5 KEEP-ALIVE packets. Breaking off the loop");
                            call.handler.sendEmptyMessage(1);
                            return;
                        }
                        break;
                    case 6:
                        /* Resets the keep-alive count */
                        keepAlivesReceived = 0;
                        break;
                    default:
                        Timber.w("CallReader: Unknown magic byte " + magicByte);
                }
                // receive() shrinks the packet length to the last datagram, so resetting it lets
                // the next read use all 2048 bytes.
                p.setLength(buffer.length);
            }
        } catch (SocketTimeoutException e) {
            Timber.w("CallReader: SocketTimeOut. Exiting");
            call.handler.sendEmptyMessage(0);
        } catch (IOException e) {
            // An IOException that coincides with an interrupt is not reported;
            // Thread.interrupted() also clears the flag.
            if (!Thread.interrupted()) {
                call.handler.sendEmptyMessage(2);
            }
        }
    }
}
