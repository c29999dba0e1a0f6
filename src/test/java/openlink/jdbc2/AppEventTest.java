/*
 * Checks that an application event listener on an AppConnection hears the failover the agent
 * reports and hears nothing once it is removed. The failover helper opens a second session on the
 * same database, shuts the database down, confirms that the next query on the first connection
 * fails, returns that error's message, and then checks that the connection answers again. The test
 * records event types in the shared list heard across two failovers: one with the listener
 * attached and one after it is removed.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import openlink.sql.AppConnection;
import openlink.sql.AppEventListener;

/** A listener hears the failover that the agent reports, until it is removed. */
public class AppEventTest extends StandInFixture {

    /**
     * Reads only INFORMATION_SCHEMA, so the query needs no table of the test's own and still works
     * on the reopened database.
     */
    static final String QUERY = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES";

    /** Another session shuts the database down; the next call on c finds its connection gone. */
    static String failover(Connection c) throws SQLException {
        // SHUTDOWN from this second session closes the database under c as well, and the
        // try-with-resources then closes this session.
        try (Connection other = connect("events")) {
            other.createStatement().execute("SHUTDOWN");
        }
        try {
            // This query is expected to throw; the AssertionError from fail is not an
            // SQLException, so it passes the catch and is not swallowed.
            c.createStatement().executeQuery(QUERY);
            fail("the shut-down database answered");
            // fail always throws, so this return only satisfies the compiler.
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        } finally {
            // The finally block runs on both paths and proves the same c works again after the
            // failover; an exception here would replace the returned message.
            ResultSet rs = c.createStatement().executeQuery(QUERY); // opened again
            assertTrue(rs.next());
        }
    }

    @Test
    public void listenerHearsFailoverUntilRemoved() throws SQLException {
        List<Integer> heard = new CopyOnWriteArrayList<Integer>();
        // Each event adds its type, so the list shows both how many events arrived and in what
        // order.
        AppEventListener l = ev -> heard.add(ev.getType());
        try (Connection c = connect("events")) {
            ((AppConnection) c).addAppEventListener(l);
            // The failed query's message reports the completed failover, and exactly one event of
            // type 16 reached the listener.
            assertTrue(failover(c).contains("Failover completed."));
            assertEquals(List.of(16), heard);

            ((AppConnection) c).removeAppEventListener(l);
            // With the listener removed, a second failover must leave the list unchanged.
            failover(c);
            assertEquals(List.of(16), heard);
        }
    }
}
