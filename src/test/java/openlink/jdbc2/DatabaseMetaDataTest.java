/*
 * Builds a small schema in database "meta" once: two tables linked by a foreign key, an index, a
 * version column and a procedure. The static conn and md are shared read-only by every test and
 * closed after the class. The scalar test compares answers with those of HSQLDB's own driver
 * through reflection. The result-set tests flatten rows with rows() and compare them with expected
 * strings.
 */
package openlink.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Database metadata, answered by the agent from its database. */
public class DatabaseMetaDataTest extends StandInFixture {

    /**
     * Opened in createSchema and closed in close, so tests must not close either object.
     */
    static Connection conn;
    static DatabaseMetaData md;

    @BeforeClass
    public static void createSchema() throws Exception {
        conn = connect("meta");
        Statement st = conn.createStatement();
        st.executeUpdate("CREATE TABLE DEPT(ID INT PRIMARY KEY, NAME VARCHAR(40) NOT NULL)");
        // CHANGED updates itself on each row change, which makes it the table's version column.
        st.executeUpdate("CREATE TABLE EMP(ID INT PRIMARY KEY, DEPT_ID INT REFERENCES DEPT(ID), HIRED DATE,"
            + " CHANGED TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP)");
        st.executeUpdate("CREATE INDEX EMP_HIRED ON EMP(HIRED)");
        // One IN and one OUT parameter, which getProcedureColumns reports below.
        st.executeUpdate("CREATE PROCEDURE DEPT_NAME(IN P_ID INT, OUT P_NAME VARCHAR(40)) READS SQL DATA"
            + " BEGIN ATOMIC SELECT NAME INTO P_NAME FROM DEPT WHERE ID = P_ID; END");
        st.close();
        md = conn.getMetaData();
    }

    @AfterClass
    public static void close() throws Exception {
        conn.close();
    }

    /** The values of the named columns in each row, joined by '|'; closes rs. */
    static List<String> rows(ResultSet rs, String... cols) throws Exception {
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder b = new StringBuilder();
            for (String c : cols)
                b.append(b.length() > 0 ? "|" : "").append(rs.getString(c));
            rows.add(b.toString());
        }
        rs.close();
        return rows;
    }

    /** The scalar methods answer what the database's own metadata answers (strings, Y/N, masks, codes). */
    @Test
    public void scalarInfoComesFromTheAgent() throws Exception {
        // A direct connection through HSQLDB's own driver, bypassing broker and agent, to an
        // in-memory database named meta.
        Connection hsqldb = DriverManager.getConnection("jdbc:hsqldb:mem:meta", "SA", "");
        DatabaseMetaData db = hsqldb.getMetaData();
        String[] methods = { "getDatabaseProductName", "getDatabaseProductVersion", "getIdentifierQuoteString",
            "getUserName", "getSearchStringEscape", "getCatalogSeparator", "supportsOuterJoins",
            "supportsLikeEscapeClause", "supportsSubqueriesInIns", "supportsUnionAll", "supportsGroupByUnrelated",
            "storesUpperCaseIdentifiers", "supportsMixedCaseQuotedIdentifiers", "nullsAreSortedAtStart",
            "supportsTransactions", "dataDefinitionCausesTransactionCommit",
            "supportsDataDefinitionAndDataManipulationTransactions", "supportsDataManipulationTransactionsOnly",
            "getDefaultTransactionIsolation", "getMaxColumnNameLength", "getMaxTableNameLength",
            "supportsANSI92EntryLevelSQL", "supportsCorrelatedSubqueries", "supportsSchemasInTableDefinitions" };
        // Each method takes no arguments and is invoked on both objects; results are boxed, so
        // equals compares values, and the method name is the failure message.
        for (String m : methods)
            assertEquals(m, DatabaseMetaData.class.getMethod(m).invoke(db),
                DatabaseMetaData.class.getMethod(m).invoke(md));
        hsqldb.close();
        // These methods take arguments or need a containment check, so the reflective loop cannot
        // cover them.
        assertEquals("\"", md.getIdentifierQuoteString());
        assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
        assertTrue(md.supportsConvert(Types.INTEGER, Types.VARCHAR));
        assertTrue(Arrays.asList(md.getNumericFunctions().split(",")).containsAll(Arrays.asList("ABS", "SQRT")));
    }

    @Test
    public void tablesAndTheirEnumerations() throws Exception {
        // Only the two base tables of PUBLIC, DEPT before EMP.
        assertEquals(Arrays.asList("PUBLIC|DEPT|TABLE", "PUBLIC|EMP|TABLE"),
            rows(md.getTables(null, "PUBLIC", "%", new String[] { "TABLE" }), "TABLE_SCHEM", "TABLE_NAME",
                "TABLE_TYPE"));
        // The schema has no views, so the list is empty.
        assertEquals(Arrays.asList(), rows(md.getTables(null, "PUBLIC", "%", new String[] { "VIEW" }), "TABLE_NAME"));
        assertEquals(Arrays.asList("PUBLIC"), rows(md.getCatalogs(), "TABLE_CAT"));
        assertTrue(rows(md.getSchemas(), "TABLE_SCHEM").containsAll(Arrays.asList("INFORMATION_SCHEMA", "PUBLIC")));
        assertTrue(rows(md.getTableTypes(), "TABLE_TYPE").containsAll(Arrays.asList("TABLE", "VIEW")));
    }

    /** The DATA_TYPE columns come back as JDBC types, dates included. */
    @Test
    public void columnsAndSpecialColumns() throws Exception {
        // Types codes: 4 INTEGER, 91 DATE, 93 TIMESTAMP. NULLABLE is 0 only for the primary key
        // column.
        assertEquals(Arrays.asList("ID|4|0", "DEPT_ID|4|1", "HIRED|91|1", "CHANGED|93|1"),
            rows(md.getColumns(null, "PUBLIC", "EMP", "%"), "COLUMN_NAME", "DATA_TYPE", "NULLABLE"));
        // The pattern NA% matches only NAME.
        assertEquals(Arrays.asList("NAME|VARCHAR"), rows(md.getColumns(null, "PUBLIC", "DEPT", "NA%"),
            "COLUMN_NAME", "TYPE_NAME"));
        // The best row identifier is the primary key column.
        assertEquals(Arrays.asList("ID|4"), rows(md.getBestRowIdentifier(null, "PUBLIC", "EMP",
            DatabaseMetaData.bestRowTransaction, false), "COLUMN_NAME", "DATA_TYPE"));
        // Only CHANGED, which the database updates on each change, counts as a version column.
        assertEquals(Arrays.asList("CHANGED|93"), rows(md.getVersionColumns(null, "PUBLIC", "EMP"), "COLUMN_NAME",
            "DATA_TYPE"));
        List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE");
        assertTrue(types.containsAll(Arrays.asList("INTEGER|4", "VARCHAR|12", "DATE|91", "TIMESTAMP|93")));
    }

    @Test
    public void keysAndIndexes() throws Exception {
        // KEY_SEQ 1 because the primary key has a single column.
        assertEquals(Arrays.asList("DEPT|ID|1"), rows(md.getPrimaryKeys(null, "PUBLIC", "DEPT"), "TABLE_NAME",
            "COLUMN_NAME", "KEY_SEQ"));
        // The single foreign key must look the same from the importing side, the exporting side
        // and the cross reference.
        List<String> fk = Arrays.asList("DEPT|ID|EMP|DEPT_ID|1");
        String[] cols = { "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ" };
        assertEquals(fk, rows(md.getImportedKeys(null, "PUBLIC", "EMP"), cols));
        assertEquals(fk, rows(md.getExportedKeys(null, "PUBLIC", "DEPT"), cols));
        assertEquals(fk, rows(md.getCrossReference(null, "PUBLIC", "DEPT", null, "PUBLIC", "EMP"), cols));
        // DEPT imports no key, so the list is empty.
        assertEquals(Arrays.asList(), rows(md.getImportedKeys(null, "PUBLIC", "DEPT"), cols));
        // With unique=false every index is listed, EMP_HIRED included; with unique=true it drops
        // out because it is not unique.
        assertTrue(rows(md.getIndexInfo(null, "PUBLIC", "EMP", false, true), "INDEX_NAME", "COLUMN_NAME")
            .contains("EMP_HIRED|HIRED"));
        assertFalse(rows(md.getIndexInfo(null, "PUBLIC", "EMP", true, true), "INDEX_NAME").contains("EMP_HIRED"));
    }

    @Test
    public void proceduresAndPrivileges() throws Exception {
        assertEquals(Arrays.asList("PUBLIC|DEPT_NAME|" + DatabaseMetaData.procedureNoResult),
            rows(md.getProcedures(null, "PUBLIC", "DEPT%"), "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
        // COLUMN_TYPE 1 is procedureColumnIn and 4 is procedureColumnOut; DATA_TYPE 4 is INTEGER
        // and 12 is VARCHAR.
        assertEquals(Arrays.asList("P_ID|1|4", "P_NAME|4|12"), rows(md.getProcedureColumns(null, "PUBLIC",
            "DEPT_NAME", "%"), "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE"));
        assertTrue(rows(md.getTablePrivileges(null, "PUBLIC", "DEPT"), "TABLE_NAME", "PRIVILEGE")
            .containsAll(Arrays.asList("DEPT|SELECT", "DEPT|INSERT")));
        // Column privileges are asked for NAME only, so each row must name that column.
        List<String> privs = rows(md.getColumnPrivileges(null, "PUBLIC", "DEPT", "NAME"), "COLUMN_NAME", "PRIVILEGE");
        assertTrue(privs.contains("NAME|UPDATE"));
        for (String p : privs)
            assertTrue(p, p.startsWith("NAME|"));
    }
}
