package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

/** The local agent library (the stand-in libopljodbc2 behind CApi). */
public class LocalAgentTest extends StandInFixture {

    @Before
    public void brokerPort() {
        System.setProperty("standin.port", String.valueOf(server.getPort()));
    }

    /** jdbc:odbc:DSN connects through CApi, works, commits, and its close ends the agent connection. */
    @Test
    public void odbcUrlRunsThroughLocalAgent() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:odbc:odbc8", "SA", "");
        assertEquals(1, StandInLocalAgent.links.size());
        c.setAutoCommit(false);
        Statement st = c.createStatement();
        st.executeUpdate("CREATE TABLE t8 (id INT PRIMARY KEY, name VARCHAR(20))");
        PreparedStatement ps = c.prepareStatement("INSERT INTO t8 VALUES (?, ?)");
        ps.setInt(1, 7);
        ps.setString(2, "seven");
        assertEquals(1, ps.executeUpdate());
        c.commit();
        ResultSet rs = st.executeQuery("SELECT id, name FROM t8");
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
        assertEquals("seven", rs.getString("name"));
        assertFalse(rs.next());
        try {
            st.executeQuery("SELECT nothing FROM t8");
            fail();
        } catch (SQLException e) {   // the agent's error, fetched back through CApi's dbsv_errinfo
            assertEquals("42501", e.getSQLState());
        }
        c.close();
        assertEquals(0, StandInLocalAgent.links.size());
    }

    /** A jdbc:openlink:// URL whose host is ODBC takes the same path, with the DSN as database. */
    @Test
    public void odbcHostRunsThroughLocalAgent() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:openlink://ODBC/DSN=odbc8h/UID=SA/PWD=");
        assertEquals(1, StandInLocalAgent.links.size());
        ResultSet rs = c.createStatement().executeQuery("SELECT CURRENT_USER FROM (VALUES (0))");
        assertTrue(rs.next());
        assertEquals("SA", rs.getString(1));
        c.close();
        assertEquals(0, StandInLocalAgent.links.size());
    }
}
