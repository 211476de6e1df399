/*
 * Runs as one JUnit test under Robolectric in a child JVM and connects back to the loopback port
 * named by peer.port. It logs in first and answers "ready". After that, a daemon thread reads
 * framed steps into a queue, while the test thread polls that queue and idles the main looper and
 * pumps the device whenever no step is waiting. Each step runs reflectively on the test thread,
 * and its result or stack trace goes back as a boolean and a string. An empty array in the queue
 * ends the test.
 */
package tools;

import com.gartanex.qtconnect.AppStartTest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The peer device's side of {@link Peer}: logs in, then runs the steps sent to it, pumping in between. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class PeerMain {
    @Test
    public void serve() throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("peer.port"))) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            answer(out, () -> {
                Device.login(System.getProperty("peer.host"), System.getProperty("peer.rootKey"), System.getProperty("peer.id"));
                return "ready";
            });
            BlockingQueue<String[]> steps = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        String type = in.readUTF();
                        String method = in.readUTF();
                        String[] args = new String[in.readInt()];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = in.readUTF();
                        }
                        // Class and method names go in front of the args, so each step crosses the
                        // queue as one array of at least two entries, and the empty end marker
                        // cannot clash with a real step.
                        String[] all = new String[args.length + 2];
                        all[0] = type;
                        all[1] = method;
                        System.arraycopy(args, 0, all, 2, args.length);
                        steps.add(all);
                    }
                } catch (Exception e) {
                    // Any read failure, including end of stream when the test side closes its
                    // socket, becomes the empty end marker.
                    steps.add(new String[0]);  // the test side closed
                }
            });
            // As a daemon, the reader blocked on the socket does not keep the JVM alive after
            // serve returns.
            reader.setDaemon(true);
            reader.start();
            while (true) {
                // The 20 ms timeout keeps the looper and Device.pump advancing between steps.
                String[] step = steps.poll(20, TimeUnit.MILLISECONDS);
                if (step == null) {
                    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    Device.pump();
                    continue;
                }
                if (step.length == 0) {
                    return;
                }
                String[] args = java.util.Arrays.copyOfRange(step, 2, step.length);
                // The cast to Object passes args as the single String[] parameter.
                answer(out, () -> (String) Class.forName(step[0]).getMethod(step[1], String[].class).invoke(null, (Object) args));
            }
        } catch (EOFException closed) {
            // the test side is done
        }
    }

    private interface Step {
        String run() throws Exception;
    }

    /**
     * Each call writes exactly one reply, a boolean then a UTF string, which is what Peer.reply
     * reads.
     */
    private static void answer(DataOutputStream out, Step step) throws Exception {
        String result;
        boolean ok;
        try {
            result = String.valueOf(step.run());
            ok = true;
        } catch (Throwable e) {
            // Reflection wraps what the step throws in InvocationTargetException, so the step's
            // own exception is unwrapped for the trace.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            StringWriter trace = new StringWriter();
            cause.printStackTrace(new PrintWriter(trace));
            result = trace.toString();
            ok = false;
        }
        out.writeBoolean(ok);
        // writeUTF throws when the encoding exceeds 65535 bytes, so long results are cut to 60,000
        // characters.
        out.writeUTF(result.length() > 60_000 ? result.substring(0, 60_000) : result);
        out.flush();
    }
}
