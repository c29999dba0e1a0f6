/*
 * Describes one result-set column: its label and catalog names, SQL type, nullability, precision,
 * scale and display size, and how one value of it travels in a row. A description is built one of
 * two ways. The driver can build it from a SQL type and fetch length, and the constructor then
 * picks a fetch type and default sizes. Or _get reads one from the stream and fixes it up with
 * init. Both paths end by computing xdr_width from fetchType and fetchLength. _put writes the same
 * fields in the same order _get reads them, leaving out the derived offset and xdr_width.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column description.
 */

class Coldesc {
    /**
     * Maximum length of a column label on the wire.
     */
    private static final int MAXLABELNAME = 40;

    // The XDR type of the information in the cursor buffer
    protected static final int CTYPE_VOID = 0;
    /**
     * These codes are the values fetchType holds, whether set by the type mapping in the
     * constructor or read off the stream, and XDR_width maps each one to a size on the wire.
     */
    protected static final int CTYPE_CHR = 1;
    protected static final int CTYPE_BIT1 = 2;
    protected static final int CTYPE_SGN8 = 3;
    protected static final int CTYPE_SGN16 = 4;
    protected static final int CTYPE_SGN32 = 5;
    protected static final int CTYPE_UNS8 = 6;
    protected static final int CTYPE_UNS16 = 7;
    protected static final int CTYPE_UNS32 = 8;
    protected static final int CTYPE_FLT32 = 9;
    protected static final int CTYPE_FLT64 = 10;
    protected static final int CTYPE_DATE = 11;
    protected static final int CTYPE_TIME = 12;
    protected static final int CTYPE_TIMESTAMP = 13;
    protected static final int CTYPE_BIN = 14;
    protected static final int CTYPE_LCHR = 15;
    protected static final int CTYPE_LBIN = 16;
    protected static final int CTYPE_VCHR = 17;
    protected static final int CTYPE_VCHR8 = 18;
    protected static final int CTYPE_VCHR16 = 19;
    protected static final int CTYPE_VCHR32 = 20;
    protected static final int CTYPE_VBIN8 = 21;
    protected static final int CTYPE_VBIN16 = 22;
    protected static final int CTYPE_VBIN32 = 23;
    protected static final int CTYPE_WCHR = 24;
    protected static final int CTYPE_WVCHR = 25;
    protected static final int CTYPE_WLCHR = 26;
    protected static final int CTYPE_WVCHR32 = 27;

    // Defined sizes of the types
    protected static final int SIZE_C_BIT1 = 1; // UNSIGNED char
    protected static final int SIZE_C_SGN8 = 1; // char
    protected static final int SIZE_C_SGN16 = 2; // short
    protected static final int SIZE_C_SGN32 = 4; // long
    protected static final int SIZE_C_UNS8 = 1; // UNSIGNED char
    protected static final int SIZE_C_UNS16 = 2; // UNSIGNED short
    protected static final int SIZE_C_UNS32 = 4; // UNSIGNED long
    protected static final int SIZE_C_FLT32 = 4; // float
    protected static final int SIZE_C_FLT64 = 8; // double
    protected static final int SIZE_C_DATE = 6; // 3 * CTYPE_UNS16
    protected static final int SIZE_C_TIME = 6; // 3 * CTYPE_UNS16
    protected static final int SIZE_C_TIMESTAMP = 16; // 6 * UT32 and UT32
    protected static final int SIZE_C_LBIN = 8; // For LONG VARBINARY (actual data also in the buffer)
    protected static final int SIZE_C_LCHR = 8; // For LONG VARCHAR (actual data also in the buffer)
    protected static final int SIZE_C_WLCHR = 8; // For WLONG VARCHAR (actual data also in the buffer)
    protected static final int UTF8MAX = 4;

    // Column label
    protected String label;
    protected String qualifierName; // string
    protected String ownerName; // string
    protected String tableName; // string
    protected String columnName; // string

    /**
     * Read and written as a 16-bit value by _get and _put; the constructors never set it, so it
     * stays 0 for descriptions built locally.
     */
    protected short dbType; // _SWORD
    /**
     * Besides java.sql.Types codes, the constructor also accepts -8, -9 and -10, which it handles
     * as wide character types.
     */
    protected int sqlType; // SDWORD -- one of DataTypes

    // Nullable can be one of the following:

    //        SQL_NO_NULLS
    //        SQL_NULLABLE
    //        SQL_NULLABLE_UNKNOWN
    protected int nullable; // SDWORD

    // Precision of the column
    protected int precision; // SDWORD

    // Number of digits of the decimal part.
    protected short scale; // SDWORD

    // Specifies the max. display space needed for the column
    protected int display; // _UDWORD

    // Fetch type, one of the CTYPE_X
    protected int fetchType;

    // Length in the cursor buffer
    protected int fetchLength;

    // Offset in the cursor buffer
    protected int offset;

    /**
     * Bytes one value of this column takes in a row on the socket, derived by XDR_width; always 0
     * for the long types.
     */
    protected int xdr_width;

    /**
     * Leaves every field at its default; _get uses it and then fills each field from the stream
     * before calling init.
     */
    protected Coldesc () {
    }

    // Create a Column description based on the sql type and fetch length,
    protected Coldesc (int theSqlType, int theFetchLength) throws SQLException {
        this.sqlType = theSqlType;
        this.fetchLength = theFetchLength;
        // Offset starts at 0; nothing in this class places the column elsewhere in the buffer.
        offset = 0;
        
        // Each SQL type picks the fetch type its value travels as, plus precision and display.
        // Fixed-size types get constants and ignore fetchLength for those two. Sized types take
        // precision from fetchLength. Example: VARCHAR with fetchLength 30 gives CTYPE_VCHR,
        // precision and display 30, and xdr_width 4 + 30 = 34.
        switch (this.sqlType) {
        case -10: // WLONG VARCHAR
            fetchType = CTYPE_WLCHR;
            display = precision = fetchLength;
            break;
        case -9: // WVARCHAR
        case -8: // WCHAR
            // Both wide types share CTYPE_WVCHR, so the width is a 4-byte prefix plus 4 bytes per
            // character: fetchLength 10 gives 44.
            fetchType = CTYPE_WVCHR;
            display = precision = fetchLength;
            break;
        case Types.BIT: // -7
            fetchType = CTYPE_BIT1;
            precision = 1;
            display = 1;
            break;
        case Types.TINYINT: // -6
        	fetchType = CTYPE_SGN8;
        	precision = 3;
        	display = 4;
            break; 
        case Types.BIGINT: // -5
            // BIGINT travels as a variable character field, not an integer. Precision and display
            // are fixed at 20, but xdr_width still follows the given fetchLength.
            fetchType = CTYPE_VCHR32;
            precision = 20;
            display = 20;
            break;
        case Types.LONGVARBINARY: // -4
            fetchType = CTYPE_LBIN;
            precision = fetchLength;
            // Display is twice the byte length; for example, fetchLength 16 gives display 32.
            display = precision * 2;
            break;
        case Types.VARBINARY: // -3
        case Types.BINARY: // -2
            fetchType = CTYPE_VBIN32;
            precision = fetchLength;
            display = precision * 2;
            break;
        case Types.LONGVARCHAR: // -1
            fetchType = CTYPE_LCHR;
            display = precision = fetchLength;
            break;
        case Types.NULL: // 0
            fetchType = CTYPE_VCHR;
            // The fetch length is forced to 1 whatever was passed, so xdr_width comes out as 4 + 1
            // = 5.
            this.fetchLength = 1;
            precision = 1;
            display = 1;
            break;
        case Types.CHAR: // 1
        case Types.VARCHAR: // 12
            fetchType = CTYPE_VCHR;
            display = precision = fetchLength;
            break;
        case Types.NUMERIC: // 2
        case Types.DECIMAL: // 3
            // NUMERIC and DECIMAL travel as character data; fetchLength 10 gives precision 10,
            // display 12 and xdr_width 14.
            fetchType = CTYPE_VCHR32;
            precision = fetchLength;
            display = precision + 2;
            break;
        case Types.INTEGER: // 4
            fetchType = CTYPE_SGN32; 
            precision = 10;
            display = 11;
            break;
        case Types.SMALLINT: // 5
            fetchType = CTYPE_SGN16; 
            precision = 5;
            display = 6;
            break;
        case Types.FLOAT:   /* 6  */
        case Types.DOUBLE: /* 8  */
            fetchType = CTYPE_FLT64;
            precision = 15;
            display = 22;
            break;
        case Types.REAL: // 7
            fetchType = CTYPE_FLT32;
            precision = 7;
            display = 13;
            break;
        case 9: // DATE
            fetchType = CTYPE_DATE;
            precision = 10;
            display = 10;
            break;
        case 10: // TIME
            fetchType = CTYPE_TIME;
            precision = 8;
            display = 8;
            break;
        case 11: // TIMESTAMP
            fetchType = CTYPE_TIMESTAMP;
            precision = 25;
            display = 25;
            break;
        default:
            // Any sqlType not listed above aborts construction with message 12, so no description
            // exists for it.
            throw  OPLMessage.makeException(OPLMessage.err_Unsupported_sqlType_of_parameter); // TYPE UNSUPPORTED
        }
        
        //////////////////////////////////////////////////
        // XDR
        // Calculate the length (in BYTES) a corresponding field
        // for this description appears on the socket.
        xdr_width = XDR_width();
    }

    // Same as above, also setting the label and nullability
    protected Coldesc (String theColumnName, int theSqlType, int theFetchLen,
        int theNullable) throws SQLException {
        // Runs the type mapping first, so an unsupported type throws before the label is set.
        this(theSqlType, theFetchLen);
        label = theColumnName;
        // After the delegated constructor nullable is still 0, so the OR simply stores
        // theNullable.
        nullable |= theNullable;
    }

    // XDR : Calculate the size of this Coldesc on the wire
    private int XDR_width () {
        // Scalars up to 32 bits each take 4 bytes even when narrower; FLT64 takes 8, date and time
        // 12, and timestamp 28. Variable types take a 4-byte length prefix plus fetchLength bytes,
        // and wide ones 4 bytes per character. A fetchLength of 0 or less leaves only the prefix.
        int x_width = 0;
        switch (fetchType) {
        case CTYPE_VOID:
            x_width = 0;
            break;
        case CTYPE_CHR:
        case CTYPE_BIN:
            // Fixed character and binary fields carry no length prefix, only fetchLength bytes.
            x_width = (fetchLength > 0 ? (fetchLength * 1) : 0);
            break;
        case CTYPE_BIT1:
        case CTYPE_SGN8:
        case CTYPE_SGN16:
        case CTYPE_SGN32:
        case CTYPE_UNS8:
        case CTYPE_UNS16:
        case CTYPE_UNS32:
        case CTYPE_FLT32:
            x_width = 4;
            break;
        case CTYPE_FLT64:
            x_width = 8;
            break;
        case CTYPE_DATE:
        case CTYPE_TIME:
            x_width = 12;
            break;
        case CTYPE_TIMESTAMP:
            x_width = 28;
            break;
        case CTYPE_LCHR:
        case CTYPE_LBIN:
        case CTYPE_WLCHR:
            // Long types add nothing to the row width.
            x_width = 0;
            break;
        case CTYPE_VCHR:
        case CTYPE_VCHR8:
        case CTYPE_VCHR16:
        case CTYPE_VCHR32:
        case CTYPE_VBIN8:
        case CTYPE_VBIN16:
        case CTYPE_VBIN32:
            x_width = (fetchLength > 0 ? (4 + (fetchLength * 1)) : 4);
            break;
        case CTYPE_WCHR:
            x_width = (fetchLength > 0 ? (4 + (fetchLength * 4)) : 4);
            break;
        case CTYPE_WVCHR:
        case CTYPE_WVCHR32:
            x_width = (fetchLength > 0 ? (4 + (fetchLength * 4)) : 4);
            break;
        default:
            // A fetch type outside the known codes, which can arrive from the stream, yields width
            // 0 rather than an error.
            x_width = 0;
            break;
        }
        return x_width;
    }

    /**
     * Reads fields in exactly the order _put writes them; any change to one must be made to the
     * other. init then derives offset and xdr_width, which would otherwise stay 0.
     */
    protected static Coldesc _get (OPLRPCInputStream stream)
        throws IOException {
        Coldesc o = new Coldesc();
        // Only the label is read with a length cap (MAXLABELNAME); the four names that follow are
        // read without one.
        o.label = stream.get_string(MAXLABELNAME);
        o.qualifierName = stream.getString();
        o.ownerName = stream.getString();
        o.tableName = stream.getString();
        o.columnName = stream.getString();
        o.dbType = stream.getShort();
        o.sqlType = stream.getInt();
        o.nullable = stream.getInt();
        o.precision = stream.getInt();
        o.scale = stream.getShort();
        o.display = stream.getInt();
        o.fetchType = stream.getInt();
        o.fetchLength = stream.getInt();
        o.init();
        return o;
    }

    /**
     * offset and xdr_width are not sent, because _get recomputes them through init on the reading
     * side.
     */
    protected static void _put (Coldesc o, OPLRPCOutputStream stream)
        throws IOException {
        stream.put_string(o.label, MAXLABELNAME);
        stream.putString(o.qualifierName);
        stream.putString(o.ownerName);
        stream.putString(o.tableName);
        stream.putString(o.columnName);
        stream.putShort(o.dbType);
        stream.putInt(o.sqlType);
        stream.putInt(o.nullable);
        stream.putInt(o.precision);
        stream.putShort(o.scale);
        stream.putInt(o.display);
        stream.putInt(o.fetchType);
        stream.putInt(o.fetchLength);
    }

    // Fix up a description read from the stream
    protected void init () {
        // only the long types need this ...
        switch (sqlType) {
        // Whatever fetch type the stream carried for these three SQL types is replaced, so
        // XDR_width gives them width 0; all other types keep the received fetchType.
        case -10: /* WLONG VARCHAR */
            fetchType = CTYPE_WLCHR;
            break;
        case Types.LONGVARBINARY: /* LONG  VARBINARY */
            fetchType = CTYPE_LBIN;
            break;
        case Types.LONGVARCHAR: /* LONG  VARCHAR */
            fetchType = CTYPE_LCHR;
            break;
        default:
        }

        // Offsets are reset here.
        offset = 0;

        // Calculate the length (in BYTES) on the wire
        xdr_width = XDR_width();
    }
}
