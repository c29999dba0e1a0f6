/*
 * STAND-IN: part of the database agent (see StandInServer and StandInMore): the catalog calls
 * 30-40 and the info values, each answered from HSQLDB's own DatabaseMetaData. A catalog call
 * leaves HSQLDB's result on the statement handle in the ODBC result-set layout, for describe
 * columns (16) and fetch (20); an info value goes out in the form OPLDatabaseMetaData reads it.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

class StandInCatalog {

    static boolean call(StandInServer.Session s, int xid, int proc, int h) throws IOException {
        if (proc < 30 || proc > 40)
            return false;
        OPLRPCInputStream in = s.in;
        // each call but type info sends its DD structure behind a presence flag, as RPCApi writes it
        String[] a = new String[6];
        short[] opt = new short[3];
        if (proc != 40 && in.getInt() != 0) {
            int names = proc == 32 ? 6 : proc == 30 || proc == 31 || proc == 34 || proc == 39 ? 4 : 3;
            for (int i = 0; i < names; i++)
                a[i] = in.getString();
            for (int i = 0; i < (proc == 36 ? 3 : proc == 37 ? 2 : 0); i++)
                opt[i] = in.getShort();
        }
        short sqlType = proc == 40 ? in.getShort() : 0;
        StandInAgent.Stmt st = StandInAgent.stmt(h);
        int rc = 0;
        try {
            StandInAgent.closeResults(st);
            catalog(st, proc, a, opt, sqlType);
        } catch (SQLException e) {
            rc = StandInAgent.fail(h, e);
        }
        s.reply(xid);
        s.out.putInt(rc);
        return true;
    }

    /** The driver sends "" for a name it was not given: no filter. */
    static String name(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static void catalog(StandInAgent.Stmt st, int proc, String[] a, short[] opt, short sqlType)
        throws SQLException {
        DatabaseMetaData md = st.conn.db.getMetaData();
        String cat = name(a[0]), sch = name(a[1]), tab = name(a[2]), col = name(a[3]);
        switch (proc) {
        case 30:
            result(st, md.getColumnPrivileges(cat, sch, tab, col), 0, 0, 0);
            break;
        case 31:
            result(st, md.getColumns(cat, sch, tab, col), 0, 5, 0);
            break;
        case 32: { // primary key table, then foreign key table
            String fcat = name(a[3]), fsch = name(a[4]), ftab = name(a[5]);
            if (tab == null)
                result(st, md.getImportedKeys(fcat, fsch, ftab), 0, 0, 0);
            else if (ftab == null)
                result(st, md.getExportedKeys(cat, sch, tab), 0, 0, 0);
            else
                result(st, md.getCrossReference(cat, sch, tab, fcat, fsch, ftab), 0, 0, 0);
            break;
        }
        case 33:
            result(st, md.getPrimaryKeys(cat, sch, tab), 0, 0, 0);
            break;
        case 34:
            result(st, md.getProcedureColumns(cat, sch, tab, col), 0, 6, 0);
            break;
        case 35:
            result(st, md.getProcedures(cat, sch, tab), 0, 0, 0);
            break;
        case 36: // identifier type 1 best row id, 2 row version; then scope and nullable
            if (opt[0] == 2)
                result(st, md.getVersionColumns(cat, sch, tab), 0, 3, 0);
            else
                result(st, md.getBestRowIdentifier(cat, sch, tab, opt[1], opt[2] != 0), 0, 3, 0);
            break;
        case 37: // unique 0 (unique indexes) or 1 (all); accuracy 0 (quick) or 1 (ensure)
            result(st, md.getIndexInfo(cat, sch, tab, opt[0] == 0, opt[1] == 0), 0, 0, 0);
            break;
        case 38:
            result(st, md.getTablePrivileges(cat, sch, tab), 0, 0, 0);
            break;
        case 39:
            tables(st, md, a);
            break;
        case 40:
            result(st, md.getTypeInfo(), 0, 2, sqlType);
            break;
        }
    }

    /**
     * SQLTables: the catalog, schema and table type enumerations (the one wildcard "%" with the
     * other names empty) and the tables themselves, all in its five columns.
     */
    static void tables(StandInAgent.Stmt st, DatabaseMetaData md, String[] a) throws SQLException {
        boolean noSch = "".equals(a[1]), noTab = "".equals(a[2]);
        if ("%".equals(a[0]) && noSch && noTab)
            result(st, tablesLayout(md.getCatalogs(), 1), 0, 0, 0);
        else if ("".equals(a[0]) && "%".equals(a[1]) && noTab)
            result(st, tablesLayout(md.getSchemas(), 2), 0, 0, 0);
        else if ("".equals(a[0]) && noSch && noTab && "%".equals(a[3]))
            result(st, tablesLayout(md.getTableTypes(), 4), 0, 0, 0);
        else {
            String[] types = null;
            if (name(a[3]) != null) { // 'TABLE','VIEW'
                types = a[3].split(",");
                for (int i = 0; i < types.length; i++)
                    types[i] = types[i].trim().replaceAll("^'|'$", "");
            }
            result(st, md.getTables(name(a[0]), name(a[1]), name(a[2]), types), 5, 0, 0);
        }
    }

    /** The SQLTables columns, with the values of HSQLDB's result (its first column) in column col. */
    static ResultSet tablesLayout(ResultSet src, int col) throws SQLException {
        String[] labels = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS" };
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(labels.length);
        for (int i = 1; i <= labels.length; i++) {
            md.setColumnLabel(i, labels[i - 1]);
            md.setColumnName(i, labels[i - 1]);
            md.setColumnType(i, Types.VARCHAR);
            md.setPrecision(i, 128);
            md.setNullable(i, ResultSetMetaData.columnNullable);
        }
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        while (src.next()) {
            rows.afterLast();
            rows.moveToInsertRow();
            rows.updateString(col, src.getString(1));
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        src.close();
        rows.beforeFirst();
        return forward(rows);
    }

    /** rows as the agent's fetch reads them: once past the last row, next() keeps answering false. */
    static ResultSet forward(CachedRowSet rows) {
        // The JDK's default CachedRowSet throws on a further next() once it has gone past the last
        // row, so the end flag makes every call after the first false answer return false without
        // reaching the rows.
        boolean[] end = new boolean[1];
        return (ResultSet) Proxy.newProxyInstance(StandInCatalog.class.getClassLoader(),
            new Class<?>[] { ResultSet.class }, (p, m, args) -> {
                if (m.getName().equals("next") && end[0])
                    return false;
                try {
                    Object r = m.invoke(rows, args);
                    end[0] |= m.getName().equals("next") && !(Boolean) r;
                    return r;
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    /**
     * Leaves rs on the statement: its first n columns (all when n is 0). Column typeCol holds a
     * data type, which goes out as the agent's ODBC code (9, 10, 11 for date, time, timestamp,
     * as in its column descriptions); when onlyType is not 0, only the rows of that ODBC type stay.
     */
    static void result(StandInAgent.Stmt st, ResultSet rs, int n, int typeCol, int onlyType) throws SQLException {
        if (typeCol > 0) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(rs);
            rs.close();
            while (rows.next()) {
                int t = rows.getInt(typeCol);
                // JDBC gives 91, 92 and 93 for date, time and timestamp, which are also ODBC 3's
                // codes; the stub rewrites them to the ODBC 2 codes 9, 10 and 11. For example, a
                // DATE column's 91 becomes 9, while INTEGER's 4 stays 4 because JDBC and ODBC
                // share that code.
                int o = t == Types.DATE ? 9 : t == Types.TIME ? 10 : t == Types.TIMESTAMP ? 11 : t;
                if (onlyType != 0 && o != onlyType)
                    rows.deleteRow();
                else if (o != t) {
                    rows.updateInt(typeCol, o);
                    rows.updateRow();
                }
            }
            rows.beforeFirst();
            rs = forward(rows);
        }
        Coldesc[] cols = StandInData.describe(rs.getMetaData(), st.conn);
        st.rs = rs;
        st.cols = n > 0 && n < cols.length ? Arrays.copyOf(cols, n) : cols;
    }

    /** Info values 0x21040000 | type (strings) and 0x22040000 | type (integers). */
    static boolean getInfo(StandInAgent.Conn c, int what, Object[] val) throws java.sql.SQLException {
        int form = what & 0xFFFF0000, type = what & 0xFFFF;
        if (form != 0x21040000 && form != 0x22040000)
            return false;
        DatabaseMetaData md = c.db.getMetaData();
        Object v = form == 0x21040000 ? text(md, type) : number(md, type);
        if (v == null)
            return false;
        val[0] = v;
        return true;
    }

    static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    /** The SQLGetInfo string values: names, and Y or N. */
    static String text(DatabaseMetaData md, int type) throws SQLException {
        String s;
        switch (type) {
        case 14: s = md.getSearchStringEscape(); break;
        case 17: s = md.getDatabaseProductName(); break;
        case 18: s = md.getDatabaseProductVersion(); break;
        case 19: return yn(md.allTablesAreSelectable());
        case 20: return yn(md.allProceduresAreCallable());
        case 21: return yn(md.supportsStoredProcedures());
        case 25: return yn(md.isReadOnly());
        case 27: return yn(md.supportsExpressionsInOrderBy());
        case 29: s = md.getIdentifierQuoteString(); break;
        case 36: return yn(md.supportsMultipleResultSets());
        case 37: return yn(md.supportsMultipleTransactions());
        case 38: return yn(md.supportsOuterJoins());
        case 39: s = md.getSchemaTerm(); break;
        case 40: s = md.getProcedureTerm(); break;
        case 41: s = md.getCatalogSeparator(); break;
        case 42: s = md.getCatalogTerm(); break;
        case 47: s = md.getUserName(); break;
        case 73: return yn(md.supportsIntegrityEnhancementFacility());
        case 87: return yn(md.supportsColumnAliasing());
        case 89: s = md.getSQLKeywords(); break;
        case 90: return yn(!md.supportsOrderByUnrelated());   // order by columns in select
        case 94: s = md.getExtraNameCharacters(); break;
        case 103: return yn(md.doesMaxRowSizeIncludeBlobs());
        case 113: return yn(md.supportsLikeEscapeClause());
        default: return null;
        }
        return s != null ? s : "";
    }

    /** A bit mask: bit i set when b[i]. */
    static int bits(boolean... b) {
        int m = 0;
        for (int i = 0; i < b.length; i++)
            if (b[i])
                m |= 1 << i;
        return m;
    }

    /** A bit mask of the functions (in ODBC bit order) that HSQLDB lists. */
    static int functions(String list, String... order) {
        List<String> has = Arrays.asList(list.toUpperCase().split(","));
        int m = 0;
        for (int i = 0; i < order.length; i++)
            if (has.contains(order[i]))
                m |= 1 << i;
        return m;
    }

    /** The JDBC types of the SQL_CONVERT_* info types 53-71, and of the SQL_CVT_* bits. */
    static final int[] CONVERT_FROM = { Types.BIGINT, Types.BINARY, Types.BIT, Types.CHAR, Types.DATE,
        Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.LONGVARCHAR, Types.NUMERIC, Types.REAL,
        Types.SMALLINT, Types.TIME, Types.TIMESTAMP, Types.TINYINT, Types.VARBINARY, Types.VARCHAR,
        Types.LONGVARBINARY };
    static final int[] CONVERT_TO = { Types.CHAR, Types.NUMERIC, Types.DECIMAL, Types.INTEGER, Types.SMALLINT,
        Types.FLOAT, Types.REAL, Types.DOUBLE, Types.VARCHAR, Types.LONGVARCHAR, Types.BINARY, Types.VARBINARY,
        Types.BIT, Types.TINYINT, Types.BIGINT, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.LONGVARBINARY };

    /** SQL_*_CURSOR_ATTRIBUTES2: concurrencies (read-only, values) and sensitivities of a JDBC result set type. */
    static int cursorAttributes(DatabaseMetaData md, int t) throws SQLException {
        return bits(md.supportsResultSetConcurrency(t, ResultSet.CONCUR_READ_ONLY), false, false,
            md.supportsResultSetConcurrency(t, ResultSet.CONCUR_UPDATABLE), md.insertsAreDetected(t),
            md.deletesAreDetected(t), md.updatesAreDetected(t));
    }

    /** The SQLGetInfo integer values: lengths, counts, codes and bit masks. */
    static Integer number(DatabaseMetaData md, int type) throws SQLException {
        final int fwd = ResultSet.TYPE_FORWARD_ONLY, insens = ResultSet.TYPE_SCROLL_INSENSITIVE,
            sens = ResultSet.TYPE_SCROLL_SENSITIVE;
        if (type >= 53 && type <= 71) {
            boolean[] b = new boolean[CONVERT_TO.length];
            for (int i = 0; i < b.length; i++)
                b[i] = md.supportsConvert(CONVERT_FROM[type - 53], CONVERT_TO[i]);
            return bits(b);
        }
        switch (type) {
        case 0: return md.getMaxConnections();
        case 1: return md.getMaxStatements();
        case 15: return md.supportsExtendedSQLGrammar() ? 2 : md.supportsCoreSQLGrammar() ? 1 : 0;
        case 22: return md.nullPlusNonNullIsNull() ? 0 : 1;
        case 24: return md.supportsOpenCursorsAcrossRollback() ? 2 : md.supportsOpenStatementsAcrossRollback() ? 1 : 0;
        case 26: return md.getDefaultTransactionIsolation();
        case 28:
            return md.storesUpperCaseIdentifiers() ? 1 : md.storesLowerCaseIdentifiers() ? 2
                : md.supportsMixedCaseIdentifiers() ? 3 : 4;
        case 30: return md.getMaxColumnNameLength();
        case 31: return md.getMaxCursorNameLength();
        case 32: return md.getMaxSchemaNameLength();
        case 33: return md.getMaxProcedureNameLength();
        case 34: return md.getMaxCatalogNameLength();
        case 35: return md.getMaxTableNameLength();
        case 43:
            return bits(md.supportsResultSetConcurrency(insens, ResultSet.CONCUR_READ_ONLY), false, false,
                md.supportsResultSetConcurrency(insens, ResultSet.CONCUR_UPDATABLE));
        case 44: // forward only, keyset, dynamic, mixed, static
            return bits(md.supportsResultSetType(fwd), md.supportsResultSetType(sens), md.supportsResultSetType(sens),
                false, md.supportsResultSetType(insens));
        case 46: // SQL_TC_NONE, DML, ALL, DDL_COMMIT, DDL_IGNORE
            return !md.supportsTransactions() ? 0 : md.dataDefinitionCausesTransactionCommit() ? 3
                : md.dataDefinitionIgnoredInTransactions() ? 4
                : md.supportsDataDefinitionAndDataManipulationTransactions() ? 2 : 1;
        case 48: return bits(md.supportsConvert());
        case 49:
            return functions(md.getNumericFunctions(), "ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS",
                "COT", "EXP", "FLOOR", "LOG", "MOD", "SIGN", "SIN", "SQRT", "TAN", "PI", "RAND", "DEGREES", "LOG10",
                "POWER", "RADIANS", "ROUND", "TRUNCATE");
        case 50:
            return functions(md.getStringFunctions(), "CONCAT", "INSERT", "LEFT", "LTRIM", "LENGTH", "LOCATE",
                "LCASE", "REPEAT", "REPLACE", "RIGHT", "RTRIM", "SUBSTRING", "UCASE", "ASCII", "CHAR", "DIFFERENCE",
                "LOCATE_2", "SOUNDEX", "SPACE");
        case 51: return functions(md.getSystemFunctions(), "USER", "DATABASE", "IFNULL");
        case 52:
            return functions(md.getTimeDateFunctions(), "NOW", "CURDATE", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR",
                "MONTH", "QUARTER", "WEEK", "YEAR", "CURTIME", "HOUR", "MINUTE", "SECOND", "TIMESTAMPADD",
                "TIMESTAMPDIFF", "DAYNAME", "MONTHNAME");
        case 72: {
            int m = 0;
            for (int level = 1; level <= 8; level <<= 1)    // the ODBC bits are the JDBC levels
                if (md.supportsTransactionIsolationLevel(level))
                    m |= level;
            return m;
        }
        case 74:
            return !md.supportsTableCorrelationNames() ? 0 : md.supportsDifferentTableCorrelationNames() ? 1 : 2;
        case 75: return md.supportsNonNullableColumns() ? 1 : 0;
        case 80: return bits(md.supportsPositionedDelete(), md.supportsPositionedUpdate(), md.supportsSelectForUpdate());
        case 83: return bits(md.ownInsertsAreVisible(sens), md.ownDeletesAreVisible(sens), md.ownUpdatesAreVisible(sens));
        case 84: return md.usesLocalFilePerTable() ? 1 : md.usesLocalFiles() ? 2 : 0;
        case 85: return md.nullsAreSortedAtStart() ? 2 : md.nullsAreSortedAtEnd() ? 4 : md.nullsAreSortedLow() ? 1 : 0;
        case 86: return bits(md.supportsAlterTableWithAddColumn(), md.supportsAlterTableWithDropColumn());
        case 88:
            return !md.supportsGroupBy() ? 0 : md.supportsGroupByUnrelated() ? 3 : md.supportsGroupByBeyondSelect() ? 2 : 1;
        case 91:
            return bits(md.supportsSchemasInDataManipulation(), md.supportsSchemasInProcedureCalls(),
                md.supportsSchemasInTableDefinitions(), md.supportsSchemasInIndexDefinitions(),
                md.supportsSchemasInPrivilegeDefinitions());
        case 92:
            return bits(md.supportsCatalogsInDataManipulation(), md.supportsCatalogsInProcedureCalls(),
                md.supportsCatalogsInTableDefinitions(), md.supportsCatalogsInIndexDefinitions(),
                md.supportsCatalogsInPrivilegeDefinitions());
        case 93:
            return md.storesUpperCaseQuotedIdentifiers() ? 1 : md.storesLowerCaseQuotedIdentifiers() ? 2
                : md.supportsMixedCaseQuotedIdentifiers() ? 3 : 4;
        case 95:
            return bits(md.supportsSubqueriesInComparisons(), md.supportsSubqueriesInExists(),
                md.supportsSubqueriesInIns(), md.supportsSubqueriesInQuantifieds(), md.supportsCorrelatedSubqueries());
        case 96: return bits(md.supportsUnion(), md.supportsUnionAll());
        case 97: return md.getMaxColumnsInGroupBy();
        case 98: return md.getMaxColumnsInIndex();
        case 99: return md.getMaxColumnsInOrderBy();
        case 100: return md.getMaxColumnsInSelect();
        case 101: return md.getMaxColumnsInTable();
        case 102: return md.getMaxIndexLength();
        case 104: return md.getMaxRowSize();
        case 105: return md.getMaxStatementLength();
        case 106: return md.getMaxTablesInSelect();
        case 107: return md.getMaxUserNameLength();
        case 108: return md.getMaxCharLiteralLength();
        case 112: return md.getMaxBinaryLiteralLength();
        case 114: return md.isCatalogAtStart() ? 1 : 2;
        case 118:
            return md.supportsANSI92FullSQL() ? 8 : md.supportsANSI92IntermediateSQL() ? 4
                : md.supportsANSI92EntryLevelSQL() ? 1 : 0;
        case 145: // dynamic and keyset cursors: HSQLDB's scroll-sensitive result sets
        case 151: return cursorAttributes(md, sens);
        case 168: return cursorAttributes(md, insens);
        case 65003: // outer joins: left, right, full, nested
            return bits(md.supportsLimitedOuterJoins(), md.supportsFullOuterJoins(), md.supportsFullOuterJoins(),
                md.supportsFullOuterJoins());
        default: return null;
        }
    }
}
