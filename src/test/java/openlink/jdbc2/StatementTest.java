/*
 * Runs Statement calls against the server that the inherited fixture starts, over one connection
 * shared by all tests. The class setup opens that connection to database stmt and builds table s
 * with rows 1 to 3, then sets v to x on rows 2 and 3. The tests change the same table, and JUnit 4
 * fixes no method order. So every query that counts rows filters on id < 10, which keeps the count
 * at 3 even when the batch test has left row 11 behind.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/** Statements. */
public class StatementTest extends StandInFixture {

    /**
     * Opened once in table() and reused by every test method; this class never closes it.
     */
    private static Connection c;

    @BeforeClass
    public static void table() throws Exception {
        // JUnit runs the superclass's @BeforeClass before this one, so the server is already
        // listening when connect builds its URL.
        c = connect("stmt");
        Statement st = c.createStatement();
        // DDL reports an update count of 0.
        assertEquals(0, st.executeUpdate("CREATE TABLE s (id INT PRIMARY KEY, v VARCHAR(10))"));
        assertEquals(3, st.executeUpdate("INSERT INTO s VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
        // Only rows 2 and 3 match id > 1, hence 2.
        assertEquals(2, st.executeUpdate("UPDATE s SET v = 'x' WHERE id > 1"));
    }

    /**
     * Counts rows by advancing to the end, which consumes the result set; it does not close it.
     */
    private static int rows(ResultSet rs) throws Exception {
        int n = 0;
        while (rs.next())
            n++;
        return n;
    }

    /** execute tells a result set from an update count, and getMoreResults then ends both. */
    @Test
    public void executeAndMoreResults() throws Exception {
        Statement st = c.createStatement();
        assertTrue(st.execute("SELECT * FROM s WHERE id < 10"));
        // While a result set is the current result, the update count is -1.
        assertEquals(-1, st.getUpdateCount());
        assertEquals(3, rows(st.getResultSet()));
        assertFalse(st.getMoreResults());
        // false together with an update count of -1 is how JDBC marks that no results remain.
        assertEquals(-1, st.getUpdateCount());

        // An UPDATE makes execute answer false, and row 1 exists, so the count is 1.
        assertFalse(st.execute("UPDATE s SET v = 'y' WHERE id = 1"));
        assertNull(st.getResultSet());
        assertEquals(1, st.getUpdateCount());
        assertFalse(st.getMoreResults());
        assertEquals(-1, st.getUpdateCount());

        try {
            // A DELETE gives no result set, so executeQuery must throw even when no row matches.
            st.executeQuery("DELETE FROM s WHERE id = 0");
            fail();
        } catch (SQLException e) {
            assertEquals("[OpenLink][OPLJDBC2]No results returned", e.getMessage());
        }
        try {
            st.executeQuery("SELECT * FROM nosuch");
            fail();
        } catch (SQLException e) {
            // The SQLState that HSQLDB reports for an unknown table.
            assertEquals("42501", e.getSQLState());
        }
    }

    /** Max rows cuts the result; fetch size only sizes the fetches; the cursor name is kept. */
    @Test
    public void maxRowsFetchSizeCursorName() throws Exception {
        Statement st = c.createStatement();
        st.setMaxRows(2);
        assertEquals(2, st.getMaxRows());
        // Three rows match, and the limit of 2 cuts the result to 2.
        assertEquals(2, rows(st.executeQuery("SELECT * FROM s WHERE id < 10")));
        // 0 lifts the limit; without this line the next query would again stop at 2.
        st.setMaxRows(0);
        st.setFetchSize(1);
        ResultSet rs = st.executeQuery("SELECT * FROM s WHERE id < 10");
        assertEquals(1, rs.getFetchSize());
        // A fetch size of 1 changes only how the rows are fetched, so all 3 still arrive.
        assertEquals(3, rows(rs));
        st.setCursorName("CUR5");
        assertEquals("CUR5", st.executeQuery("SELECT * FROM s WHERE id < 10").getCursorName());
    }

    /** A batch gives a count per entry; a failing entry stops it with the counts so far. */
    @Test
    public void batches() throws Exception {
        Statement st = c.createStatement();
        st.addBatch("INSERT INTO s VALUES (10, 'b')");
        st.addBatch("DELETE FROM s WHERE id = 10");
        // Each entry touches one row, and row 10 is gone again afterwards.
        assertArrayEquals(new int[] { 1, 1 }, st.executeBatch());

        st.addBatch("INSERT INTO s VALUES (11, 'b')");
        // Repeats primary key 11, so this entry fails with 23505 (unique violation) and entry 12
        // never runs.
        st.addBatch("INSERT INTO s VALUES (11, 'dup')");
        st.addBatch("INSERT INTO s VALUES (12, 'b')");
        try {
            st.executeBatch();
            fail();
        } catch (BatchUpdateException e) {
            // Only the first entry's count is returned; row 11 stays inserted.
            assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
            assertEquals("23505", e.getSQLState());
        }
        assertEquals(0, rows(st.executeQuery("SELECT * FROM s WHERE id = 12")));
        // The failed batch was still cleared, so running it again does nothing.
        assertEquals(0, st.executeBatch().length);
    }
}
