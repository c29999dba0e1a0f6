/*
 * Checks transactions and connection settings, with each test opening and closing its own
 * connection to database tx. The first test creates table tx while auto-commit is still on, then
 * commits, rolls back and uses savepoints. It also shows that an open cursor survives a commit.
 * The second test sets read-only, isolation and catalog, reads each back, and translates an escape
 * through nativeSQL.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Statement;

import org.junit.Test;

/** Connection settings and transactions. */
public class TransactionTest extends StandInFixture {

    /**
     * Reads the single row of COUNT(*); next() must come before getInt.
     */
    private static int count(Statement st) throws Exception {
        ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM tx");
        rs.next();
        return rs.getInt(1);
    }

    /** Commit keeps, rollback drops, a savepoint rolled back to drops only what followed it. */
    @Test
    public void commitRollbackAndSavepoint() throws Exception {
        try (Connection c = connect("tx")) {
            Statement st = c.createStatement();
            // Runs in auto-commit mode, so the table exists before any transaction begins.
            st.executeUpdate("CREATE TABLE tx (id INT PRIMARY KEY)");
            assertTrue(c.getAutoCommit());
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            st.executeUpdate("INSERT INTO tx VALUES (1)");
            c.commit();
            st.executeUpdate("INSERT INTO tx VALUES (2)");
            c.rollback();
            // Row 1 was committed and row 2 rolled back, so one row remains.
            assertEquals(1, count(st));

            st.executeUpdate("INSERT INTO tx VALUES (3)");
            Savepoint sp = c.setSavepoint("sp1");
            assertEquals("sp1", sp.getSavepointName());
            st.executeUpdate("INSERT INTO tx VALUES (4)");
            // Drops row 4, which followed sp1, and keeps row 3, which came before it.
            c.rollback(sp);
            // Sets an unnamed savepoint and releases it at once, which only checks that both calls
            // succeed.
            c.releaseSavepoint(c.setSavepoint());
            c.commit();
            // Rows 1 and 3 remain, so the count is 2.
            assertEquals(2, count(st));

            // cursors stay open over commit, as getHoldability says
            assertEquals(ResultSet.HOLD_CURSORS_OVER_COMMIT, c.getHoldability());
            ResultSet rs = st.executeQuery("SELECT id FROM tx ORDER BY id");
            assertTrue(rs.next());
            // Commits with the cursor on row 1; the next call still works because the cursor stays
            // open.
            c.commit();
            assertTrue(rs.next());
            // Rows are ordered by id and only 1 and 3 exist, so the second row is 3.
            assertEquals(3, rs.getInt(1));
            c.setAutoCommit(true);
            assertTrue(c.getAutoCommit());
        }
    }

    /** Read-only, isolation and catalog are set on and read back from the agent; nativeSQL. */
    @Test
    public void settingsAndNativeSql() throws Exception {
        try (Connection c = connect("tx")) {
            c.setReadOnly(true);
            assertTrue(c.isReadOnly());
            c.setReadOnly(false);
            assertFalse(c.isReadOnly());

            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());

            // HSQLDB's default catalog is PUBLIC; setting that same name leaves it unchanged.
            assertEquals("PUBLIC", c.getCatalog());
            c.setCatalog("PUBLIC");
            assertEquals("PUBLIC", c.getCatalog());

            String n = c.nativeSQL("SELECT {fn UCASE('a')} FROM tx");
            // Passing n as the message shows the translated text if an assertion fails.
            assertFalse(n, n.contains("{"));
            assertTrue(n, n.contains("UCASE('a')"));
        }
    }
}
