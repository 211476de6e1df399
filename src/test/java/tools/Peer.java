package tools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import backend.BackendRule;

/**
 * Another device: the app in its own JVM (its own Robolectric, database and account) on the same
 * backend stand-in. It logs in through {@link Device#login} and then runs the steps it is sent
 * ({@link PeerMain}). Its output goes to target/peer-&lt;id&gt;.log.
 */
public final class Peer implements AutoCloseable {
    private final Process process;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    private Peer(Process process, Socket socket) throws IOException {
        this.process = process;
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /** Starts the device and returns once it shows its main screen, logged in as {@code id}. */
    public static Peer start(BackendRule rule, String id) {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            List<String> command = new ArrayList<>();
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("robolectric.") || key.startsWith("maven.") || key.startsWith("javax.net.ssl.")) {
                    command.add("-D" + key + "=" + System.getProperty(key));
                }
            }
            command.add("-Dpeer.port=" + server.getLocalPort());
            command.add("-Dpeer.host=" + rule.backend.host());
            command.add("-Dpeer.rootKey=" + rule.backend.rootKeyBase64());
            command.add("-Dpeer.id=" + id);
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("org.junit.runner.JUnitCore");
            command.add(PeerMain.class.getName());
            File log = new File("target", "peer-" + id + ".log");
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            server.setSoTimeout(180_000);
            Peer peer = new Peer(process, server.accept());
            peer.reply("login " + id + " (see " + log + ")");
            return peer;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs {@code public static String method(String[] args)} of {@code scripts} on the peer's main thread. */
    public String run(Class<?> scripts, String method, String... args) {
        try {
            out.writeUTF(scripts.getName());
            out.writeUTF(method);
            out.writeInt(args.length);
            for (String arg : args) {
                out.writeUTF(arg);
            }
            out.flush();
            return reply(scripts.getSimpleName() + "." + method);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private String reply(String what) throws IOException {
        socket.setSoTimeout(180_000);
        boolean ok = in.readBoolean();
        String result = in.readUTF();
        if (!ok) {
            throw new AssertionError("peer failed in " + what + ":\n" + result);
        }
        return result;
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // the peer ends when its socket closes
        }
        process.destroy();
    }
}
