/*
 * Exercises the driver's PreparedStatement against the sixteen-column table p, through one shared
 * insert statement, ins: typed setters, setNull, setObject with and without a target SQL type,
 * stream, Clob and Blob setters, batches and bad parameter indexes. Each test fills ins, runs it,
 * then reads the row back through row. row selects the row by id and joins every column's
 * getString with '|', so one string comparison checks all sixteen values. The table lives for the
 * whole class and id is its primary key, so each test uses ids of its own (1 to 7, 10 to 14) and
 * the tests pass in any order. ins keeps its parameters between executions, so the tests that use
 * it start with clearParameters.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import openlink.util.OPLHeapBlob;
import openlink.util.OPLHeapClob;

/** Prepared statements. */
public class PreparedStatementTest extends StandInFixture {

    /**
     * Opened once in table and closed in close; every test and row use it.
     */
    private static Connection c;
    private static PreparedStatement ins;

    @BeforeClass
    public static void table() throws Exception {
        c = connect("ps");
        c.createStatement().executeUpdate("CREATE TABLE p (id INT PRIMARY KEY, ch CHAR(3), vc VARCHAR(20),"
            + " ti TINYINT, si SMALLINT, bi BIGINT, r REAL, d DOUBLE, dc DECIMAL(8,3), dt DATE, tm TIME,"
            + " ts TIMESTAMP, vb VARBINARY(8), b BOOLEAN, cl CLOB, bl BLOB)");
        // Parameter values stay set after each execution, so a position a test leaves unset
        // carries the value from the previous execution.
        ins = c.prepareStatement("INSERT INTO p VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    @AfterClass
    public static void close() throws Exception {
        c.close();
    }

    /** The row with the given id, each value as getString gives it, joined by '|'. */
    private static String row(int id) throws Exception {
        PreparedStatement q = c.prepareStatement("SELECT * FROM p WHERE id = ?");
        q.setInt(1, id);
        ResultSet rs = q.executeQuery();
        assertTrue(rs.next());
        // Sixteen slots for the sixteen columns; a NULL column gives a null string, which
        // String.join writes as "null".
        String[] s = new String[16];
        for (int i = 0; i < s.length; i++)
            s[i] = rs.getString(i + 1);
        return String.join("|", s);
    }

    /** Each typed setter, then the statement run again with a new id and text. */
    @Test
    public void typedSettersAndReexecution() throws Exception {
        ins.clearParameters();
        ins.setInt(1, 1);
        ins.setString(2, "ab");
        ins.setString(3, "hello");
        ins.setByte(4, (byte) -7);
        ins.setShort(5, (short) 300);
        ins.setLong(6, 9876543210123L);
        ins.setFloat(7, 1.5f);
        ins.setDouble(8, 2.25);
        ins.setBigDecimal(9, new BigDecimal("-12.345"));
        ins.setDate(10, Date.valueOf("2024-02-29"));
        ins.setTime(11, Time.valueOf("13:14:15"));
        ins.setTimestamp(12, Timestamp.valueOf("2024-02-29 13:14:15.5"));
        ins.setBytes(13, new byte[] { 1, 2, 3 });
        ins.setBoolean(14, true);
        ins.setString(15, "clob");
        ins.setBytes(16, new byte[] { 9 });
        assertEquals(1, ins.executeUpdate());
        // CHAR(3) pads "ab" with a blank, both binary columns read back as upper-case hex pairs,
        // and the BOOLEAN reads as 1.
        String one = "ab |hello|-7|300|9876543210123|1.5|2.25|-12.345|2024-02-29|13:14:15|2024-02-29 13:14:15.5"
            + "|010203|1|clob|09";
        assertEquals("1|" + one, row(1));
        // Only id and vc change. Every other position keeps its value from the first execution, so
        // the expected row is the first one with "hello" replaced by "again".
        ins.setInt(1, 2);
        ins.setString(3, "again");
        assertEquals(1, ins.executeUpdate());
        assertEquals("2|" + one.replace("hello", "again"), row(2));
    }

    /** setNull for each type, and setObject with and without a target type. */
    @Test
    public void nullsAndObjects() throws Exception {
        int[] types = { Types.CHAR, Types.VARCHAR, Types.TINYINT, Types.SMALLINT, Types.BIGINT, Types.REAL,
            Types.DOUBLE, Types.DECIMAL, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY, Types.BIT,
            Types.CLOB, Types.BLOB };
        ins.clearParameters();
        ins.setInt(1, 3);
        // Positions 2 to 16 take the fifteen types in table order, while id at position 1 stays 3.
        for (int i = 0; i < types.length; i++)
            ins.setNull(i + 2, types[i]);
        ins.executeUpdate();
        assertEquals("3|" + String.join("|", Collections.nCopies(15, "null")), row(3));

        // One object per column. DECIMAL(8,3) reads 1.5 back at its scale as 1.500, the TIMESTAMP
        // gains a ".0" fraction, and the trailing null stores NULL in the BLOB column.
        Object[] objs = { 4, "x", "y", (byte) 1, (short) 2, 5L, 1.25f, 3.5d, new BigDecimal("1.5"),
            Date.valueOf("2020-01-02"), Time.valueOf("01:02:03"), Timestamp.valueOf("2020-01-02 01:02:03"),
            new byte[] { 4 }, Boolean.FALSE, "text", null };
        for (int i = 0; i < objs.length; i++)
            ins.setObject(i + 1, objs[i]);
        ins.executeUpdate();
        assertEquals("4|x  |y|1|2|5|1.25|3.5|1.500|2020-01-02|01:02:03|2020-01-02 01:02:03.0|04|0|text|null", row(4));

        Object[] strs = { "5", 12, 3.5, "9", "10", "77", "2.5", "4.5", "7.125", "2021-03-04", "05:06:07",
            "2021-03-04 05:06:07", new byte[] { 5, 6 }, "1", "cl", new byte[] { 7 } };
        // Each value pairs with the target at the same index: the Integer 12 as CHAR reads back
        // padded to "12 ", the string "1" as BIT reads back as 1, and the strings for dates and
        // numbers are converted to those types.
        int[] targets = { Types.INTEGER, Types.CHAR, Types.VARCHAR, Types.TINYINT, Types.SMALLINT, Types.BIGINT,
            Types.REAL, Types.DOUBLE, Types.DECIMAL, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY,
            Types.BIT, Types.LONGVARCHAR, Types.LONGVARBINARY };
        for (int i = 0; i < strs.length; i++)
            ins.setObject(i + 1, strs[i], targets[i]);
        ins.executeUpdate();
        assertEquals("5|12 |3.5|9|10|77|2.5|4.5|7.125|2021-03-04|05:06:07|2021-03-04 05:06:07.0|0506|1|cl|07", row(5));
    }

    /** Streams into VARCHAR, VARBINARY and the long columns; Clob and Blob objects. */
    @Test
    @SuppressWarnings("deprecation")
    public void streamsClobsAndBlobs() throws Exception {
        ins.clearParameters();
        ins.setInt(1, 6);
        ins.setAsciiStream(2, new ByteArrayInputStream("asc".getBytes()), 3);
        ins.setCharacterStream(3, new StringReader("chars"), 5);
        // Positions 4 to 12 are numeric and date-time columns; nulls typed as INTEGER still store
        // NULL in all of them.
        for (int i = 4; i <= 12; i++)
            ins.setNull(i, Types.INTEGER);
        ins.setBinaryStream(13, new ByteArrayInputStream(new byte[] { 1, 2 }), 2);
        ins.setNull(14, Types.BIT);
        ins.setCharacterStream(15, new StringReader("long chars"), 10);
        ins.setBinaryStream(16, new ByteArrayInputStream(new byte[] { 3, 4, 5 }), 3);
        ins.executeUpdate();
        assertEquals("6|asc|chars|null|null|null|null|null|null|null|null|null|0102|null|long chars|030405", row(6));

        // Only id and five columns are set again. Positions 4 to 12 and 14 keep the nulls from the
        // first execution.
        ins.setInt(1, 7);
        // The length is in bytes: "uni" in UTF-16BE is 6 bytes for 3 characters.
        ins.setUnicodeStream(3, new ByteArrayInputStream("uni".getBytes("UTF-16BE")), 6);
        ins.setAsciiStream(15, new ByteArrayInputStream("long ascii".getBytes()), 10);
        ins.setClob(2, new OPLHeapClob("clb"));
        ins.setBlob(13, new OPLHeapBlob(new byte[] { 6 }));
        ins.setBlob(16, new OPLHeapBlob(new byte[] { 1, 1, 2 }));
        ins.executeUpdate();
        assertEquals("7|clb|uni|null|null|null|null|null|null|null|null|null|06|null|long ascii|010102", row(7));
    }

    /** A batch of parameter rows, one that fails, and parameter indexes out of range. */
    @Test
    public void batchesAndWrongIndex() throws Exception {
        // Only two parameter markers, which the out-of-range check at the end relies on.
        PreparedStatement b = c.prepareStatement("INSERT INTO p (id, vc) VALUES (?, ?)");
        for (int id : new int[] { 10, 11, 12 }) {
            b.setInt(1, id);
            b.setString(2, "b" + id);
            b.addBatch();
        }
        // One update count per added row, in the order they were added.
        assertArrayEquals(new int[] { 1, 1, 1 }, b.executeBatch());
        assertTrue(row(12).startsWith("12|null|b12|"));
        // Id 10 was inserted by the first batch, so the second row of this batch breaks the
        // primary key. The exception carries only the first row's count, and 23505 is the standard
        // SQLSTATE for a unique-key violation.
        for (int id : new int[] { 13, 10, 14 }) {
            b.setInt(1, id);
            b.setString(2, "again");
            b.addBatch();
        }
        try {
            b.executeBatch();
            fail();
        } catch (BatchUpdateException e) {
            assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
            assertEquals("23505", e.getSQLState());
        }
        try {
            // Parameter indexes start at 1, so the setter rejects 0 at once.
            b.setInt(0, 1);
            fail();
        } catch (SQLException e) {
            assertEquals("[OpenLink][OPLJDBC2]Invalid parameter index 0", e.getMessage());
        }
        b.setInt(1, 15);
        b.setString(2, "x");
        // The setter accepts index 3; the test expects the error only when the two-marker
        // statement runs.
        b.setString(3, "too many");
        try {
            b.executeUpdate();
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("parameter index out of range"));
        }
    }
}
