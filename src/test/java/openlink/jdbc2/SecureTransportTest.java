/*
 * Runs the same create, insert and count routine over a TLS connection (USESSL=Y) and over the
 * driver's ENCRYPTED=Y option. It also checks two refusals: a TLS handshake to a host name the
 * certificate does not name, and a server with no key store. makeStores runs the JDK's own keytool
 * once for the class to build an EC key pair and a trust store. It then points the fixture's
 * server at the key store and gives the driver the trust store path through
 * openlink.truststore.path. refusedTlsGivesError85 clears server.keyStore and restores it in
 * finally, so the other tests find it set whatever order they run in.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

/** TLS with the broker and the agent (USESSL=Y), and the ciphered RPC stream (ENCRYPTED=Y). */
public class SecureTransportTest extends StandInFixture {

    /** The stand-in's key store and the driver's trust store, made with the JDK's keytool. */
    @BeforeClass
    public static void makeStores() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        // Registered before its files: deleteOnExit deletes in reverse order of registration, so
        // the files go first and the emptied directory last.
        dir.deleteOnExit();
        File ks = new File(dir, "server.p12"), cer = new File(dir, "server.cer"), ts = new File(dir, "trust.p12");
        // CN=localhost is the name statementAndQuery connects by.
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "2",
            "-keystore", ks.getPath(), "-storepass", "secret");
        keytool("-exportcert", "-alias", "standin", "-keystore", ks.getPath(), "-storepass", "secret", "-file",
            cer.getPath());
        // a trust store read without a password, as SSLHelper reads it
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cer.getPath(), "-keystore", ts.getPath(),
            "-storepass", "secret", "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE",
            "-J-Dkeystore.pkcs12.macAlgorithm=NONE");
        for (File f : new File[] { ks, cer, ts })
            f.deleteOnExit();
        server.keyStore = ks.getPath();
        server.keyStorePassword = "secret";
        System.setProperty("openlink.truststore.path", ts.getPath());
    }

    static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        // Uses the keytool of the JVM running the tests, found under java.home, so no PATH lookup
        // is involved.
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        // Output is merged and discarded; only the exit code is checked, and the message names the
        // subcommand that failed.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start();
        assertEquals("keytool " + args[0], 0, p.waitFor());
    }

    /** Connects by the name that the stand-in's certificate gives. */
    static void statementAndQuery(String options) throws SQLException {
        try (Connection c = DriverManager.getConnection(url("secure", options).replace("127.0.0.1", "localhost"))) {
            c.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS T7 (ID INT)");
            assertEquals(1, c.createStatement().executeUpdate("INSERT INTO T7 VALUES (7)"));
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM T7 WHERE ID = 7");
            assertTrue(rs.next());
            // Greater than zero rather than equal to one, because the table may already hold rows
            // from an earlier run of this routine.
            assertTrue(rs.getInt(1) > 0);
        }
    }

    @Test
    public void tlsConnectionRuns() throws SQLException {
        statementAndQuery("USESSL=Y");
        try {
            DriverManager.getConnection(url("secure", "USESSL=Y")).close();
            fail("connected to 127.0.0.1, which the certificate does not name");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("SSLHandshakeException"));
        }
    }

    @Test
    public void encryptedConnectionRuns() throws SQLException {
        statementAndQuery("ENCRYPTED=Y");
    }

    /** A stand-in without a key store refuses the SSL call: error 85's message. */
    @Test
    public void refusedTlsGivesError85() {
        String ks = server.keyStore;
        // Cleared before connecting; the finally block puts the saved value back even when an
        // assertion fails.
        server.keyStore = null;
        try {
            DriverManager.getConnection(url("secure", "USESSL=Y"));
            fail("connected without TLS");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(OPLMessage.getMessage(OPLMessage.err_The_requested_database_agent_doesn_t_support_SSL)));
        } finally {
            server.keyStore = ks;
        }
    }
}
