/*
 * Tests the data source classes against the server the fixture started. at() points any data
 * source at that server on the loopback address, with the HSQLDB SVT and the SA user, and
 * sessions() counts HSQLDB sessions, so a test can see physical connections open and close. The
 * tests cover connecting with stored and with passed credentials, a login timeout against a port
 * that never replies, the JNDI Reference round trip through OPLDataSourceFactory, and how
 * OPLConnectionPoolDataSource reuses and closes a PooledConnection.
 */
package openlink.javax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.PooledConnection;

import openlink.jdbc2.StandInFixture;

import org.junit.Test;

/** Data sources, their JNDI round trip and pooled connections. */
public class DataSourceTest extends StandInFixture {

    /**
     * The generic type returns the same subclass it is given, so the pool and XA setters can be
     * called on the result.
     */
    static <T extends OPLDataSource> T at(T ds, String db) {
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(server.getPort());
        ds.setSVT("HSQLDB");
        ds.setDatabaseName(db);
        ds.setUser("SA");
        ds.setPassword("");
        return ds;
    }

    /** The sessions open on the stand-in's database db, as HSQLDB counts them. */
    static int sessions(Connection c) throws SQLException {
        // The count includes c's own session, so any open connection makes it at least 1.
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void getConnectionWithAndWithoutLoginTimeout() throws Exception {
        OPLDataSource ds = at(new OPLDataSource(), "ds");
        try (Connection c = ds.getConnection()) {
            assertTrue(sessions(c) >= 1);
        }
        // With no stored user, the second connection can only log in with the user and password
        // passed to getConnection.
        ds.setUser(null);
        ds.setLoginTimeout(10);
        try (Connection c = ds.getConnection("SA", "")) {
            assertTrue(sessions(c) >= 1);
        }
    }

    @Test
    public void loginTimeoutRunsOut() throws Exception {
        // a port that accepts (the backlog does) but never answers
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // at() sets the fixture's port first, and this line replaces it with the silent
            // socket's port. The backlog accepts the TCP connection, but nothing ever reads or
            // replies, so only the login timeout can end the attempt.
            OPLDataSource ds = at(new OPLDataSource(), "ds");
            ds.setPortNumber(silent.getLocalPort());
            ds.setLoginTimeout(1);
            long t0 = System.currentTimeMillis();
            try {
                ds.getConnection();
                fail("connected to a port that does not answer");
            } catch (SQLException e) {
                // Compares against the text under jdbc.err.75 in the driver's bundle, so the test
                // follows that file rather than a fixed string.
                String expired = ResourceBundle.getBundle("openlink.jdbc2.messages").getString("jdbc.err.75");
                assertTrue(e.getMessage(), e.getMessage().contains(expired));
            }
            // With a 1-second login timeout, the failure has to arrive well within 10 seconds.
            assertTrue(System.currentTimeMillis() - t0 < 10000);
        }
    }

    @Test
    public void jndiRoundTrip() throws Exception {
        OPLDataSource plain = at(new OPLDataSource(), "ds");
        plain.setDescription("a plain data source");
        plain.setDbOptions("opt");
        plain.setFBS("50");
        plain.setCharSet("UTF-8");
        plain.setCursorModel("1");
        plain.setConcurrencyType("2");
        plain.setApplication("app");
        plain.setURL("jdbc:openlink://127.0.0.1/");
        plain.setLoginTimeout(7);
        plain.setReadOnly(true);
        plain.setEncrypted(true);
        plain.setUnicode(true);
        plain.setDeferLongFetch(true);
        plain.setMultipleActiveStmtsEmul(true);
        plain.setUseSSL(true);
        // The true flags for multiple active statements and SSL must come out as "Y" in the
        // connection properties.
        java.util.Properties props = plain.createConnProperties();
        assertEquals("Y", props.getProperty("MASE"));
        assertEquals("Y", props.getProperty("USESSL"));
        OPLConnectionPoolDataSource pool = at(new OPLConnectionPoolDataSource(), "ds");
        OPLXADataSource xa = at(new OPLXADataSource(), "ds");
        xa.setXaInfo("xa info");
        // OPLXADataSource is typed here as an OPLConnectionPoolDataSource, so both get the same
        // pool settings.
        for (OPLConnectionPoolDataSource p : new OPLConnectionPoolDataSource[] { pool, xa }) {
            p.setInitialPoolSize(1);
            p.setMinPoolSize(1);
            p.setMaxPoolSize(3);
            p.setMaxIdleTime(60);
            p.setMaxStatements(5);
            p.setPropertyCycle(9);
        }
        for (OPLDataSource ds : new OPLDataSource[] { plain, pool, xa }) {
            // Each data source's Reference goes through the factory. It must come back as the same
            // class, whose own Reference equals the first, so each address set above survives the
            // trip.
            Reference ref = ds.getReference();
            Object back = new OPLDataSourceFactory().getObjectInstance(ref, null, null, null);
            assertSame(ds.getClass(), back.getClass());
            assertEquals(ref, ((Referenceable) back).getReference());
        }
    }

    @Test
    public void pooledConnectionIsReused() throws Exception {
        try (Connection monitor = connect("pool")) {
            int before = sessions(monitor);
            OPLConnectionPoolDataSource ds = at(new OPLConnectionPoolDataSource(), "pool");
            ds.setInitialPoolSize(1);
            // fill opens the initial pool of one physical connection, which the monitor sees as
            // one more session.
            ds.fill();
            assertEquals(before + 1, sessions(monitor));

            PooledConnection pc = ds.getPooledConnection();
            Connection c = pc.getConnection();
            assertEquals(before + 1, sessions(c));
            c.close();
            assertTrue(c.isClosed());
            // Closing the logical connection returns the PooledConnection to the pool instead of
            // closing it, so the same object is handed out again and the session count stays the
            // same.
            assertSame(pc, ds.getPooledConnection());
            c = pc.getConnection();
            assertEquals(before + 1, sessions(c));

            // Closing the PooledConnection ends its session, leaves its logical connection
            // unusable, and makes the data source hand out a new PooledConnection.
            pc.close();
            assertEquals(before, sessions(monitor));
            try {
                c.createStatement();
                fail("used after the pooled connection's close");
            } catch (SQLException e) {
            }
            assertNotSame(pc, ds.getPooledConnection());
        }
    }
}
