/*
 * Backend stand-in (test class path): JUnit rule that starts the stand-in on free ports before
 * the tests and stops it after. It makes the test JVM trust the stand-in's CA through the
 * standard javax.net.ssl.trustStore setting (restored afterwards); the app's own checks stay on.
 */
package backend;

import java.io.File;

import org.junit.rules.ExternalResource;

public final class BackendRule extends ExternalResource {
    private static final String[] PROPS = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    private final boolean withBroker;
    private final String[] saved = new String[PROPS.length];
    public Backend backend;

    public BackendRule(boolean withBroker) {
        this.withBroker = withBroker;
    }

    public BackendRule() {
        this(true);
    }

    @Override
    protected void before() throws Throwable {
        backend = Backend.start(java.nio.file.Files.createTempDirectory("backend").toFile(), withBroker);
        File store = backend.pki.writeTrustStore(new File(backend.dir, "truststore.p12"));
        String[] values = {store.getAbsolutePath(), "changeit", "PKCS12"};
        for (int i = 0; i < PROPS.length; i++) {
            saved[i] = System.getProperty(PROPS[i]);
            System.setProperty(PROPS[i], values[i]);
        }
    }

    /**
     * Points the app at the stand-in the way a user would have: the host in the default
     * preferences ("webservice_url", read by QTConnectApp at start and by the server-URL screen).
     */
    public void pointApp(android.content.Context context) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("webservice_url", backend.host()).commit();
    }

    @Override
    protected void after() {
        if (backend != null) {
            backend.close();
        }
        for (int i = 0; i < PROPS.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(PROPS[i]);
            } else {
                System.setProperty(PROPS[i], saved[i]);
            }
        }
    }
}
