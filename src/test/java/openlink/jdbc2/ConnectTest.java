/*
 * Connects through the broker at the fixture server's port and checks several things. Connect
 * options passed in the URL take effect, and a closed connection refuses work. The user and
 * password can come as Properties, and host and port alone can name the target when the other keys
 * are properties. A wrong password is refused with the agent's state in the message.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/** Connecting through the broker with the connect options, and closing. */
public class ConnectTest extends StandInFixture {

    /** The options reach the broker and the agent: READONLY is in force, FBS sizes the fetches. */
    @Test
    public void connectWithOptionsAndClose() throws Exception {
        // Options follow the database as '/'-separated KEY=VALUE pairs.
        Connection c = DriverManager.getConnection(
            url("conn", "READONLY=Y/FBS=7/DLF=Y/MASE=Y/APPLICATION=ConnectTest/OPTIONS=none"));
        assertTrue(c.isReadOnly());
        Statement st = c.createStatement();
        // FBS becomes the default fetch size of each new statement.
        assertEquals(7, st.getFetchSize());
        ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA");
        assertTrue(rs.next());
        assertTrue(rs.getInt(1) > 0);
        try {
            // The write is refused by the agent, and its message mentions read-only.
            st.executeUpdate("CREATE TABLE ro (id INT)");
            fail("a read-only connection wrote");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("read-only"));
        }
        c.close();
        assertTrue(c.isClosed());
        try {
            c.createStatement();
            fail("a closed connection made a statement");
        } catch (SQLException e) {
            // The exact text, with the driver's prefix, is expected once the connection is closed.
            assertEquals("[OpenLink][OPLJDBC2]No connection", e.getMessage());
        }
    }

    /** user and password given as properties stand for UID and PWD; a wrong one is refused. */
    @Test
    public void userPasswordPropertiesAndRefusal() throws Exception {
        // UID and PWD are left out of the URL, so the user and password must come from the
        // properties below.
        String url = "jdbc:openlink://127.0.0.1:" + server.getPort() + "/SVT=HSQLDB/DATABASE=conn";
        Properties p = new Properties();
        p.setProperty("user", "SA");
        p.setProperty("password", "");
        Connection c = DriverManager.getConnection(url, p);
        // Without READONLY the connection is writable.
        assertTrue(!c.isClosed() && !c.isReadOnly());
        // IF NOT EXISTS lets the statement succeed even when the table is already there.
        c.createStatement().execute("CREATE TABLE IF NOT EXISTS hp (i INT)");
        c.close();
        p.setProperty("SVT", "HSQLDB");
        p.setProperty("DATABASE", "conn");
        // SVT and DATABASE now come only from the properties; finding the empty table hp proves
        // they reached the same database.
        try (Connection hp = DriverManager.getConnection("jdbc:openlink://127.0.0.1:" + server.getPort(), p)) {
            assertFalse(hp.createStatement().executeQuery("SELECT i FROM hp").next()); // host and port alone
        }
        try {
            // The error wraps the agent's SQLSTATE 28000 and its text after the driver's prefix.
            DriverManager.getConnection(url, "SA", "wrong");
            fail("a wrong password connected");
        } catch (SQLException e) {
            String m = e.getMessage();
            assertTrue(m, m.startsWith("[OpenLink][OPLJDBC2]Connection failed"));
            assertTrue(m, m.contains("28000 Invalid user name or password"));
        }
    }
}
