/*
 * STAND-IN: the database agent's data layouts (see StandInServer). Column descriptions are built
 * from HSQLDB's metadata and written as Coldesc._get reads them; rows go out column by column as
 * Dataset._get reads them; parameter datasets and bind descriptions come in as Dataset._put and
 * Bindesc._put write them.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class StandInData {

    /** The longest character or binary value that travels in a row rather than as long data. */
    static final int MAX_INLINE = 4000;

    static Coldesc[] describe(ResultSetMetaData md, StandInAgent.Conn c) throws SQLException {
        Coldesc[] d = new Coldesc[md.getColumnCount()];
        for (int i = 1; i <= d.length; i++) {
            d[i - 1] = coldesc(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i), md.getScale(i),
                md.isNullable(i), c);
            d[i - 1].qualifierName = md.getCatalogName(i);
            d[i - 1].ownerName = md.getSchemaName(i);
            d[i - 1].tableName = md.getTableName(i);
            d[i - 1].columnName = md.getColumnName(i);
            d[i - 1].display = md.getColumnDisplaySize(i);
            // the ODBC updatability plus one, above the nullability, as OPLResultSetMetaData reads it
            d[i - 1].nullable |= ((md.isReadOnly(i) ? 0 : md.isDefinitelyWritable(i) ? 1 : 2) + 1) << 4;
        }
        return d;
    }

    /** The SQL type (ODBC codes for dates and wide text) and fetch type a JDBC type travels as. */
    static Coldesc coldesc(String label, int type, int precision, int scale, int nullable, StandInAgent.Conn c) {
        Coldesc d = new Coldesc();
        d.label = label != null && label.length() > 40 ? label.substring(0, 40) : label;
        d.nullable = nullable;
        d.precision = precision;
        d.scale = (short) scale;
        d.display = precision;
        boolean wide = c != null && StandInMore.unicode(c);
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN:
            d.sqlType = Types.BIT;
            d.fetchType = Coldesc.CTYPE_BIT1;
            break;
        case Types.TINYINT:
            d.sqlType = type;
            d.fetchType = Coldesc.CTYPE_SGN8;
            break;
        case Types.SMALLINT:
            d.sqlType = type;
            d.fetchType = Coldesc.CTYPE_SGN16;
            break;
        case Types.INTEGER:
            d.sqlType = type;
            d.fetchType = Coldesc.CTYPE_SGN32;
            break;
        case Types.REAL:
            d.sqlType = type;
            d.fetchType = Coldesc.CTYPE_FLT32;
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            d.sqlType = Types.DOUBLE;
            d.fetchType = Coldesc.CTYPE_FLT64;
            break;
        case Types.BIGINT:
        case Types.DECIMAL:
        case Types.NUMERIC:
            d.sqlType = type;
            d.fetchType = Coldesc.CTYPE_VCHR32;
            d.fetchLength = Math.min(precision, MAX_INLINE) + 3;     // sign, point and a leading zero
            break;
        case Types.DATE:
            d.sqlType = 9;
            d.fetchType = Coldesc.CTYPE_DATE;
            break;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            d.sqlType = 10;
            d.fetchType = Coldesc.CTYPE_TIME;
            break;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            d.sqlType = 11;
            d.fetchType = Coldesc.CTYPE_TIMESTAMP;
            break;
        case Types.BINARY:
        case Types.VARBINARY:
            d.sqlType = type;
            d.fetchType = precision > MAX_INLINE ? Coldesc.CTYPE_LBIN : Coldesc.CTYPE_VBIN32;
            d.fetchLength = Math.min(precision, MAX_INLINE);
            break;
        case Types.LONGVARBINARY:
        case Types.BLOB:
            d.sqlType = Types.LONGVARBINARY;
            d.fetchType = Coldesc.CTYPE_LBIN;
            break;
        case Types.LONGVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
        case Types.LONGNVARCHAR:
            d.sqlType = wide ? -10 : Types.LONGVARCHAR;
            d.fetchType = wide ? Coldesc.CTYPE_WLCHR : Coldesc.CTYPE_LCHR;
            break;
        default:    // CHAR, VARCHAR and whatever else travels as text
            d.sqlType = wide ? (type == Types.CHAR ? -8 : -9) : (type == Types.CHAR ? Types.CHAR : Types.VARCHAR);
            d.fetchType = precision > MAX_INLINE ? (wide ? Coldesc.CTYPE_WLCHR : Coldesc.CTYPE_LCHR)
                : wide ? Coldesc.CTYPE_WVCHR : Coldesc.CTYPE_VCHR;
            // a character can take four bytes in UTF-8, the wide types count characters
            d.fetchLength = wide ? Math.min(precision, MAX_INLINE) : Math.min(precision, MAX_INLINE) * 4;
            if (d.fetchLength <= 0)
                d.fetchLength = wide ? MAX_INLINE : MAX_INLINE * 4;
        }
        d.init();
        return d;
    }

    static boolean isLong(Coldesc d) {
        return d.fetchType == Coldesc.CTYPE_LCHR || d.fetchType == Coldesc.CTYPE_LBIN
            || d.fetchType == Coldesc.CTYPE_WLCHR;
    }

    /** Reads the current row as the values that travel for each column: null for NULL. */
    static Object[] readRow(ResultSet rs, Coldesc[] cols) throws SQLException {
        Object[] row = new Object[cols.length];
        for (int i = 0; i < cols.length; i++) {
            Object v;
            switch (cols[i].fetchType) {
            case Coldesc.CTYPE_BIT1:
                v = rs.getBoolean(i + 1) ? 1 : 0;
                break;
            case Coldesc.CTYPE_SGN8:
            case Coldesc.CTYPE_SGN16:
            case Coldesc.CTYPE_SGN32:
                v = rs.getInt(i + 1);
                break;
            case Coldesc.CTYPE_FLT32:
                v = rs.getFloat(i + 1);
                break;
            case Coldesc.CTYPE_FLT64:
                v = rs.getDouble(i + 1);
                break;
            case Coldesc.CTYPE_DATE:
                v = rs.getDate(i + 1);
                break;
            case Coldesc.CTYPE_TIME:
                v = rs.getTime(i + 1);
                break;
            case Coldesc.CTYPE_TIMESTAMP:
                v = rs.getTimestamp(i + 1);
                break;
            case Coldesc.CTYPE_VBIN32:
            case Coldesc.CTYPE_LBIN:
                v = rs.getBytes(i + 1);
                break;
            case Coldesc.CTYPE_VCHR32:
                BigDecimal bd = rs.getBigDecimal(i + 1);
                v = bd != null ? bd.toPlainString() : null;
                break;
            default:
                v = rs.getString(i + 1);
            }
            row[i] = rs.wasNull() ? null : v;
        }
        return row;
    }

    /** The bytes a text value travels as: UTF-8 in the wide types, else the connection's charset. */
    static byte[] text(String s, Coldesc d, String charSet) throws IOException {
        switch (d.fetchType) {
        case Coldesc.CTYPE_WCHR:
        case Coldesc.CTYPE_WVCHR:
        case Coldesc.CTYPE_WLCHR:
        case Coldesc.CTYPE_WVCHR32:
            return s.getBytes(StandardCharsets.UTF_8);
        default:
            return charSet != null ? s.getBytes(charSet) : s.getBytes();
        }
    }

    /** Writes rows as a Dataset: column count, row count, then each column's values in turn. */
    static void putRows(OPLRPCOutputStream out, Coldesc[] cols, List<Object[]> rows, boolean deferLong)
        throws IOException {
        if (cols == null || rows.isEmpty()) {
            out.putShort((short) (cols == null ? 0 : cols.length));
            out.putInt(0);
            return;
        }
        out.putShort((short) cols.length);
        out.putInt(rows.size());
        for (int i = 0; i < cols.length; i++) {
            Coldesc d = cols[i];
            out.putInt(d.fetchType);
            out.putInt(d.fetchLength);
            for (Object[] row : rows) {
                Object v = row[i];
                if (v == null) {
                    out.putByte(Dataset.IND_NULL);
                    continue;
                }
                if (deferLong && isLong(d)) {
                    out.putByte(Dataset.IND_DEFERRED_FETCH);
                    continue;
                }
                out.putByte(Dataset.IND_NORMAL);
                putValue(out, d, v);
            }
        }
    }

    static void putValue(OPLRPCOutputStream out, Coldesc d, Object v) throws IOException {
        switch (d.fetchType) {
        case Coldesc.CTYPE_BIT1:
        case Coldesc.CTYPE_SGN8:
        case Coldesc.CTYPE_SGN16:
        case Coldesc.CTYPE_SGN32:
            out.putInt((Integer) v);
            break;
        case Coldesc.CTYPE_FLT32:
            out.putFloat((Float) v);
            break;
        case Coldesc.CTYPE_FLT64:
            out.putDouble((Double) v);
            break;
        case Coldesc.CTYPE_DATE: {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) v);
            out.putInt(cal.get(Calendar.YEAR));
            out.putInt(cal.get(Calendar.MONTH) + 1);
            out.putInt(cal.get(Calendar.DAY_OF_MONTH));
            break;
        }
        case Coldesc.CTYPE_TIME: {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Time) v);
            out.putInt(cal.get(Calendar.HOUR_OF_DAY));
            out.putInt(cal.get(Calendar.MINUTE));
            out.putInt(cal.get(Calendar.SECOND));
            break;
        }
        case Coldesc.CTYPE_TIMESTAMP: {
            Timestamp ts = (Timestamp) v;
            Calendar cal = Calendar.getInstance();
            cal.setTime(ts);
            out.putInt(cal.get(Calendar.YEAR));
            out.putInt(cal.get(Calendar.MONTH) + 1);
            out.putInt(cal.get(Calendar.DAY_OF_MONTH));
            out.putInt(cal.get(Calendar.HOUR_OF_DAY));
            out.putInt(cal.get(Calendar.MINUTE));
            out.putInt(cal.get(Calendar.SECOND));
            out.putInt(ts.getNanos());
            break;
        }
        case Coldesc.CTYPE_LBIN: {
            byte[] b = (byte[]) v;
            out.putInt(b.length);
            out.put_opaque(b, b.length);
            break;
        }
        case Coldesc.CTYPE_LCHR: {
            byte[] b = text((String) v, d, out.charSet);
            out.putInt(b.length);
            out.put_opaque(b, b.length);
            break;
        }
        case Coldesc.CTYPE_WLCHR: {
            byte[] b = text((String) v, d, out.charSet);
            out.putInt(((String) v).length());
            out.putInt(b.length);
            out.put_opaque(b, b.length);
            break;
        }
        case Coldesc.CTYPE_WVCHR:
        case Coldesc.CTYPE_WVCHR32: {
            byte[] b = fit(text((String) v, d, out.charSet), d.fetchLength * 4);
            out.putInt(((String) v).length());
            out.putInt(b.length);
            out.put_opaque(b, b.length);
            break;
        }
        default: { // the varying types: a length, then the bytes
            byte[] b = v instanceof byte[] ? (byte[]) v : text((String) v, d, out.charSet);
            b = fit(b, d.fetchLength);
            out.putInt(b.length);
            out.put_opaque(b, b.length);
        }
        }
    }

    /** Cuts a value that is longer than its column's fetch length, as a truncating agent does. */
    static byte[] fit(byte[] b, int max) {
        if (b.length <= max)
            return b;
        byte[] t = new byte[max];
        System.arraycopy(b, 0, t, 0, max);
        return t;
    }

    static Bindesc[] getBindescs(OPLRPCInputStream in) throws IOException {
        Bindesc[] b = new Bindesc[in.getInt()];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Bindesc();
            b[i].sqlType = in.getInt();
            b[i].cType = in.getInt();
            b[i].precision = in.getInt();
            b[i].scale = in.getShort();
            b[i].usage = in.getShort();
        }
        return b;
    }

    /** Reads a one-row dataset as Dataset._put writes it: a value (or null) for each column. */
    static List<Object> getDataset(OPLRPCInputStream in) throws IOException {
        int nCols = in.getShort();
        int nRows = in.getInt();
        List<Object> values = new ArrayList<Object>();
        if (nCols == 0 || nRows == 0)
            return values;
        for (int i = 0; i < nCols; i++) {
            int type = in.getInt();
            int width = in.getInt();
            byte ind = in.getByte();
            values.add(ind == Dataset.IND_NORMAL ? getValue(in, type, width) : null);
        }
        return values;
    }

    static Object getValue(OPLRPCInputStream in, int type, int width) throws IOException {
        switch (type) {
        case Coldesc.CTYPE_BIT1:
        case Coldesc.CTYPE_SGN8:
        case Coldesc.CTYPE_SGN16:
        case Coldesc.CTYPE_SGN32:
        case Coldesc.CTYPE_UNS8:
        case Coldesc.CTYPE_UNS16:
        case Coldesc.CTYPE_UNS32:
            return Integer.valueOf(in.getInt());
        case Coldesc.CTYPE_FLT32:
            return Float.valueOf(in.getFloat());
        case Coldesc.CTYPE_FLT64:
            return Double.valueOf(in.getDouble());
        case Coldesc.CTYPE_DATE: {
            int y = in.getInt(), m = in.getInt(), d = in.getInt();
            return Date.valueOf(String.format("%04d-%02d-%02d", y, m, d));
        }
        case Coldesc.CTYPE_TIME: {
            int hh = in.getInt(), mm = in.getInt(), ss = in.getInt();
            return Time.valueOf(String.format("%02d:%02d:%02d", hh, mm, ss));
        }
        case Coldesc.CTYPE_TIMESTAMP: {
            int y = in.getInt(), m = in.getInt(), d = in.getInt();
            int hh = in.getInt(), mm = in.getInt(), ss = in.getInt(), nanos = in.getInt();
            Timestamp ts = Timestamp.valueOf(String.format("%04d-%02d-%02d %02d:%02d:%02d", y, m, d, hh, mm, ss));
            ts.setNanos(nanos);
            return ts;
        }
        case Coldesc.CTYPE_CHR: {
            byte[] b = in.get_opaque(width);
            int n = 0;
            while (n < b.length && b[n] != 0)
                n++;
            return in.charSet != null ? new String(b, 0, n, in.charSet) : new String(b, 0, n);
        }
        case Coldesc.CTYPE_BIN:
            return in.get_opaque(width);
        case Coldesc.CTYPE_WCHR: {
            byte[] b = in.get_opaque(in.getInt());
            int n = 0;
            while (n < b.length && b[n] != 0)
                n++;
            return new String(b, 0, n, StandardCharsets.UTF_8);
        }
        default:
            throw new IOException("Unknown type " + type);
        }
    }

    static int jdbcType(int sqlType) {
        switch (sqlType) {
        case 9:
            return Types.DATE;
        case 10:
            return Types.TIME;
        case 11:
            return Types.TIMESTAMP;
        case -8:
            return Types.CHAR;
        case -9:
            return Types.VARCHAR;
        case -10:
            return Types.LONGVARCHAR;
        default:
            return sqlType;
        }
    }

    /** Binds the input values in order to ps's parameters that are in or in/out (StandInCursor.is). */
    static void bind(StandInAgent.Stmt st, PreparedStatement ps, List<Object> values, Bindesc[] binds)
        throws SQLException {
        ps.clearParameters();
        int k = 0;
        for (int i = 0; binds != null && i < binds.length; i++) {
            int type = jdbcType(binds[i].sqlType);
            int p = StandInCursor.param(st, i);     // 0: a function's value, no parameter of HSQLDB's
            if (StandInCursor.is(st, i, binds[i].usage, 'I')) {
                Object v = values != null && k < values.size() ? values.get(k) : null;
                k++;
                if (v == null)
                    ps.setNull(p, type);
                else if (type == Types.BIT || type == Types.BOOLEAN)
                    ps.setBoolean(p, v instanceof Integer ? (Integer) v != 0 : Boolean.parseBoolean(v.toString()));
                else if ((type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY)
                    && v instanceof String)
                    ps.setBytes(p, hex((String) v));
                else
                    ps.setObject(p, v);
            }
            if (p > 0 && StandInCursor.is(st, i, binds[i].usage, 'O') && ps instanceof java.sql.CallableStatement)
                ((java.sql.CallableStatement) ps).registerOutParameter(p, type);
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
