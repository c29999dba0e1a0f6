/*
 * Checks scrollable result sets over table n, whose 25 ids equal their row numbers, so at can
 * check the position by reading the row. everyMove runs every cursor move for both scroll types.
 * movesAcrossBlocks aims at moves whose target lies outside the rows fetched so far; its comments
 * name the block the cursor is in. rowSetCalls drives the driver's openlink.sql RowSet, which
 * binds a column to an int array that each move fills with a whole rowset. Each test opens its own
 * connection through connect with the name used in rows, which created n, and closes it with
 * try-with-resources.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import openlink.sql.RowSet;

/** Scrollable result sets, every move, and the openlink.sql.RowSet calls. */
public class ScrollableResultSetTest extends StandInFixture {

    /**
     * Twenty-five rows cannot fit in one default rowset, so reaching the end takes more than one
     * fetch.
     */
    static final int ROWS = 25;     // more than the driver's default rowset of 10

    @BeforeClass
    public static void rows() throws Exception {
        try (Connection c = connect("scroll"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE n(id INT PRIMARY KEY)");
            PreparedStatement ps = c.prepareStatement("INSERT INTO n VALUES (?)");
            for (int i = 1; i <= ROWS; i++) {
                ps.setInt(1, i);
                ps.executeUpdate();
            }
        }
    }

    /** The row the result set is on: the id it reads, which is the row number, and getRow agree. */
    static void at(ResultSet rs, int row) throws Exception {
        assertEquals(row, rs.getRow());
        assertEquals(row, rs.getInt(1));
    }

    @Test
    public void everyMove() throws Exception {
        // Both scroll types must pass the same sequence of moves.
        for (int type : new int[] { ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.TYPE_SCROLL_SENSITIVE }) {
            try (Connection c = connect("scroll");
                 Statement s = c.createStatement(type, ResultSet.CONCUR_READ_ONLY)) {
                ResultSet rs = s.executeQuery("SELECT id FROM n ORDER BY id");
                assertEquals(type, rs.getType());
                assertFalse(rs.absolute(ROWS + 1));     // the agent tells: past the end
                assertTrue(rs.isAfterLast());
                // -ROWS - 11 is -36, far beyond the first row counting back from the end.
                assertFalse(rs.absolute(-ROWS - 11));   // before the start
                assertTrue(rs.isBeforeFirst());
                assertTrue(rs.last());
                at(rs, ROWS);
                assertTrue(rs.isLast());
                assertTrue(rs.previous());
                at(rs, ROWS - 1);
                assertTrue(rs.first());
                at(rs, 1);
                // previous from row 1 answers false and leaves the cursor before the first row.
                assertFalse(rs.previous());
                assertTrue(rs.isBeforeFirst());
                assertTrue(rs.next());
                at(rs, 1);
                // Eleven calls to next from row 1 reach row 12, past the first ten-row block.
                for (int i = 2; i <= 12; i++)
                    assertTrue(rs.next());          // across the first rowset's end
                at(rs, 12);
                assertTrue(rs.absolute(3));
                at(rs, 3);
                // From row 3, 3 + 15 = 18.
                assertTrue(rs.relative(15));
                at(rs, 18);
                assertTrue(rs.relative(-2));
                at(rs, 16);
                // Fifth row from the end: 25 - 4 = 21.
                assertTrue(rs.absolute(-5));
                at(rs, ROWS - 4);
                // From row 21, 21 + 10 = 31, beyond the 25 rows.
                assertFalse(rs.relative(10));       // past the end
                assertTrue(rs.isAfterLast());
                assertTrue(rs.previous());
                at(rs, ROWS);
                assertFalse(rs.next());
                assertTrue(rs.isAfterLast());
                // -ROWS - 1 is -26, one before the first row.
                assertFalse(rs.absolute(-ROWS - 1)); // before the start
                assertTrue(rs.isBeforeFirst());
                assertTrue(rs.absolute(ROWS));
                assertFalse(rs.absolute(ROWS + 1));
                assertTrue(rs.isAfterLast());
                rs.beforeFirst();
                assertTrue(rs.next());
                at(rs, 1);
                rs.afterLast();
                assertTrue(rs.isAfterLast());
                assertTrue(rs.previous());
                at(rs, ROWS);
            }
        }
    }

    /** Moves that leave the fetched block count from the current row and know the first and last rows. */
    @Test
    public void movesAcrossBlocks() throws Exception {
        try (Connection c = connect("scroll");
             Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ResultSet rs = s.executeQuery("SELECT id FROM n ORDER BY id");
            for (int i = 1; i <= 8; i++)
                assertTrue(rs.next());
            // 8 + 14 = 22 lies beyond the block, so the target must be counted from the current
            // row, not from the block's first row.
            assertTrue(rs.relative(14));            // from the 8th row of the block 1-10
            at(rs, 22);
            assertTrue(rs.next());
            // After next the cursor is on 23, and 23 - 13 = 10.
            assertTrue(rs.relative(-13));           // from the 2nd row of the block 22-25
            at(rs, 10);
            assertTrue(rs.absolute(-1));
            assertTrue(rs.isLast());
            // From row 25, 25 - 25 = 0, which is before the first row.
            assertFalse(rs.relative(-ROWS));        // more than a rowset, to before the start
            assertTrue(rs.isBeforeFirst());
            // absolute(-25) counts back to row 1.
            assertTrue(rs.absolute(-ROWS));
            assertTrue(rs.isFirst());
            rs.afterLast();
            // Starting after the last row, absolute(2) fetches from row 2.
            assertTrue(rs.absolute(2));
            assertTrue(rs.previous());              // onto row 1, before the block 2-11
            assertTrue(rs.isFirst());
            assertTrue(rs.next());
            // From row 2, 2 - 3 = -1.
            assertFalse(rs.relative(-3));           // from the 2nd row of the block 1-10, to before the start
            assertTrue(rs.isBeforeFirst());
            rs = s.executeQuery("SELECT id FROM n WHERE id <= 5 ORDER BY id");  // smaller than a block
            // Five rows, and nothing fetched yet: -7 still has to end before the first row.
            assertFalse(rs.absolute(-7));           // the size still unknown
            assertTrue(rs.isBeforeFirst());
            assertTrue(rs.absolute(3));
            // From row 3, 3 - 4 = -1.
            assertFalse(rs.relative(-4));
            assertTrue(rs.isBeforeFirst());
            assertFalse(rs.absolute(-7));           // now with the size known
            assertTrue(rs.isBeforeFirst());
            // No rows: first and last answer false, and so do isFirst and isLast.
            rs = s.executeQuery("SELECT id FROM n WHERE id < 0");
            assertFalse(rs.first());
            assertFalse(rs.isFirst());
            assertFalse(rs.last());
            assertFalse(rs.isLast());
        }
    }

    @Test
    public void rowSetCalls() throws Exception {
        try (Connection c = connect("scroll");
             Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            // The driver's own Statement interface carries the rowset size and the bookmark
            // switch.
            openlink.sql.Statement os = (openlink.sql.Statement) s;
            // Each move now fills the bound arrays with four rows; both settings are made before
            // the query runs.
            os.setRowSetSize(4);
            assertEquals(4, os.getRowSetSize());
            os.useBookmarks(true);
            s.executeQuery("SELECT id FROM n ORDER BY id");
            RowSet rs = os.getRowSet();
            assertTrue(rs.usingBookmarks());
            int[] ids = new int[4];
            // Each later move overwrites ids with column 1 of the current rowset.
            rs.bindColumn(1, ids);
            assertTrue(rs.moveAbsolute(5));
            assertArrayEquals(new int[] { 5, 6, 7, 8 }, ids);
            assertEquals(5, rs.getRowNumber());
            int mark = rs.getBookmark();
            // Counted from the rowset's first row: 5 + 16 = 21.
            assertTrue(rs.moveRelative(16));
            assertArrayEquals(new int[] { 21, 22, 23, 24 }, ids);
            // next advances a whole rowset; only row 25 remains, so the other three slots are
            // zeroed.
            assertTrue(rs.next());                  // the last, partial rowset
            assertArrayEquals(new int[] { 25, 0, 0, 0 }, ids);
            assertTrue(rs.prior());
            assertArrayEquals(new int[] { 21, 22, 23, 24 }, ids);
            // Returns to the rowset that started at row 5, where the bookmark was taken.
            assertTrue(rs.setBookmark(mark));
            assertArrayEquals(new int[] { 5, 6, 7, 8 }, ids);
            assertTrue(rs.setRow(2));
            assertTrue(rs.first());
            assertArrayEquals(new int[] { 1, 2, 3, 4 }, ids);
            assertFalse(rs.prior());
            assertFalse(rs.moveAbsolute(ROWS + 1));
            // The new size applies to the next query.
            os.setRowSetSize(5);
            s.executeQuery("SELECT id FROM n WHERE id <= 3 ORDER BY id");  // smaller than the rowset
            rs = os.getRowSet();
            rs.bindColumn(1, ids = new int[5]);
            assertTrue(rs.moveAbsolute(1));
            // 1 - 1 = 0 lies before the start, yet the move succeeds and lands on the first
            // rowset. Only three rows exist, so the last two slots are zero.
            assertTrue(rs.moveRelative(-1));        // partly before the start: the first rowset
            assertArrayEquals(new int[] { 1, 2, 3, 0, 0 }, ids);
            assertEquals(1, rs.getRowNumber());
        }
    }
}
