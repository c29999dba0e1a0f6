/*
 * Exercises result sets opened with CONCUR_UPDATABLE on database upd. Each test creates its own
 * table (u, f, g), so the tests don't clash. table() reads a fresh copy of the data to show what
 * the changes stored. One test steps a scrollable cursor through update, delete, refresh from a
 * second connection, insert and cancel. Another updates and deletes while reading forward,
 * including through a bound one-row array. The last one expects refreshRow to fail once its table
 * is dropped.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * Updatable result sets change the table, as a fresh select shows; refreshRow shows what
 * another connection stored.
 */
public class UpdatableResultSetTest extends StandInFixture {

    /**
     * Lists id=v pairs in id order separated by spaces. Rows (1,'a!') and (3,'c!') give "1=a!
     * 3=c!"; trim drops the trailing space, and an empty table gives "".
     */
    static String table(Connection c, String name) throws Exception {
        StringBuilder b = new StringBuilder();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT id, v FROM " + name + " ORDER BY id")) {
            while (rs.next())
                b.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void updateInsertDeleteRefresh() throws Exception {
        try (Connection c = connect("upd")) {
            c.createStatement().execute("CREATE TABLE u(id INT PRIMARY KEY, v VARCHAR(20))");
            c.createStatement().execute("INSERT INTO u VALUES (1, 'one'), (2, 'two'), (3, 'three')");
            // A sensitive scrollable cursor, so refreshRow can see changes stored by others.
            Statement s = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = s.executeQuery("SELECT id, v FROM u");
            assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
            // The query has no ORDER BY; the test expects the rows in insertion order, so position
            // 2 is id 2.
            assertTrue(rs.absolute(2));
            rs.updateString(2, "TWO");
            rs.updateRow();
            // Reads the row back, so TWO must be the stored value, not just the buffered one.
            rs.refreshRow();
            assertEquals("TWO", rs.getString(2));
            assertTrue(rs.rowUpdated());
            assertTrue(rs.first());
            // Deletes id 1 through the cursor.
            rs.deleteRow();
            // The deleted row keeps its position, so absolute(1) still lands on it and rowDeleted
            // reports it.
            assertTrue(rs.absolute(1));
            assertTrue(rs.rowDeleted());
            try (Connection o = connect("upd")) {
                // Auto-commit is on, so this change is stored before the inner connection closes.
                o.createStatement().executeUpdate("UPDATE u SET v = 'Two' WHERE id = 2");
            }
            assertTrue(rs.absolute(2));
            rs.refreshRow();
            // The refresh replaces TWO with the other connection's value.
            assertEquals("Two", rs.getString(2));
            rs.moveToInsertRow();                   // from the second row of its block
            rs.updateInt(1, 4);
            rs.updateString(2, "four");
            // Before insertRow, getString reads from the insert row's buffer.
            assertEquals("four", rs.getString(2));
            rs.insertRow();
            rs.moveToCurrentRow();
            assertTrue(rs.last());
            rs.updateString(2, "lost");
            // Discards the pending change, so "lost" is never stored.
            rs.cancelRowUpdates();
            // The cursor was on the last row, so there is no next one.
            assertFalse(rs.next());
            // Row 1 is deleted, row 2 holds the other connection's value, row 3 is unchanged and
            // row 4 is newly inserted.
            assertEquals("2=Two 3=three 4=four", table(c, "u"));
        }
    }

    @Test
    public void updateWhileReadingForward() throws Exception {
        try (Connection c = connect("upd")) {
            c.createStatement().execute("CREATE TABLE f(id INT PRIMARY KEY, v VARCHAR(20))");
            c.createStatement().execute("INSERT INTO f VALUES (1, 'a'), (2, 'b'), (3, 'c')");
            // Forward-only, so each change has to be made on the current row during the single
            // pass.
            Statement s = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            ResultSet rs = s.executeQuery("SELECT id, v FROM f");
            // Deletes row 2 and appends ! to the others.
            while (rs.next()) {
                if (rs.getInt(1) == 2)
                    rs.deleteRow();
                else {
                    rs.updateString(2, rs.getString(2) + "!");
                    rs.updateRow();
                }
            }
            assertEquals("1=a! 3=c!", table(c, "f"));

            // a one-row bound array stands for the current row, wherever it is in the block
            rs = s.executeQuery("SELECT id, v FROM f");
            // Column 2 of the current row is read from and written to v[0].
            String[] v = new String[1];
            ((openlink.sql.RowSet) rs).bindColumn(2, v);
            rs.next();
            // Row 2 was deleted, so the second row is now id 3.
            rs.next();
            v[0] = "c?";
            ((openlink.sql.RowSet) rs).update(1);
            // Only id 3 changes, which shows that row 1 of the rowset is the current row and not
            // the first row read.
            assertEquals("1=a! 3=c?", table(c, "f"));
        }
    }

    /** A refresh that the agent can't do raises its error. */
    @Test
    public void refreshOfDroppedTableFails() throws Exception {
        try (Connection c = connect("upd")) {
            c.createStatement().execute("CREATE TABLE g(id INT)");
            c.createStatement().execute("INSERT INTO g VALUES (1)");
            // Read-only but sensitive, so refreshRow goes back to the table.
            ResultSet rs = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("SELECT id FROM g");
            assertTrue(rs.next());
            // Dropped on the same connection while rs is still open.
            c.createStatement().execute("DROP TABLE g");
            try {
                rs.refreshRow();
                fail("refreshed a dropped table's row");
            } catch (SQLException e) {
                // HSQLDB upper-cases the unquoted name, hence G in the message.
                assertTrue(e.getMessage(), e.getMessage().contains("not found: G"));
            }
        }
    }
}
