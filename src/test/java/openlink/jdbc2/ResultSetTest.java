/*
 * Reads a forward-only result set over the fourteen-column table ty. The table holds one row of
 * values and one row of NULLs, told apart by whether c is null. gettersOnEachType reads the filled
 * row through the getters that convert each column's type, including conversions that must fail
 * with a given message. nullsAndWasNull checks what every getter answers on NULLs and what wasNull
 * reports. findColumnAndMetaData checks name lookup and ResultSetMetaData for a select that adds a
 * computed column. One Connection and one Statement, made in rows, serve all three tests.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reading a forward-only result set. */
public class ResultSetTest extends StandInFixture {

    private static Connection c;
    private static Statement st;

    @BeforeClass
    public static void rows() throws Exception {
        c = connect("rs");
        st = c.createStatement();
        st.executeUpdate("CREATE TABLE ty (c CHAR(4), vc VARCHAR(20), ti TINYINT, si SMALLINT, i INTEGER,"
            + " bi BIGINT, d DOUBLE, dc DECIMAL(3,3), dt DATE, tm TIME, ts TIMESTAMP, bn BINARY(2),"
            + " vb VARBINARY(8), b BOOLEAN)");
        st.executeUpdate("INSERT INTO ty VALUES ('ab', 'hello', -12, 1234, 123456, 9876543210123, 2.25, -0.125,"
            + " DATE '2024-02-29', TIME '13:14:15', TIMESTAMP '2024-02-29 13:14:15.123456', X'0102', X'0A0B0C', TRUE)");
        st.executeUpdate("INSERT INTO ty VALUES (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,"
            + " NULL, NULL, NULL)");
    }

    @AfterClass
    public static void close() throws Exception {
        c.close();
    }

    /** Each column type through the getters that convert it. */
    @Test
    @SuppressWarnings("deprecation")
    public void gettersOnEachType() throws Exception {
        ResultSet rs = st.executeQuery("SELECT * FROM ty WHERE c IS NOT NULL");
        assertTrue(rs.next());
        // CHAR(4) keeps its trailing blanks, both through getString and through the ASCII stream.
        assertEquals("ab  ", rs.getString(1));
        assertEquals("ab  ", new String(rs.getAsciiStream(1).readAllBytes()));
        assertEquals("hello", rs.getObject("vc"));
        assertEquals("hello", new BufferedReader(rs.getCharacterStream(2)).readLine());
        assertEquals("hello", rs.getClob(2).getSubString(1, 5));
        assertArrayEquals("hello".getBytes(), rs.getBytes(2));
        assertEquals(-12, rs.getByte(3));
        assertEquals(Integer.valueOf(-12), rs.getObject(3));
        assertEquals(1234, rs.getShort(4));
        assertEquals(123456, rs.getInt(5));
        // A nonzero integer reads as true.
        assertTrue(rs.getBoolean(5));
        assertEquals(9876543210123L, rs.getLong(6));
        assertEquals(Long.valueOf(9876543210123L), rs.getObject(6));
        assertEquals(2.25, rs.getDouble(7), 0);
        assertEquals(2.25f, rs.getFloat(7), 0);
        // getInt on the DOUBLE 2.25 drops the fraction, giving 2.
        assertEquals(2, rs.getInt(7));
        assertEquals(new BigDecimal("-0.125"), rs.getBigDecimal(8));
        // At scale 2, the test expects -0.125 to come back as -0.12.
        assertEquals(new BigDecimal("-0.12"), rs.getBigDecimal(8, 2));
        assertEquals(new BigDecimal("-0.125"), rs.getObject(8));
        assertEquals("2024-02-29", rs.getDate(9).toString());
        // A DATE read as a Timestamp gets a midnight time part.
        assertEquals("2024-02-29 00:00:00.0", rs.getTimestamp(9).toString());
        assertEquals("13:14:15", rs.getTime(10).toString());
        assertEquals("2024-02-29 13:14:15.123456", rs.getTimestamp(11).toString());
        assertEquals("2024-02-29", rs.getDate(11).toString());
        java.util.Calendar tokyo = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        // Taken before the call so the check after it can show that getDate with a Calendar leaves
        // the caller's calendar unchanged.
        long now = tokyo.getTimeInMillis();
        // Midnight of the stored day in Tokyo, nine hours ahead of UTC, falls at 15:00 UTC on the
        // previous day, which is the instant the test expects.
        assertEquals(java.time.Instant.parse("2024-02-28T15:00:00Z").toEpochMilli(), rs.getDate(9, tokyo).getTime());
        assertEquals(now, tokyo.getTimeInMillis());
        assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(12));
        // Binary read as a string gives upper-case hex pairs.
        assertEquals("0102", rs.getString(12));
        assertArrayEquals(new byte[] { 10, 11, 12 }, (byte[]) rs.getObject(13));
        assertArrayEquals(new byte[] { 10, 11, 12 }, rs.getBinaryStream(13).readAllBytes());
        assertArrayEquals(new byte[] { 10, 11 }, rs.getBlob(13).getBytes(1, 2));
        assertEquals(Boolean.TRUE, rs.getObject(14));
        assertTrue(rs.getBoolean(14));
        // The VARCHAR "hello" is not a number; any SQLException satisfies this check.
        try {
            rs.getInt(2);
            fail("text read as a number");
        } catch (SQLException e) {
        }
        try {
            rs.getDate(5);
            fail("a number read as a date");
        } catch (SQLException e) {
            assertEquals("[OpenLink][OPLJDBC2]Could not convert value of field to 'Date'", e.getMessage());
        }
        // Only one row has a non-null c.
        assertFalse(rs.next());
    }

    /** A row of NULLs: every getter gives its null value and wasNull says so. */
    @Test
    public void nullsAndWasNull() throws Exception {
        ResultSet rs = st.executeQuery("SELECT * FROM ty WHERE c IS NULL");
        assertTrue(rs.next());
        // All fourteen columns. On a NULL, getInt gives 0, getBoolean gives false and the object
        // getters give null, and wasNull reports on the last getter called.
        for (int i = 1; i <= 14; i++) {
            assertNull(rs.getObject(i));
            assertTrue(rs.wasNull());
            assertEquals(0, rs.getInt(i));
            assertTrue(rs.wasNull());
            assertFalse(rs.getBoolean(i));
            assertNull(rs.getString(i));
            assertNull(rs.getBytes(i));
            assertNull(rs.getTimestamp(i));
            assertTrue(rs.wasNull());
        }
        // A non-null read on a new result set must leave wasNull false.
        ResultSet one = st.executeQuery("SELECT i FROM ty WHERE c IS NOT NULL");
        one.next();
        one.getInt(1);
        assertFalse(one.wasNull());
    }

    /** findColumn and the metadata that HSQLDB gives for the columns. */
    @Test
    public void findColumnAndMetaData() throws Exception {
        // calc is computed from i, so the test expects it to be typed BIGINT and read-only.
        ResultSet rs = st.executeQuery("SELECT c, vc, i, dc, dt, ts, vb, b, i + 1 AS calc FROM ty");
        assertEquals(2, rs.findColumn("vc"));
        // Names come back upper-case (VC below), so finding both vc and CALC shows that the lookup
        // ignores case.
        assertEquals(9, rs.findColumn("CALC"));
        try {
            rs.findColumn("nosuch");
            fail();
        } catch (SQLException e) {
            assertEquals("[OpenLink][OPLJDBC2]Invalid column name: nosuch", e.getMessage());
        }
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(9, md.getColumnCount());
        int[] types = { Types.CHAR, Types.VARCHAR, Types.INTEGER, Types.DECIMAL, Types.DATE, Types.TIMESTAMP,
            Types.VARBINARY, Types.BIT, Types.BIGINT };
        for (int i = 0; i < types.length; i++)
            assertEquals(md.getColumnName(i + 1), types[i], md.getColumnType(i + 1));
        assertEquals("VC", md.getColumnName(2));
        assertEquals("TY", md.getTableName(2));
        assertEquals(20, md.getPrecision(2));
        // DECIMAL(3,3) gives precision 3 and scale 3.
        assertEquals(3, md.getPrecision(4));
        assertEquals(3, md.getScale(4));
        // Eleven characters fit the widest INTEGER: ten digits plus a sign.
        assertEquals(11, md.getColumnDisplaySize(3));
        assertEquals("java.math.BigDecimal", md.getColumnClassName(4));
        assertEquals(ResultSetMetaData.columnNullable, md.isNullable(1));
        assertTrue(md.isSigned(3));
        assertFalse(md.isSigned(2));
        assertFalse(md.isReadOnly(2));
        assertTrue(md.isReadOnly(9));
        try {
            // The select has 9 columns, so index 10 is out of range.
            md.getColumnType(10);
            fail();
        } catch (SQLException e) {
            assertEquals("[OpenLink][OPLJDBC2]Column Index out of range", e.getMessage());
        }
    }
}
