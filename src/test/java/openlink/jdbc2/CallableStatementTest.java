/*
 * Creates, once per class, procedures, a function and a table in database "call", then drives them
 * through CallableStatement. The tests cover the call escapes, OUT and INOUT registration, and
 * reading outputs with several getters. They also cover reusing one statement across executions
 * and reading a procedure's result set before its OUT value.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/** Callable statements with IN, OUT and INOUT parameters, functions and result sets. */
public class CallableStatementTest extends StandInFixture {

    @BeforeClass
    public static void procedures() throws Exception {
        try (Connection c = connect("call"); Statement s = c.createStatement()) {
            // twice sets b to 2a and adds a to d; with a=5 and d=7 that gives b=10 and d=12.
            s.execute("CREATE PROCEDURE twice(IN a INT, OUT b INT, INOUT d INT) BEGIN ATOMIC SET b = a * 2; SET d = d + a; END");
            s.execute("CREATE FUNCTION triple(x INT) RETURNS INT RETURN x * 3");
            s.execute("CREATE TABLE pets(id INT PRIMARY KEY, name VARCHAR(20))");
            s.execute("INSERT INTO pets VALUES (1, 'cat'), (2, 'dog'), (3, 'eel')");
            // Returns the rows with id >= m as a dynamic result set, and sets n to the count of
            // all rows whatever m is.
            s.execute("CREATE PROCEDURE pets_from(IN m INT, OUT n INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC"
                + " DECLARE cur CURSOR WITH RETURN FOR SELECT id, name FROM pets WHERE id >= m ORDER BY id;"
                + " SET n = (SELECT COUNT(*) FROM pets); OPEN cur; END");
            // halve halves d, sets n to NULL and sets t to a fixed timestamp that carries no zone.
            s.execute("CREATE PROCEDURE halve(INOUT d DECIMAL(10,2), OUT n INT, OUT t TIMESTAMP) BEGIN ATOMIC"
                + " SET d = d / 2; SET n = NULL; SET t = TIMESTAMP '2020-01-01 10:00:00'; END");
        }
    }

    @Test
    public void inOutAndInOutParameters() throws Exception {
        try (Connection c = connect("call"); CallableStatement cs = c.prepareCall("{call twice(?, ?, ?)}")) {
            cs.setInt(1, 5);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.setInt(3, 7);
            cs.registerOutParameter(3, Types.INTEGER);
            // execute answers false because twice returns no result set.
            assertFalse(cs.execute());
            assertEquals(10, cs.getInt(2));
            assertEquals(12, cs.getInt(3));
            // Registrations survive execution; with a=1 and d=1 the outputs become b=2 and
            // d=1+1=2.
            cs.setInt(1, 1);
            cs.setInt(3, 1);
            cs.execute();
            assertEquals(2, cs.getInt(2));
            // getString on an INTEGER output gives its decimal text.
            assertEquals("2", cs.getString(3));
        }
    }

    /** A decimal INOUT value goes in again; NULL, calendar and stream getters. */
    @Test
    public void outValuesAgainAndGetters() throws Exception {
        try (Connection c = connect("call"); CallableStatement cs = c.prepareCall("{call halve(?, ?, ?)}")) {
            cs.setBigDecimal(1, new BigDecimal("9.00"));
            // Scale 2 keeps two fraction digits in the DECIMAL output.
            cs.registerOutParameter(1, Types.DECIMAL, 2);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.registerOutParameter(3, Types.TIMESTAMP);
            cs.execute();
            // No setter is called between the runs, so the INOUT output feeds back as input:
            // 9.00/2=4.50, then 4.50/2=2.25.
            cs.execute();                       // with the first call's output as input
            assertEquals(new BigDecimal("2.25"), cs.getBigDecimal(1));
            // n was set to NULL, so the getter with a scale returns null rather than zero.
            assertEquals(null, cs.getBigDecimal(2, 1));
            Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            long now = tokyo.getTimeInMillis();
            // The zoneless 10:00 is read in the Tokyo calendar's zone (UTC+9), which gives 01:00
            // UTC.
            assertEquals("2020-01-01T01:00:00Z", cs.getTimestamp(3, tokyo).toInstant().toString());
            // The getter must use the calendar without leaving its time changed.
            assertEquals(now, tokyo.getTimeInMillis());

            cs.setBinaryStream(1, new ByteArrayInputStream(new byte[] { 1, 0, 2 }), 3);
            // Setting parameter 1 again makes its getter return the new bytes, zero byte included,
            // without another execute.
            assertArrayEquals(new byte[] { 1, 0, 2 }, cs.getBytes(1));
            // The unicode stream is read as UTF-16BE, so 4 bytes hold the two characters "AB".
            cs.setUnicodeStream(1, new ByteArrayInputStream("AB".getBytes("UTF-16BE")), 4);
            assertEquals("AB", cs.getString(1));
        }
    }

    @Test
    public void functionReturnValue() throws Exception {
        // In the function escape the return value is parameter 1 and the argument is parameter 2;
        // triple(4) gives 12.
        try (Connection c = connect("call"); CallableStatement cs = c.prepareCall("{? = call triple(?)}")) {
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 4);
            cs.execute();
            assertEquals(12, cs.getInt(1));
            assertFalse(cs.wasNull());
        }
    }

    @Test
    public void procedureResultSetThenOutValue() throws Exception {
        try (Connection c = connect("call"); CallableStatement cs = c.prepareCall("{call pets_from(?, ?)}")) {
            cs.setInt(1, 2);
            cs.registerOutParameter(2, Types.INTEGER);
            // execute answers true because the first result of pets_from is its cursor.
            assertTrue(cs.execute());
            ResultSet rs = cs.getResultSet();
            assertTrue(rs.next());
            // With m=2 the rows are 2 dog and 3 eel; the column label is upper case, as the
            // database stores it.
            assertEquals("dog", rs.getString("NAME"));
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
            assertFalse(rs.next());
            // the output value comes once the results are done
            assertFalse(cs.getMoreResults());
            assertEquals(-1, cs.getUpdateCount());
            assertEquals(3, cs.getInt(2));
        }
    }
}
