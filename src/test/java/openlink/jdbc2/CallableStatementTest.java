package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: callable statements with IN, OUT and INOUT parameters, functions and result sets. */
public class CallableStatementTest extends StandInFixture {

    @BeforeClass
    public static void procedures() throws Exception {
        try (Connection c = connect("call5"); Statement s = c.createStatement()) {
            s.execute("CREATE PROCEDURE twice(IN a INT, OUT b INT, INOUT d INT) BEGIN ATOMIC SET b = a * 2; SET d = d + a; END");
            s.execute("CREATE FUNCTION triple(x INT) RETURNS INT RETURN x * 3");
            s.execute("CREATE TABLE pets(id INT PRIMARY KEY, name VARCHAR(20))");
            s.execute("INSERT INTO pets VALUES (1, 'cat'), (2, 'dog'), (3, 'eel')");
            s.execute("CREATE PROCEDURE pets_from(IN m INT, OUT n INT) READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC"
                + " DECLARE cur CURSOR WITH RETURN FOR SELECT id, name FROM pets WHERE id >= m ORDER BY id;"
                + " SET n = (SELECT COUNT(*) FROM pets); OPEN cur; END");
        }
    }

    @Test
    public void inOutAndInOutParameters() throws Exception {
        try (Connection c = connect("call5"); CallableStatement cs = c.prepareCall("{call twice(?, ?, ?)}")) {
            cs.setInt(1, 5);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.setInt(3, 7);
            cs.registerOutParameter(3, Types.INTEGER);
            assertFalse(cs.execute());
            assertEquals(10, cs.getInt(2));
            assertEquals(12, cs.getInt(3));
            cs.setInt(1, 1);
            cs.setInt(3, 1);
            cs.execute();
            assertEquals(2, cs.getInt(2));
            assertEquals("2", cs.getString(3));
        }
    }

    @Test
    public void functionReturnValue() throws Exception {
        try (Connection c = connect("call5"); CallableStatement cs = c.prepareCall("{? = call triple(?)}")) {
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 4);
            cs.execute();
            assertEquals(12, cs.getInt(1));
            assertFalse(cs.wasNull());
        }
    }

    @Test
    public void procedureResultSetThenOutValue() throws Exception {
        try (Connection c = connect("call5"); CallableStatement cs = c.prepareCall("{call pets_from(?, ?)}")) {
            cs.setInt(1, 2);
            cs.registerOutParameter(2, Types.INTEGER);
            assertTrue(cs.execute());
            ResultSet rs = cs.getResultSet();
            assertTrue(rs.next());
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
