/*
 * Implements JDBC DatabaseMetaData for one connection by forwarding each question to a server
 * through the Api object and the connection handle. Scalar answers go through doGetString,
 * doGetInteger and doGetBoolean, which request a driver parameter keyed by an ODBC-style info type
 * and keep its text form in a per-instance array indexed by that type. The boolean and capability
 * methods then test that integer against the codes and masks declared at the top. Catalog queries
 * allocate a statement handle with createHStmt, run a server catalog call, read the column
 * descriptions and pass the still-open handle to a new OPLResultSet, ending the cursor themselves
 * only when a step fails. Cursor-sensitivity and concurrency answers also read the CursorModel
 * connection option to choose between keyset and dynamic cursor attributes.
 */
package openlink.jdbc2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import openlink.util.BaseMessage;

/**
 * There is one instance per connection, and answers for info types below MAX_CACHED_VALUE are kept
 * for its whole lifetime. Once such a value has been read, a later change on the server is not
 * seen through this object.
 */
public class OPLDatabaseMetaData implements DatabaseMetaData {
    /**
     * All catalog queries and driver-parameter reads go through this object, always together with
     * hConn.
     */
    private Api server;
    /**
     * Returned unchanged by getURL and never parsed here.
     */
    private String url;
    /**
     * Connection handle copied from conn when the object is built. It is passed to dbsv_cursor,
     * dbsv_getdrvparameter and the OPLMessage error builders.
     */
    private int hConn;
    private int hStmt;
    /**
     * Owning connection. It is handed to every result set built here, asked for holdability, and
     * read for its savepoint flag.
     */
    private OPLConnection conn;
    /**
     * Connection properties. Only the CursorModel key is read, and only in the sensitivity and
     * concurrency methods.
     */
    private Properties connOptions;
    /**
     * Length of cache_info. Info types at or above 180, such as SQL_OJ_CAPABILITIES (65003),
     * bypass the cache and are fetched from the server on every call.
     */
    private static final int MAX_CACHED_VALUE = 180;
    /**
     * Text form of each info type already fetched, indexed by info type number and null until the
     * first successful read. The string, integer and boolean readers all share it.
     */
    private String []cache_info;
    //  SQLGetInfo info types
    private static final int SQL_ACTIVE_CONNECTIONS = 0;
    private static final int SQL_ACTIVE_STATEMENTS = 1;
    private static final int SQL_DATA_SOURCE_NAME = 2;
    private static final int SQL_DRIVER_HDBC = 3;
    private static final int SQL_DRIVER_HENV = 4;
    private static final int SQL_DRIVER_HSTMT = 5;
    private static final int SQL_DRIVER_NAME = 6;
    private static final int SQL_DRIVER_VER = 7;
    private static final int SQL_FETCH_DIRECTION = 8;
    private static final int SQL_ODBC_API_CONFORMANCE = 9;
    private static final int SQL_ODBC_VER = 10;
    private static final int SQL_ROW_UPDATES = 11;
    private static final int SQL_ODBC_SAG_CLI_CONFORMANCE = 12;
    private static final int SQL_SERVER_NAME = 13;
    private static final int SQL_SEARCH_PATTERN_ESCAPE = 14;
    private static final int SQL_ODBC_SQL_CONFORMANCE = 15;
    private static final int SQL_DATABASE_NAME = 16;
    private static final int SQL_DBMS_NAME = 17;
    private static final int SQL_DBMS_VER = 18;
    private static final int SQL_ACCESSIBLE_TABLES = 19;
    private static final int SQL_ACCESSIBLE_PROCEDURES = 20;
    private static final int SQL_PROCEDURES = 21;
    private static final int SQL_CONCAT_NULL_BEHAVIOR = 22;
    private static final int SQL_CURSOR_COMMIT_BEHAVIOR = 23;
    private static final int SQL_CURSOR_ROLLBACK_BEHAVIOR = 24;
    private static final int SQL_DATA_SOURCE_READ_ONLY = 25;
    private static final int SQL_DEFAULT_TXN_ISOLATION = 26;
    private static final int SQL_EXPRESSIONS_IN_ORDERBY = 27;
    private static final int SQL_IDENTIFIER_CASE = 28;
    private static final int SQL_IDENTIFIER_QUOTE_CHAR = 29;
    private static final int SQL_MAX_COLUMN_NAME_LEN = 30;
    private static final int SQL_MAX_CURSOR_NAME_LEN = 31;
    private static final int SQL_MAX_OWNER_NAME_LEN = 32;
    private static final int SQL_MAX_PROCEDURE_NAME_LEN = 33;
    private static final int SQL_MAX_QUALIFIER_NAME_LEN = 34;
    private static final int SQL_MAX_TABLE_NAME_LEN = 35;
    private static final int SQL_MULT_RESULT_SETS = 36;
    private static final int SQL_MULTIPLE_ACTIVE_TXN = 37;
    private static final int SQL_OUTER_JOINS = 38;
    private static final int SQL_OWNER_TERM = 39;
    private static final int SQL_PROCEDURE_TERM = 40;
    private static final int SQL_QUALIFIER_NAME_SEPARATOR = 41;
    private static final int SQL_QUALIFIER_TERM = 42;
    private static final int SQL_SCROLL_CONCURRENCY = 43;
    private static final int SQL_SCROLL_OPTIONS = 44;
    private static final int SQL_TABLE_TERM = 45;
    private static final int SQL_TXN_CAPABLE = 46;
    private static final int SQL_USER_NAME = 47;
    private static final int SQL_CONVERT_FUNCTIONS = 48;
    private static final int SQL_NUMERIC_FUNCTIONS = 49;

    /**
     * Bits of the SQL_NUMERIC_FUNCTIONS value. getNumericFunctions appends one function name for
     * each bit that is set.
     */
    private static final int SQL_FN_NUM_ABS = 0x00000001;
    private static final int SQL_FN_NUM_ACOS = 0x00000002;
    private static final int SQL_FN_NUM_ASIN = 0x00000004;
    private static final int SQL_FN_NUM_ATAN = 0x00000008;
    private static final int SQL_FN_NUM_ATAN2 = 0x00000010;
    private static final int SQL_FN_NUM_CEILING = 0x00000020;
    private static final int SQL_FN_NUM_COS = 0x00000040;
    private static final int SQL_FN_NUM_COT = 0x00000080;
    private static final int SQL_FN_NUM_EXP = 0x00000100;
    private static final int SQL_FN_NUM_FLOOR = 0x00000200;
    private static final int SQL_FN_NUM_LOG = 0x00000400;
    private static final int SQL_FN_NUM_MOD = 0x00000800;
    private static final int SQL_FN_NUM_SIGN = 0x00001000;
    private static final int SQL_FN_NUM_SIN = 0x00002000;
    private static final int SQL_FN_NUM_SQRT = 0x00004000;
    private static final int SQL_FN_NUM_TAN = 0x00008000;
    private static final int SQL_FN_NUM_PI = 0x00010000;
    private static final int SQL_FN_NUM_RAND = 0x00020000;
    private static final int SQL_FN_NUM_DEGREES = 0x00040000;
    private static final int SQL_FN_NUM_LOG10 = 0x00080000;
    private static final int SQL_FN_NUM_POWER = 0x00100000;
    private static final int SQL_FN_NUM_RADIANS = 0x00200000;
    private static final int SQL_FN_NUM_ROUND = 0x00400000;
    private static final int SQL_FN_NUM_TRUNCATE = 0x00800000;

    /**
     * Info type whose bitmask getStringFunctions decodes with the SQL_FN_STR masks that follow.
     */
    private static final int SQL_STRING_FUNCTIONS = 50;

    private static final int SQL_FN_STR_CONCAT = 0x00000001;
    private static final int SQL_FN_STR_INSERT = 0x00000002;
    private static final int SQL_FN_STR_LEFT = 0x00000004;
    private static final int SQL_FN_STR_LTRIM = 0x00000008;
    private static final int SQL_FN_STR_LENGTH = 0x00000010;
    private static final int SQL_FN_STR_LOCATE = 0x00000020;
    private static final int SQL_FN_STR_LCASE = 0x00000040;
    private static final int SQL_FN_STR_REPEAT = 0x00000080;
    private static final int SQL_FN_STR_REPLACE = 0x00000100;
    private static final int SQL_FN_STR_RIGHT = 0x00000200;
    private static final int SQL_FN_STR_RTRIM = 0x00000400;
    private static final int SQL_FN_STR_SUBSTRING = 0x00000800;
    private static final int SQL_FN_STR_UCASE = 0x00001000;
    private static final int SQL_FN_STR_ASCII = 0x00002000;
    private static final int SQL_FN_STR_CHAR = 0x00004000;
    private static final int SQL_FN_STR_DIFFERENCE = 0x00008000;
    private static final int SQL_FN_STR_LOCATE_2 = 0x00010000;
    private static final int SQL_FN_STR_SOUNDEX = 0x00020000;
    private static final int SQL_FN_STR_SPACE = 0x00040000;

    /**
     * Info type decoded by getSystemFunctions. Its username bit yields two names in the output.
     */
    private static final int SQL_SYSTEM_FUNCTIONS = 51;

    private static final int SQL_FN_SYS_USERNAME = 0x00000001;
    private static final int SQL_FN_SYS_DBNAME = 0x00000002;
    private static final int SQL_FN_SYS_IFNULL = 0x00000004;

    /**
     * Info type decoded by getTimeDateFunctions with the SQL_FN_TD masks below.
     */
    private static final int SQL_TIMEDATE_FUNCTIONS = 52;

    private static final int SQL_FN_TD_NOW = 0x00000001;
    private static final int SQL_FN_TD_CURDATE = 0x00000002;
    private static final int SQL_FN_TD_DAYOFMONTH = 0x00000004;
    private static final int SQL_FN_TD_DAYOFWEEK = 0x00000008;
    private static final int SQL_FN_TD_DAYOFYEAR = 0x00000010;
    private static final int SQL_FN_TD_MONTH = 0x00000020;
    private static final int SQL_FN_TD_QUARTER = 0x00000040;
    private static final int SQL_FN_TD_WEEK = 0x00000080;
    private static final int SQL_FN_TD_YEAR = 0x00000100;
    private static final int SQL_FN_TD_CURTIME = 0x00000200;
    private static final int SQL_FN_TD_HOUR = 0x00000400;
    private static final int SQL_FN_TD_MINUTE = 0x00000800;
    private static final int SQL_FN_TD_SECOND = 0x00001000;
    private static final int SQL_FN_TD_TIMESTAMPADD = 0x00002000;
    private static final int SQL_FN_TD_TIMESTAMPDIFF = 0x00004000;
    private static final int SQL_FN_TD_DAYNAME = 0x00008000;
    private static final int SQL_FN_TD_MONTHNAME = 0x00010000;

    /**
     * Info types 53 to 71, one per source type. supportsConvert picks one of these from the JDBC
     * source type and reads a bitmask of allowed target types from it.
     */
    private static final int SQL_CONVERT_BIGINT = 53;
    private static final int SQL_CONVERT_BINARY = 54;
    private static final int SQL_CONVERT_BIT = 55;
    private static final int SQL_CONVERT_CHAR = 56;
    private static final int SQL_CONVERT_DATE = 57;
    private static final int SQL_CONVERT_DECIMAL = 58;
    private static final int SQL_CONVERT_DOUBLE = 59;
    private static final int SQL_CONVERT_FLOAT = 60;
    private static final int SQL_CONVERT_INTEGER = 61;
    private static final int SQL_CONVERT_LONGVARCHAR = 62;
    private static final int SQL_CONVERT_NUMERIC = 63;
    private static final int SQL_CONVERT_REAL = 64;
    private static final int SQL_CONVERT_SMALLINT = 65;
    private static final int SQL_CONVERT_TIME = 66;
    private static final int SQL_CONVERT_TIMESTAMP = 67;
    private static final int SQL_CONVERT_TINYINT = 68;
    private static final int SQL_CONVERT_VARBINARY = 69;
    private static final int SQL_CONVERT_VARCHAR = 70;
    private static final int SQL_CONVERT_LONGVARBINARY = 71;

    /**
     * Target-type bits that supportsConvert tests against the value of the chosen SQL_CONVERT_*
     * info type.
     */
    private static final int SQL_CVT_CHAR = 0x00000001;
    private static final int SQL_CVT_NUMERIC = 0x00000002;
    private static final int SQL_CVT_DECIMAL = 0x00000004;
    private static final int SQL_CVT_INTEGER = 0x00000008;
    private static final int SQL_CVT_SMALLINT = 0x00000010;
    private static final int SQL_CVT_FLOAT = 0x00000020;
    private static final int SQL_CVT_REAL = 0x00000040;
    private static final int SQL_CVT_DOUBLE = 0x00000080;
    private static final int SQL_CVT_VARCHAR = 0x00000100;
    private static final int SQL_CVT_LONGVARCHAR = 0x00000200;
    private static final int SQL_CVT_BINARY = 0x00000400;
    private static final int SQL_CVT_VARBINARY = 0x00000800;
    private static final int SQL_CVT_BIT = 0x00001000;
    private static final int SQL_CVT_TINYINT = 0x00002000;
    private static final int SQL_CVT_BIGINT = 0x00004000;
    private static final int SQL_CVT_DATE = 0x00008000;
    private static final int SQL_CVT_TIME = 0x00010000;
    private static final int SQL_CVT_TIMESTAMP = 0x00020000;
    private static final int SQL_CVT_LONGVARBINARY = 0x00040000;

    private static final int SQL_TXN_ISOLATION_OPTION = 72;
    private static final int SQL_ODBC_SQL_OPT_IEF = 73;
    private static final int SQL_CORRELATION_NAME = 74;
    private static final int SQL_NON_NULLABLE_COLUMNS = 75;
    private static final int SQL_DRIVER_HLIB = 76;
    private static final int SQL_DRIVER_ODBC_VER = 77;
    private static final int SQL_LOCK_TYPES = 78;
    private static final int SQL_POS_OPERATIONS = 79;
    private static final int SQL_POSITIONED_STATEMENTS = 80;
    private static final int SQL_GETDATA_EXTENSIONS = 81;
    private static final int SQL_BOOKMARK_PERSISTENCE = 82;
    private static final int SQL_STATIC_SENSITIVITY = 83;
    private static final int SQL_FILE_USAGE = 84;
    private static final int SQL_NULL_COLLATION = 85;
    private static final int SQL_ALTER_TABLE = 86;
    private static final int SQL_COLUMN_ALIAS = 87;
    private static final int SQL_GROUP_BY = 88;
    private static final int SQL_KEYWORDS = 89;
    private static final int SQL_ORDER_BY_COLUMNS_IN_SELECT = 90;
    private static final int SQL_OWNER_USAGE = 91;
    private static final int SQL_QUALIFIER_USAGE = 92;
    private static final int SQL_QUOTED_IDENTIFIER_CASE = 93;
    private static final int SQL_SPECIAL_CHARACTERS = 94;
    private static final int SQL_SUBQUERIES = 95;
    private static final int SQL_UNION = 96;

    private static final int SQL_MAX_COLUMNS_IN_GROUP_BY = 97;
    private static final int SQL_MAX_COLUMNS_IN_INDEX = 98;
    private static final int SQL_MAX_COLUMNS_IN_ORDER_BY = 99;
    private static final int SQL_MAX_COLUMNS_IN_SELECT = 100;
    private static final int SQL_MAX_COLUMNS_IN_TABLE = 101;
    private static final int SQL_MAX_INDEX_SIZE = 102;
    private static final int SQL_MAX_ROW_SIZE_INCLUDES_LONG = 103;
    private static final int SQL_MAX_ROW_SIZE = 104;
    private static final int SQL_MAX_STATEMENT_LEN = 105;
    private static final int SQL_MAX_TABLES_IN_SELECT = 106;
    private static final int SQL_MAX_USER_NAME_LEN = 107;
    private static final int SQL_MAX_CHAR_LITERAL_LEN = 108;
    private static final int SQL_TIMEDATE_ADD_INTERVALS = 109;
    private static final int SQL_TIMEDATE_DIFF_INTERVALS =110;
    private static final int SQL_NEED_LONG_DATA_LEN = 111;
    private static final int SQL_MAX_BINARY_LITERAL_LEN = 112;
    private static final int SQL_LIKE_ESCAPE_CLAUSE = 113;
    private static final int SQL_QUALIFIER_LOCATION = 114;

    /**
     * Cursor attribute info types. The ATTRIBUTES2 values carry the SQL_CA2 concurrency and
     * sensitivity bits read by the *AreDetected methods and supportsResultSetConcurrency. All of
     * them are below 180, so they are cached after the first read.
     */
    private static final int SQL_DYNAMIC_CURSOR_ATTRIBUTES1 = 144;
    private static final int SQL_DYNAMIC_CURSOR_ATTRIBUTES2 = 145;
    private static final int SQL_FORWARD_ONLY_CURSOR_ATTRIBUTES1 = 146;
    private static final int SQL_FORWARD_ONLY_CURSOR_ATTRIBUTES2 = 147;
    private static final int SQL_KEYSET_CURSOR_ATTRIBUTES1 = 150;
    private static final int SQL_KEYSET_CURSOR_ATTRIBUTES2 = 151;
    private static final int SQL_STATIC_CURSOR_ATTRIBUTES1 = 167;
    private static final int SQL_STATIC_CURSOR_ATTRIBUTES2 = 168;

    private static final int SQL_SQL_CONFORMANCE = 118;
    /**
     * 65003 is beyond MAX_CACHED_VALUE, so every outer-join capability check makes a server round
     * trip.
     */
    private static final int SQL_OJ_CAPABILITIES = 65003;


    /**
     * File-usage codes. usesLocalFilePerTable and usesLocalFiles each compare against one of them
     * exactly.
     */
    private static final int SQL_FILE_NOT_SUPPORTED = 0x0000;
    private static final int SQL_FILE_TABLE = 0x0001;
    private static final int SQL_FILE_CATALOG = 0x0002;

    /**
     * Single codes, not bits, each compared with == by one of the nullsAreSorted methods.
     * SQL_NC_HIGH is 0, so a reported 0 means nulls sort high.
     */
    private static final int SQL_NC_HIGH = 0x0000;
    private static final int SQL_NC_LOW = 0x0001;
    private static final int SQL_NC_START = 0x0002;
    private static final int SQL_NC_END = 0x0004;

    /**
     * Identifier-case codes, compared exactly by the stores* and supportsMixedCase* methods. Code
     * 3 means case-sensitive mixed storage.
     */
    private static final int SQL_IC_UPPER = 1;
    private static final int SQL_IC_LOWER = 2;
    private static final int SQL_IC_SENSITIVE = 3;
    private static final int SQL_IC_MIXED = 4;

    /**
     * ALTER TABLE bits. The add-column and drop-column checks each accept any one of four bits.
     */
    private static final int SQL_AT_ADD_COLUMN = 0x00000001;
    private static final int SQL_AT_DROP_COLUMN = 0x00000002;
    private static final int SQL_AT_ADD_COLUMN_SINGLE = 0x00000020;
    private static final int SQL_AT_ADD_COLUMN_DEFAULT = 0x00000040;
    private static final int SQL_AT_ADD_COLUMN_COLLATION = 0x00000080;
    private static final int SQL_AT_SET_COLUMN_DEFAULT = 0x00000100;
    private static final int SQL_AT_DROP_COLUMN_DEFAULT = 0x00000200;
    private static final int SQL_AT_DROP_COLUMN_CASCADE = 0x00000400;
    private static final int SQL_AT_DROP_COLUMN_RESTRICT = 0x00000800;

    private static final int SQL_CB_NULL = 0x0000;
    private static final int SQL_CB_NON_NULL = 0x0001;

    /**
     * Correlation-name codes. supportsTableCorrelationNames accepts any value above 0, while
     * supportsDifferentTableCorrelationNames tests only the 0x1 bit.
     */
    private static final int SQL_CN_NONE = 0x0000;
    private static final int SQL_CN_DIFFERENT = 0x0001;
    private static final int SQL_CN_ANY = 0x0002;

    /**
     * GROUP BY codes, an enumeration compared with == or != rather than masked.
     */
    private static final int SQL_GB_NOT_SUPPORTED = 0x0000;
    private static final int SQL_GB_GROUP_BY_EQUALS_SELECT = 0x0001;
    private static final int SQL_GB_GROUP_BY_CONTAINS_SELECT = 0x0002;
    private static final int SQL_GB_NO_RELATION = 0x0003;

    private static final int SQL_NCC_NULL = 0x0000;
    private static final int SQL_NCC_NON_NULL = 0x0001;

    /**
     * ODBC grammar levels. The minimum, core and extended checks accept progressively fewer of
     * these codes.
     */
    private static final int SQL_OSC_MINIMUM = 0x0000;
    private static final int SQL_OSC_CORE = 0x0001;
    private static final int SQL_OSC_EXTENDED = 0x0002;

    /**
     * Outer-join capability bits. supportsFullOuterJoins tests 0x4, and supportsLimitedOuterJoins
     * accepts any nonzero value.
     */
    private static final int SQL_OJ_LEFT = 0x00000001;
    private static final int SQL_OJ_RIGHT = 0x00000002;
    private static final int SQL_OJ_FULL = 0x00000004;
    private static final int SQL_OJ_NESTED = 0x00000008;
    private static final int SQL_OJ_NOT_ORDERED = 0x00000010;
    private static final int SQL_OJ_INNER = 0x00000020;
    private static final int SQL_OJ_ALL_COMPARISON_OPS = 0x00000040;

    private static final int SQL_QL_START = 0x0001;
    private static final int SQL_QL_END = 0x0002;

    private static final int SQL_U_UNION = 0x00000001;
    private static final int SQL_U_UNION_ALL = 0x00000002;

    /**
     * Isolation bits. Their values 1, 2, 4 and 8 equal the JDBC Connection isolation constants for
     * the same levels.
     */
    private static final int SQL_TXN_READ_UNCOMMITTED = 0x00000001;
    private static final int SQL_TXN_READ_COMMITTED = 0x00000002;
    private static final int SQL_TXN_REPEATABLE_READ = 0x00000004;
    private static final int SQL_TXN_SERIALIZABLE = 0x00000008;

    private static final int SQL_TXN_VERSIONING = 0x00000010;

    /**
     * Transaction-capability codes form an enumeration from 0 to 4, yet several methods test them
     * with a bit mask. For example, (v & SQL_TC_DDL_COMMIT) == 3 holds only for v = 3 among those
     * five codes.
     */
    private static final int SQL_TC_NONE = 0;
    private static final int SQL_TC_DML = 1;
    private static final int SQL_TC_ALL = 2;
    private static final int SQL_TC_DDL_COMMIT = 3;
    private static final int SQL_TC_DDL_IGNORE = 4;

    private static final int SQL_OU_DML_STATEMENTS = 0x00000001;
    private static final int SQL_OU_PROCEDURE_INVOCATION = 0x00000002;
    private static final int SQL_OU_TABLE_DEFINITION = 0x00000004;
    private static final int SQL_OU_INDEX_DEFINITION = 0x00000008;
    private static final int SQL_OU_PRIVILEGE_DEFINITION = 0x00000010;

    private static final int SQL_QU_DML_STATEMENTS = 0x00000001;
    private static final int SQL_QU_PROCEDURE_INVOCATION = 0x00000002;
    private static final int SQL_QU_TABLE_DEFINITION = 0x00000004;
    private static final int SQL_QU_INDEX_DEFINITION = 0x00000008;
    private static final int SQL_QU_PRIVILEGE_DEFINITION = 0x00000010;

    private static final int SQL_PS_POSITIONED_DELETE = 0x00000001;
    private static final int SQL_PS_POSITIONED_UPDATE = 0x00000002;
    private static final int SQL_PS_SELECT_FOR_UPDATE = 0x00000004;

    private static final int SQL_SQ_COMPARISON = 0x00000001;
    private static final int SQL_SQ_EXISTS = 0x00000002;
    private static final int SQL_SQ_IN = 0x00000004;
    private static final int SQL_SQ_QUANTIFIED = 0x00000008;
    private static final int SQL_SQ_CORRELATED_SUBQUERIES =0x00000010;

    /**
     * Cursor commit and rollback behaviour codes. Cursors count as surviving only with PRESERVE,
     * while statements also survive with CLOSE.
     */
    private static final int SQL_CB_DELETE = 0;
    private static final int SQL_CB_CLOSE = 1;
    private static final int SQL_CB_PRESERVE = 2;

    private static final int SQL_FN_CVT_CONVERT = 0x00000001;

    /**
     * Conformance levels compared with >= in the ANSI92 methods. A reported 0x4 therefore also
     * passes the entry-level test.
     */
    private static final int SQL_SC_SQL92_ENTRY = 0x00000001;
    private static final int SQL_SC_FIPS127_2_TRANSITIONAL = 0x00000002;
    private static final int SQL_SC_SQL92_INTERMEDIATE = 0x00000004;
    private static final int SQL_SC_SQL92_FULL = 0x00000008;

    /**
     * Bits of SQL_SCROLL_CONCURRENCY, read by _checkRsConcurrency when the cursor attribute info
     * types cannot be fetched.
     */
    private static final int SQL_SCCO_READ_ONLY = 0x00000001;
    private static final int SQL_SCCO_LOCK = 0x00000002;
    private static final int SQL_SCCO_OPT_ROWVER = 0x00000004;
    private static final int SQL_SCCO_OPT_VALUES = 0x00000008;

    // SQL_SCROLL_OPTIONS masks
    private static final int SQL_SO_FORWARD_ONLY = 0x01;
    private static final int SQL_SO_KEYSET_DRIVEN = 0x02;
    private static final int SQL_SO_DYNAMIC = 0x04;
    private static final int SQL_SO_MIXED = 0x08;
    private static final int SQL_SO_STATIC = 0x10;

    // SQL_STATIC_SENSITIVITY
    private static final int SQL_SS_ADDITIONS = 0x01;
    private static final int SQL_SS_DELETIONS = 0x02;
    private static final int SQL_SS_UPDATES = 0x04;

    // SQL_*_CURSOR_ATTRIBUTES2 concurrency masks
    private static final int SQL_CA2_READ_ONLY_CONCURRENCY = 0x1;
    private static final int SQL_CA2_LOCK_CONCURRENCY = 0x2;
    private static final int SQL_CA2_OPT_ROWVER_CONCURRENCY = 0x4;
    private static final int SQL_CA2_OPT_VALUES_CONCURRENCY = 0x8;

    // SQL_*_CURSOR_ATTRIBUTES2 sensitivity masks
    private static final int SQL_CA2_SENSITIVITY_ADDITIONS = 0x10;
    private static final int SQL_CA2_SENSITIVITY_DELETIONS = 0x20;
    private static final int SQL_CA2_SENSITIVITY_UPDATES = 0x40;

    /**
     * Only stores references, so no server call happens until a method needs an answer. conn.hConn
     * is read once here and must already be set.
     */
    public OPLDatabaseMetaData(Api server, OPLConnection conn,
			       String url ,Properties connOptions) {
	this.url = url;
	this.server = server;
	this.conn = conn;
	this.hConn = conn.hConn;
	this.connOptions = connOptions;
        // One slot per info type number from 0 up to 179.
        this.cache_info = new String[MAX_CACHED_VALUE];
    }

    /**
     * Fallback used by supportsResultSetConcurrency when the cursor attribute info types cannot be
     * read. Read-only needs the 0x1 bit. Updatable passes for any value above 1, so 2 (lock) or 3
     * passes but 1 alone does not. Any other concurrency value returns false.
     */
    private boolean _checkRsConcurrency(int type) throws SQLException {
	int options = doGetInteger(SQL_SCROLL_CONCURRENCY);
	if (type == ResultSet.CONCUR_READ_ONLY && (options&SQL_SCCO_READ_ONLY)==SQL_SCCO_READ_ONLY)
	    return true;
	else if (type == ResultSet.CONCUR_UPDATABLE &&
		 options > SQL_SCCO_READ_ONLY)
	    return true;
	else
	    return false;
    }

    /**
     * Shared by getCrossReference, getExportedKeys and getImportedKeys. Null name parts become
     * empty strings, so a side given as all nulls reaches the server as three empty strings. On
     * success the open handle is passed into the returned OPLResultSet and not ended here. On
     * failure the cursor is ended before the exception is rethrown.
     */
    private ResultSet _getForeignKeys(String pktQual, String pktOwner, String pktName, String fktQual, String fktOwner, String fktName) throws SQLException {
	DDForeignKeys fkParam = new DDForeignKeys();
	fkParam.pkTableQualifier = (pktQual!=null ? pktQual : "");
	fkParam.pkTableOwner = (pktOwner!=null ? pktOwner : "");
	fkParam.pkTableName = (pktName!=null ? pktName : "");
	fkParam.fkTableQualifier = (fktQual!=null ? fktQual : "");
	fkParam.fkTableOwner = (fktOwner!=null ? fktOwner : "");
	fkParam.fkTableName = (fktName!=null ? fktName : "");
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_foreignkeys(hStmt, fkParam);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    // Ending the cursor first means a failed call leaves no statement handle open on the
	    // server. An error while ending it is swallowed, so the caller sees the first error.
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    // DRVException is turned into a SQLException through OPLMessage using the connection
	    // handle. Other exceptions go through BaseMessage in the next handler.
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	// The final constructor argument is 0 here. The special-columns, columns, procedure-columns
	// and type-info queries pass other values.
	return new OPLResultSet(server, conn, hStmt, metaData, 0);
    }

    /**
     * coltype, scope and nullable reach the server as given. Callers pass 1 for the best row
     * identifier and 2 for version columns, the ODBC SQLSpecialColumns identifier types. Null name
     * parts become empty strings, not wildcards.
     */
    private ResultSet _getSpecialColumns(String cat, String sch, String tab, short coltype, short scope, short nullable) throws SQLException {
	DDSpecialColumns specialParam = new DDSpecialColumns();
	specialParam.tableQualifier = (cat!=null ? cat : "");
	specialParam.tableOwner = (sch!=null ? sch : "");
	specialParam.tableName = (tab!=null ? tab : "");
	specialParam.colType = coltype;
	specialParam.scope = scope;
	specialParam.nullable = nullable;
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_specialcolumns(hStmt, specialParam);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	// Passes 3 as the final argument, unlike the 0 used by most other catalog queries here.
	return new OPLResultSet(server, conn, hStmt, metaData, 3);
    }

    /**
     * Runs the server tables query and may extend the described columns with filler columns, so
     * the result reaches the width the caller asks for. finalColCt and padCt are passed to
     * OPLResultSetMetaData. A padCt of -1 turns padding off, because cols.length can never be
     * below -2.
     */
    private ResultSet _getTables(String cat, String sch, String tab, String tabtype, int finalColCt[], int padCt, Coldesc []padColDescs) throws SQLException {
	DDTables tablesParam = new DDTables();
	tablesParam.tableQualifier = (cat!=null ? cat : "");
	// A null schema or table name becomes the % wildcard so that it matches everything. A null
	// catalog or type stays empty.
	tablesParam.tableOwner = (sch!=null ? sch : "%");
	tablesParam.tableName = (tab!=null ? tab : "%");
	tablesParam.tableType = (tabtype!=null ? tabtype : "");

	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_tables(hStmt, tablesParam);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// If SQLTables does not return all the columns, pad the metadata descs with pad columns
	if (cols.length < padCt-1)
	{
	    int padding = padCt - 1 - cols.length;
	    int more = (padColDescs != null) ? padColDescs.length : 0;
	    Coldesc []descs = new Coldesc[padding+more];
	    for(int ii=0;ii<padding;ii++)
	    {
		// Names continue the server's column numbering, so the first filler after 4 server columns
		// is COL_5.
		String padColName = "COL_"+(ii+cols.length+1);
		descs[ii] = new Coldesc(padColName, Types.VARCHAR, 128, ResultSetMetaData.columnNullable);
	    }
	    // Filler descriptions supplied by the caller, if any, are placed after the generated ones.
	    if (padColDescs != null)
		System.arraycopy(padColDescs, 0, descs, padding, more);
	    padColDescs = descs;
	    padCt -= padding;
	}

	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols, finalColCt, padCt, padColDescs);
	return new OPLResultSet(server, conn, hStmt, metaData, 0);
    }

    /**
     * Decided by the first character of the info value, as doGetBoolean reads it.
     */
    public boolean allProceduresAreCallable()
	throws SQLException
    {
	return doGetBoolean(SQL_ACCESSIBLE_PROCEDURES);
    }

    public boolean allTablesAreSelectable()
	throws SQLException
    {
	return doGetBoolean(SQL_ACCESSIBLE_TABLES);
    }

    /**
     * Allocates a new server cursor on this connection. The caller must either end the returned
     * handle with dbsv_endcursor or pass it to a result set. If allocation fails, the exception is
     * thrown before any handle exists, so there is nothing to release.
     */
    private int createHStmt()
	throws SQLException
    {
	int hStmt = 0;
	// Allocate a statement handle on the server
	try {
	    hStmt = server.dbsv_cursor(hConn);
	}
	catch(DRVException e) {
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    throw BaseMessage.makeException(e);
	}
	return hStmt;
    }

    /**
     * SQL_TXN_CAPABLE is an enumeration, and masking it with 3 keeps only the low two bits. Among
     * codes 0 to 4 the result equals 3 only for 3: 4 & 3 is 0 and 1 & 3 is 1.
     */
    public boolean dataDefinitionCausesTransactionCommit()
	throws SQLException
    {
	return ((doGetInteger(SQL_TXN_CAPABLE)
		 & SQL_TC_DDL_COMMIT) == SQL_TC_DDL_COMMIT);
    }

    /**
     * Among codes 0 to 4, only 4 survives a mask with 4.
     */
    public boolean dataDefinitionIgnoredInTransactions()
	throws SQLException
    {
	return ((doGetInteger(SQL_TXN_CAPABLE)
		 & SQL_TC_DDL_IGNORE) == SQL_TC_DDL_IGNORE);
    }

    /**
     * Forward-only cursors and unknown types answer false without a server call.
     * Scroll-insensitive reads the static cursor ATTRIBUTES2 bits and treats any failure as false.
     * Scroll-sensitive reads the keyset or dynamic attributes, chosen by CursorModel. If that read
     * fails it falls back to the SQL_STATIC_SENSITIVITY mask, and a failure there propagates to
     * the caller.
     */
    public boolean deletesAreDetected(int type)
	throws SQLException
    {
	int options = 0;
	switch (type)
	{
	case ResultSet.TYPE_FORWARD_ONLY:
	    return false;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		options = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    }	catch(Exception e) {
		return false;
	    }
	    if ((options & SQL_CA2_SENSITIVITY_DELETIONS) ==
		SQL_CA2_SENSITIVITY_DELETIONS)
		return true;
	    else
		return false;
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    // CursorModel is compared without regard to case. A missing value, or any value other than
	    // Dynamic, selects the keyset attributes.
	    String cursorModel = (String) connOptions.get("CursorModel");

	    int updatesel = SQL_KEYSET_CURSOR_ATTRIBUTES2;

	    if (cursorModel != null && cursorModel.equalsIgnoreCase("Dynamic"))
		updatesel = SQL_DYNAMIC_CURSOR_ATTRIBUTES2;
	    try {
		options = doGetInteger(updatesel);
	    }   catch(Exception e) {
		// The catch above takes any exception, including a SQLException from the server, so an
		// info type the server rejects falls through to this older mask.
		if ((doGetInteger(SQL_STATIC_SENSITIVITY) &
		     SQL_SS_DELETIONS) == SQL_SS_DELETIONS)
		    return true;
		else
		    return false;
	    }
	    if ((options & SQL_CA2_SENSITIVITY_DELETIONS) ==
		SQL_CA2_SENSITIVITY_DELETIONS)
		return true;
	    else
		return false;
	default:
	    return false;
	}
    }

    /**
     * Checks the cache first, then sends a string-form request to the server, turning an integer
     * reply into its decimal text. Only the first character decides: Y, y, T, t or 1 give true,
     * and anything else gives false. So "N", "0" and an integer reply of 2 all answer false.
     */
    private boolean doGetBoolean(int infoType)
	throws SQLException
    {
        String strParam = null;
	// The bound check keeps the index inside cache_info. Larger info types always go to the
	// server.
	if (infoType < MAX_CACHED_VALUE && cache_info[infoType] != null)
	    strParam = cache_info[infoType];
        if (strParam == null)
        {
            Object []res = null;
            try {
                // request the option as a string value
                res = server.dbsv_getdrvparameter(hConn, 0x21040000|infoType);
            }
            catch(DRVException e) {
                throw OPLMessage.makeException(server, hConn, 0, e);
            }
            catch(Exception e) {
                throw BaseMessage.makeException(e);
            }
            // res[0] tags the type of res[1]: 1 means a String and 2 means an Integer. Any other
            // tag leaves strParam null and leads to the error below.
            switch (((Short)res[0]).intValue()) {
            case 1:
                strParam = (String) res[1];
                break;
            case 2:
                strParam = ((Integer)res[1]).toString();
                break;
            }
        }
        if (strParam == null)
            throw OPLMessage.makeExceptionV(server, hConn,
                                OPLMessage.err_Could_not_get_XX_info,
                                "'boolean'");
        // The text is cached only after a successful read, so a failed lookup is retried on the
        // next call.
        if (infoType < MAX_CACHED_VALUE)
            cache_info[infoType] = strParam;
        switch (strParam.charAt(0)) {
        case 'Y':
        case 'y':
        case 'T':
        case 't':
        case '1':
            return true;
        }
        return false;
    }

    /**
     * Checks the cache, then sends an integer-form request, parsing a string reply and unboxing an
     * integer reply. A NumberFormatException from parseInt on a non-numeric string reply
     * propagates unchanged. The result is cached as its decimal text.
     */
    private int doGetInteger(int infoType)
	throws SQLException
    {
	// -9999 is the marker for no value yet. A cached "-9999" sends the request to the server
	// again, and a server reply of -9999 ends in the error below.
	int intParam = -9999;
	if (infoType < MAX_CACHED_VALUE && cache_info[infoType] != null)
	    intParam = Integer.parseInt(cache_info[infoType]);
	if (intParam == -9999)
	{
	    Object []res = null;
	    try {
		// request the option as an integer value
		res = server.dbsv_getdrvparameter(hConn, 0x22040000|infoType);
	    }
	    catch(DRVException e) {
		throw OPLMessage.makeException(server, hConn, 0, e);
	    }
	    catch(Exception e) {
		throw BaseMessage.makeException(e);
	    }
	    switch (((Short)res[0]).intValue()) {
	    case 1:
		intParam = Integer.parseInt((String) res[1]);
		break;
	    case 2:
		intParam = (Integer) res[1];
		break;
	    }
	}
	// Reached when the server sent an unknown reply tag or the value equals the marker.
	if (intParam == -9999)
	    throw OPLMessage.makeExceptionV(server, hConn,
				OPLMessage.err_Could_not_get_XX_info,
				"'integer'");
	if (infoType < MAX_CACHED_VALUE)
	    cache_info[infoType] = Integer.toString(intParam);
	return intParam;
    }

    /**
     * Unlike the other two readers, an unknown reply tag throws at once inside the switch. A
     * String reply is returned and cached exactly as sent, including an empty one.
     */
    private String doGetString(int infoType)
	throws SQLException
    {
	String strParam = null;
	if (infoType < MAX_CACHED_VALUE && cache_info[infoType] != null)
	    strParam = cache_info[infoType];
	if (strParam == null)
	{
	    Object []res = null;
	    try {
		// request the option as a string value
		res = server.dbsv_getdrvparameter(hConn, 0x21040000|infoType);
	    }
	    catch(DRVException e) {
		throw OPLMessage.makeException(server, hConn, 0, e);
	    }
	    catch(Exception e) {
		throw BaseMessage.makeException(e);
	    }
	    switch (((Short)res[0]).intValue()) {
	    case 1:
		strParam = (String) res[1];
		break;
	    case 2:
		strParam = ((Integer)res[1]).toString();
		break;
	    default:
		throw OPLMessage.makeExceptionV(server, hConn,
						OPLMessage.err_Could_not_get_XX_info,
						"'String'");
	    }
	}
	// Stored under the same slot the integer and boolean readers use for this info type.
	if (infoType < MAX_CACHED_VALUE)
	    cache_info[infoType] = strParam;
	return strParam;
    }

    public boolean doesMaxRowSizeIncludeBlobs()
	throws SQLException
    {
	return doGetBoolean(SQL_MAX_ROW_SIZE_INCLUDES_LONG);
    }

    /**
     * Uses special-column type 1, with the JDBC scope cast to short and the nullable flag turned
     * into 1 or 0.
     */
    public ResultSet getBestRowIdentifier(String cat, String sch,
				   String tab, int scope,
				   boolean nullable)
	throws SQLException
    {
	return _getSpecialColumns(cat, sch, tab, (short) 1,
			    (short) scope, (short) (nullable?1:0));
    }

    public String getCatalogSeparator()
	throws SQLException
    {
	// Catalog corresponds to the ODBC qualifier throughout this class, and schema to the owner.
	return doGetString(SQL_QUALIFIER_NAME_SEPARATOR);
    }

    public String getCatalogTerm()
	throws SQLException
    {
	return doGetString(SQL_QUALIFIER_TERM);
    }

    /**
     * Follows the ODBC SQLTables convention in which catalog % with empty schema and table names
     * lists catalogs. The one-element column list {1} is passed on, and padCt -1 turns padding
     * off.
     */
    public ResultSet getCatalogs()
	throws SQLException
    {
	int finalCols[] = new int[1];
	finalCols[0] = 1;
	return _getTables("%", "", "", null, finalCols, -1, null);
    }

    /**
     * Null table parts become empty strings, while a null column pattern becomes % so that every
     * column of the table matches.
     */
    public ResultSet getColumnPrivileges(String cat, String sch,
					 String tab, String colnamePat)
	throws SQLException
    {
	DDColumnPrivileges colPriv = new DDColumnPrivileges();
	colPriv.tableQualifier = (cat!=null ? cat : "");
	colPriv.tableOwner = (sch!=null ? sch : "");
	colPriv.tableName = (tab!=null ? tab : "");
	colPriv.columnName = (colnamePat!=null ? colnamePat : "%");
	// Allocate a statement handle on the server
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_columnprivileges(hStmt, colPriv);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    // Releases the cursor so a failed privileges query leaves nothing open, then rethrows.
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, hStmt, metaData, 0);
    }

    /**
     * Null schema, table and column patterns become %, and a null catalog becomes empty. The
     * metadata gets no final-column list, a count of -1 and no filler descriptions. The result set
     * is built with 5 as its final argument.
     */
    public ResultSet getColumns(String cat, String sch,
		String tab, String colnamePat)
	throws SQLException
    {
	DDColumns dd = new DDColumns();
	dd.tableQualifier = (cat!=null ? cat : "");
	dd.tableOwner = (sch!=null ? sch : "%");
	dd.tableName = (tab!=null ? tab : "%");
	dd.columnName = (colnamePat!=null ? colnamePat : "%");
	Coldesc []cols = null;
	Coldesc []descs = null;
	int colCount = -1;

	int hStmt = createHStmt();

	try {
	    // get result descriptions
	    server.dbsv_columns(hStmt, dd);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}

	// Build a result set around the out params
	OPLResultSetMetaData metaData = new OPLResultSetMetaData(cols,
			null, colCount, descs);

	return
	    new OPLResultSet(server, conn, hStmt, metaData,
			     5);
    }

    /**
     * Returns the same OPLConnection passed to the constructor.
     */
    public Connection getConnection()
	throws SQLException
    {
	return conn;
    }

    /**
     * All six name parts go through to _getForeignKeys, where nulls become empty strings.
     */
    public ResultSet getCrossReference(String primaryCat,
				       String primarySch,
				       String primaryTab,
				       String foreignCat,
				       String foreignSch,
				       String foreignTab)
	throws SQLException
    {
	return _getForeignKeys(primaryCat, primarySch, primaryTab,
			       foreignCat, foreignSch, foreignTab);
    }

    public String getDatabaseProductName()
	throws SQLException
    {
	return doGetString(SQL_DBMS_NAME);
    }

    public String getDatabaseProductVersion()
	throws SQLException
    {
	return doGetString(SQL_DBMS_VER);
    }

    /**
     * Returns the server code unchanged. Because SQL_TXN_* values 1, 2, 4 and 8 equal the JDBC
     * isolation constants, no mapping is needed for those four levels.
     */
    public int getDefaultTransactionIsolation()
	throws SQLException
    {
	return doGetInteger(SQL_DEFAULT_TXN_ISOLATION);
    }

    /**
     * Kept in step with the 04.36 text returned by getDriverVersion.
     */
    public int getDriverMajorVersion()
    {
	return 4;
    }

    public int getDriverMinorVersion()
    {
	return 36;
    }

    public String getDriverName()
	throws SQLException
    {
	return "openlink.jdbc2.Driver";
    }

    public String getDriverVersion()
	throws SQLException
    {
	return "04.36 (Release 6.0)";
    }

    /**
     * Puts the table on the primary-key side with the foreign-key side empty, which selects keys
     * in other tables that refer to this one.
     */
    public ResultSet getExportedKeys(String cat, String sch,
				     String tab)
	throws SQLException
    {
	return _getForeignKeys(cat, sch, tab, null, null, null);
    }

    public String getExtraNameCharacters()
	throws SQLException
    {
	return doGetString(SQL_SPECIAL_CHARACTERS);
    }

    /**
     * An empty or null quote string is replaced by a single space, which JDBC defines as the
     * answer when quoting identifiers is not supported.
     */
    public String getIdentifierQuoteString()
	throws SQLException
    {
	String quoteChar = doGetString(SQL_IDENTIFIER_QUOTE_CHAR);
	return ((quoteChar==null || quoteChar.equals("")) ? " " : quoteChar);
    }

    /**
     * The reverse of getExportedKeys: the table goes on the foreign-key side and the primary-key
     * side is left empty.
     */
    public ResultSet getImportedKeys(String cat, String sch,
		     String tab)
	throws SQLException
    {
	return _getForeignKeys(null, null, null, cat, sch, tab);
    }

    /**
     * unique=true maps to 0 and approximate=true maps to 0, the ODBC SQL_INDEX_UNIQUE and
     * SQL_QUICK codes. false maps to 1 (SQL_INDEX_ALL, SQL_ENSURE). Null name parts become empty
     * strings.
     */
    public ResultSet getIndexInfo(String cat, String sch,
		  String tab, boolean unique,
		  boolean approximate)
	throws SQLException
    {
	DDStatistics stat = new DDStatistics();
	stat.tableQualifier = (cat!=null ? cat : "");
	stat.tableOwner = (sch!=null ? sch : "");
	stat.tableName = (tab!=null ? tab : "");
	stat.unique = (short) (unique?0:1);
	stat.accuracy = (short) (approximate?0:1);

	// Allocate a statement handle on the server
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_statistics(hStmt, stat);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    // Releases the statement handle before reporting the statistics failure.
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, hStmt, metaData, 0);
    }

    public int getMaxBinaryLiteralLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_BINARY_LITERAL_LEN);
    }

    /**
     * The JDBC catalog limit is read from the qualifier-length info type.
     */
    public int getMaxCatalogNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_QUALIFIER_NAME_LEN);
    }

    public int getMaxCharLiteralLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_CHAR_LITERAL_LEN);
    }

    public int getMaxColumnNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMN_NAME_LEN);
    }

    public int getMaxColumnsInGroupBy()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_GROUP_BY);
    }

    public int getMaxColumnsInIndex()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_INDEX);
    }

    public int getMaxColumnsInOrderBy()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_ORDER_BY);
    }

    public int getMaxColumnsInSelect()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_SELECT);
    }

    public int getMaxColumnsInTable()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_COLUMNS_IN_TABLE);
    }

    /**
     * Reports SQL_ACTIVE_CONNECTIONS as the server gives it. It is cached like the other limits.
     */
    public int getMaxConnections()
	throws SQLException
    {
	return doGetInteger(SQL_ACTIVE_CONNECTIONS);
    }

    public int getMaxCursorNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_CURSOR_NAME_LEN);
    }

    public int getMaxIndexLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_INDEX_SIZE);
    }

    public int getMaxProcedureNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_PROCEDURE_NAME_LEN);
    }

    public int getMaxRowSize()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_ROW_SIZE);
    }

    /**
     * The JDBC schema limit is read from the owner-length info type.
     */
    public int getMaxSchemaNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_OWNER_NAME_LEN);
    }

    public int getMaxStatementLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_STATEMENT_LEN);
    }

    /**
     * Reports SQL_ACTIVE_STATEMENTS, a per-connection limit the server reports.
     */
    public int getMaxStatements()
	throws SQLException
    {
	return doGetInteger(SQL_ACTIVE_STATEMENTS);
    }

    public int getMaxTableNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_TABLE_NAME_LEN);
    }

    public int getMaxTablesInSelect()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_TABLES_IN_SELECT);
    }

    public int getMaxUserNameLength()
	throws SQLException
    {
	return doGetInteger(SQL_MAX_USER_NAME_LEN);
    }

    /**
     * Names are appended in alphabetical order, not bit order, each followed by a comma that is
     * removed at the end. Example: a value of 0x101 (ABS and EXP) gives "ABS,EXP", and a value of
     * 0 gives the empty string.
     */
    public String getNumericFunctions()
	throws SQLException
    {
	StringBuffer ret = new StringBuffer();
	int capabilities = doGetInteger(SQL_NUMERIC_FUNCTIONS);
	if((SQL_FN_NUM_ABS        & capabilities) == SQL_FN_NUM_ABS)
	    ret.append("ABS,");
	if((SQL_FN_NUM_ACOS       & capabilities) == SQL_FN_NUM_ACOS)
	    ret.append("ACOS,");
	if((SQL_FN_NUM_ASIN       & capabilities) == SQL_FN_NUM_ASIN)
	    ret.append("ASIN,");
	if((SQL_FN_NUM_ATAN       & capabilities) == SQL_FN_NUM_ATAN)
	    ret.append("ATAN,");
	if((SQL_FN_NUM_ATAN2      & capabilities) == SQL_FN_NUM_ATAN2)
	    ret.append("ATAN2,");
	if((SQL_FN_NUM_CEILING    & capabilities) == SQL_FN_NUM_CEILING)
	    ret.append("CEILING,");
	if((SQL_FN_NUM_COS        & capabilities) == SQL_FN_NUM_COS)
	    ret.append("COS,");
	if((SQL_FN_NUM_COT        & capabilities) == SQL_FN_NUM_COT)
	    ret.append("COT,");
	if((SQL_FN_NUM_DEGREES        & capabilities) == SQL_FN_NUM_DEGREES)
	    ret.append("DEGREES,");
	if((SQL_FN_NUM_EXP        & capabilities) == SQL_FN_NUM_EXP)
	    ret.append("EXP,");
	if((SQL_FN_NUM_FLOOR      & capabilities) == SQL_FN_NUM_FLOOR)
	    ret.append("FLOOR,");
	if((SQL_FN_NUM_LOG        & capabilities) == SQL_FN_NUM_LOG)
	    ret.append("LOG,");
	if((SQL_FN_NUM_LOG10        & capabilities) == SQL_FN_NUM_LOG10)
	    ret.append("LOG10,");
	if((SQL_FN_NUM_MOD        & capabilities) == SQL_FN_NUM_MOD)
	    ret.append("MOD,");
	if((SQL_FN_NUM_PI        & capabilities) == SQL_FN_NUM_PI)
	    ret.append("PI,");
	if((SQL_FN_NUM_POWER        & capabilities) == SQL_FN_NUM_POWER)
	    ret.append("POWER,");
	if((SQL_FN_NUM_RADIANS        & capabilities) == SQL_FN_NUM_RADIANS)
	    ret.append("RADIANS,");
	if((SQL_FN_NUM_RAND        & capabilities) == SQL_FN_NUM_RAND)
	    ret.append("RAND,");
	if((SQL_FN_NUM_ROUND        & capabilities) == SQL_FN_NUM_ROUND)
	    ret.append("ROUND,");
	if((SQL_FN_NUM_SIGN       & capabilities) == SQL_FN_NUM_SIGN)
	    ret.append("SIGN,");
	if((SQL_FN_NUM_SIN        & capabilities) == SQL_FN_NUM_SIN)
	    ret.append("SIN,");
	if((SQL_FN_NUM_SQRT       & capabilities) == SQL_FN_NUM_SQRT)
	    ret.append("SQRT,");
	if((SQL_FN_NUM_TAN        & capabilities) == SQL_FN_NUM_TAN)
	    ret.append("TAN,");
	if((SQL_FN_NUM_TRUNCATE        & capabilities) == SQL_FN_NUM_TRUNCATE)
	    ret.append("TRUNCATE,");


	String string = ret.toString();

	// Removes the trailing comma. The length check skips this when nothing matched, so substring
	// is never asked for end -1.
	if (string.length() > 0)
	    string = string.substring(0, string.length()-1);

	return string;
    }

    /**
     * Null name parts become empty strings rather than wildcards before the server primary-keys
     * query runs.
     */
    public ResultSet getPrimaryKeys(String cat, String sch,
		    String tab)
	throws SQLException
    {
	DDPrimaryKeys pkParam = new DDPrimaryKeys();
	pkParam.tableQualifier = (cat!=null ? cat : "");
	pkParam.tableOwner = (sch!=null ? sch : "");
	pkParam.tableName = (tab!=null ? tab : "");
	// Allocate a statement handle on the server
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_primarykeys(hStmt, pkParam);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    // Ends the cursor so a failed primary-key lookup does not leak a server handle.
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, hStmt, metaData, 0);
    }

    /**
     * Null schema, procedure and column patterns become % and a null catalog becomes empty. The
     * result set is built with 6 as its final argument.
     */
    public ResultSet getProcedureColumns(String cat, String sch,
			 String procnamePat,
			 String colnamePat)
	throws SQLException
    {
	DDProcedureColumns procCol = new DDProcedureColumns();
	procCol.procQualifier = (cat!=null ? cat : "");
	procCol.procOwner = (sch!=null ? sch : "%");
	procCol.procName = (procnamePat!=null ? procnamePat : "%");
	procCol.columnName = (colnamePat!=null ? colnamePat : "%");
	// Allocate a statement handle on the server
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_procedurecolumns(hStmt, procCol);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, hStmt, metaData, 6);
    }

    public String getProcedureTerm()
	throws SQLException
    {
	return doGetString(SQL_PROCEDURE_TERM);
    }

    /**
     * Null schema and name patterns become % so that all procedures match, and a null catalog
     * stays empty.
     */
    public ResultSet getProcedures(String cat, String sch,
			   String procnamePat)
	throws SQLException
    {
	DDProcedures proc = new DDProcedures();
	proc.procQualifier = (cat!=null ? cat : "");
	proc.procOwner = (sch!=null ? sch : "%");
	proc.procName = (procnamePat!=null ? procnamePat : "%");
	// Allocate a statement handle on the server
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_procedures(hStmt, proc);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, hStmt, metaData, 0);
    }

    /**
     * Taken from the connection rather than from server info.
     */
    public int getResultSetHoldability()
	throws SQLException
    {
	return conn.getHoldability();
    }

    public String getSQLKeywords()
	throws SQLException
    {
	return doGetString(SQL_KEYWORDS);
    }

    public String getSchemaTerm()
	throws SQLException
    {
	return doGetString(SQL_OWNER_TERM);
    }

    /**
     * Schema % with empty catalog and table names lists schemas under the same SQLTables
     * convention. {2} is passed on as the final column list.
     */
    public ResultSet getSchemas()
	throws SQLException
    {
	int finalCols[] = new int[1];
	finalCols[0] = 2;
	return _getTables("", "%", "", null, finalCols, -1, null);
    }

    public String getSearchStringEscape()
	throws SQLException
    {
	return doGetString(SQL_SEARCH_PATTERN_ESCAPE);
    }

    /**
     * Built the same way as getNumericFunctions. The LOCATE_2 bit is reported as the literal name
     * LOCATE_2. Example: 0x21 (CONCAT and LOCATE) yields "CONCAT,LOCATE".
     */
    public String getStringFunctions()
	throws SQLException
    {
	StringBuffer ret = new StringBuffer();
	int capabilities = doGetInteger(SQL_STRING_FUNCTIONS);
	if((SQL_FN_STR_ASCII      & capabilities) == SQL_FN_STR_ASCII)
	    ret.append("ASCII,");
	if((SQL_FN_STR_CHAR      & capabilities) == SQL_FN_STR_CHAR)
	    ret.append("CHAR,");
	if((SQL_FN_STR_CONCAT     & capabilities) == SQL_FN_STR_CONCAT)
	    ret.append("CONCAT,");
	if((SQL_FN_STR_DIFFERENCE      & capabilities) == SQL_FN_STR_DIFFERENCE)
	    ret.append("DIFFERENCE,");
	if((SQL_FN_STR_INSERT      & capabilities) == SQL_FN_STR_INSERT)
	    ret.append("INSERT,");
	if((SQL_FN_STR_LCASE      & capabilities) == SQL_FN_STR_LCASE)
	    ret.append("LCASE,");
	if((SQL_FN_STR_LEFT       & capabilities) == SQL_FN_STR_LEFT)
	    ret.append("LEFT,");
	if((SQL_FN_STR_LENGTH     & capabilities) == SQL_FN_STR_LENGTH)
	    ret.append("LENGTH,");
	if((SQL_FN_STR_LOCATE     & capabilities) == SQL_FN_STR_LOCATE)
	    ret.append("LOCATE,");
	if((SQL_FN_STR_LOCATE_2   & capabilities) == SQL_FN_STR_LOCATE_2)
	    ret.append("LOCATE_2,");
	if((SQL_FN_STR_LTRIM      & capabilities) == SQL_FN_STR_LTRIM)
	    ret.append("LTRIM,");
	if((SQL_FN_STR_REPEAT      & capabilities) == SQL_FN_STR_REPEAT)
	    ret.append("REPEAT,");
	if((SQL_FN_STR_REPLACE      & capabilities) == SQL_FN_STR_REPLACE)
	    ret.append("REPLACE,");
	if((SQL_FN_STR_RIGHT      & capabilities) == SQL_FN_STR_RIGHT)
	    ret.append("RIGHT,");
	if((SQL_FN_STR_RTRIM      & capabilities) == SQL_FN_STR_RTRIM)
	    ret.append("RTRIM,");
	if((SQL_FN_STR_SOUNDEX      & capabilities) == SQL_FN_STR_SOUNDEX)
	    ret.append("SOUNDEX,");
	if((SQL_FN_STR_SPACE      & capabilities) == SQL_FN_STR_SPACE)
	    ret.append("SPACE,");
	if((SQL_FN_STR_SUBSTRING  & capabilities) == SQL_FN_STR_SUBSTRING)
	    ret.append("SUBSTRING,");
	if((SQL_FN_STR_UCASE      & capabilities) == SQL_FN_STR_UCASE)
	    ret.append("UCASE,");


	String string = ret.toString();

	if (string.length() > 0)
	    string = string.substring(0, string.length()-1);

	return string;
    }

    public String getSystemFunctions()
	throws SQLException
    {
	StringBuffer ret = new StringBuffer();
	int capabilities = doGetInteger(SQL_SYSTEM_FUNCTIONS);

	if((SQL_FN_SYS_DBNAME & capabilities) == SQL_FN_SYS_DBNAME)
	    ret.append("DBNAME,");
	if((SQL_FN_SYS_IFNULL  & capabilities) == SQL_FN_SYS_IFNULL)
	    ret.append("IFNULL,");
	// One bit yields two names, so a value of 0x1 gives "USER,USERNAME".
	if((SQL_FN_SYS_USERNAME  & capabilities) == SQL_FN_SYS_USERNAME)
	    ret.append("USER,USERNAME,");


	String string = ret.toString();

	if (string.length() > 0)
	    string = string.substring(0, string.length()-1);

	return string;
    }

    /**
     * Null schema and table patterns become %, and a null catalog stays empty.
     */
    public ResultSet getTablePrivileges(String cat, String sch,
			String tabPat)
	throws SQLException
    {
	DDTablePrivileges tablePriv = new DDTablePrivileges();
	tablePriv.tableQualifier = (cat!=null ? cat : "");
	tablePriv.tableOwner = (sch!=null ? sch : "%");
	tablePriv.tableName = (tabPat!=null ? tabPat : "%");
	// Allocate a statement handle on the server
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    server.dbsv_tableprivileges(hStmt, tablePriv);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, hStmt, metaData, 0);
    }

    /**
     * Table type % with empty catalog, schema and table names lists the table types. {4} is passed
     * on as the final column list.
     */
    public ResultSet getTableTypes()
	throws SQLException
    {
	int finalCols[] = new int[1];
	finalCols[0] = 4;
	return _getTables("", "", "", "%", finalCols, -1, null);
    }

    /**
     * Each requested type is wrapped in single quotes and joined with commas, so {"TABLE","VIEW"}
     * becomes 'TABLE','VIEW'. A null array sends no type filter, and an empty array sends the
     * empty string, which _getTables passes on the same way. padCt 6 asks for padding when the
     * server returns fewer than five columns.
     */
    public ResultSet getTables(String cat, String sch,
			String tabPat, String[] types)
	throws SQLException
    {
	StringBuffer tabtype = new StringBuffer();

	if (types != null)
	    for(int ii=0; ii<types.length; ii++) {
		if (ii > 0)
		    tabtype.append(',');
		tabtype.append('\'');
		tabtype.append(types[ii]);
		tabtype.append('\'');
	    }

	return _getTables(cat, sch, tabPat,
			 (types != null)
			 ? tabtype.toString() : null, null, 6, null);
    }

    /**
     * Alphabetical like the other function lists. Example: 0x201 (NOW and CURTIME) yields
     * "CURTIME,NOW".
     */
    public String getTimeDateFunctions()
	throws SQLException
    {
	StringBuffer ret = new StringBuffer();
	int capabilities = doGetInteger(SQL_TIMEDATE_FUNCTIONS);
	if((SQL_FN_TD_CURDATE     & capabilities) == SQL_FN_TD_CURDATE)
	    ret.append("CURDATE,");
	if((SQL_FN_TD_CURTIME     & capabilities) == SQL_FN_TD_CURTIME)
	    ret.append("CURTIME,");
	if((SQL_FN_TD_DAYNAME     & capabilities) == SQL_FN_TD_DAYNAME)
	    ret.append("DAYNAME,");
	if((SQL_FN_TD_DAYOFMONTH  & capabilities) == SQL_FN_TD_DAYOFMONTH)
	    ret.append("DAYOFMONTH,");
	if((SQL_FN_TD_DAYOFWEEK   & capabilities) == SQL_FN_TD_DAYOFWEEK)
	    ret.append("DAYOFWEEK,");
	if((SQL_FN_TD_DAYOFYEAR   & capabilities) == SQL_FN_TD_DAYOFYEAR)
	    ret.append("DAYOFYEAR,");
	if((SQL_FN_TD_HOUR        & capabilities) == SQL_FN_TD_HOUR)
	    ret.append("HOUR,");
	if((SQL_FN_TD_MINUTE      & capabilities) == SQL_FN_TD_MINUTE)
	    ret.append("MINUTE,");
	if((SQL_FN_TD_MONTH       & capabilities) == SQL_FN_TD_MONTH)
	    ret.append("MONTH,");
	if((SQL_FN_TD_MONTHNAME   & capabilities) == SQL_FN_TD_MONTHNAME)
	    ret.append("MONTHNAME,");
	if((SQL_FN_TD_NOW         & capabilities) == SQL_FN_TD_NOW)
	    ret.append("NOW,");
	if((SQL_FN_TD_QUARTER     & capabilities) == SQL_FN_TD_QUARTER)
	    ret.append("QUARTER,");
	if((SQL_FN_TD_SECOND      & capabilities) == SQL_FN_TD_SECOND)
	    ret.append("SECOND,");
	if((SQL_FN_TD_TIMESTAMPADD  & capabilities) == SQL_FN_TD_TIMESTAMPADD)
	    ret.append("TIMESTAMPADD,");
	if((SQL_FN_TD_TIMESTAMPDIFF  & capabilities) == SQL_FN_TD_TIMESTAMPDIFF)
	    ret.append("TIMESTAMPDIFF,");
	if((SQL_FN_TD_WEEK        & capabilities) == SQL_FN_TD_WEEK)
	    ret.append("WEEK,");
	if((SQL_FN_TD_YEAR        & capabilities) == SQL_FN_TD_YEAR)
	    ret.append("YEAR,");


	String string = ret.toString();

	if (string.length() > 0)
	    string = string.substring(0, string.length()-1);

	return string;
    }

    public ResultSet getTypeInfo()
	throws SQLException
    {
	// Allocate a statement handle on the server
	int hStmt = createHStmt();
	Coldesc []cols = null;
	try {
	    // 0 requests every type, the ODBC SQL_ALL_TYPES value. The result set is then built with 2
	    // as its final argument.
	    server.dbsv_typeinfo(hStmt, (short) 0);
	    cols = server.dbsv_describecolumns(hStmt);
	}
	catch(DRVException e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw OPLMessage.makeException(server, hConn, 0, e);
	}
	catch(Exception e) {
	    try { server.dbsv_endcursor(hStmt); } catch (Exception e1) {}
	    throw BaseMessage.makeException(e);
	}
	// Build a result set around the server out params
	OPLResultSetMetaData metaData =
	    new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, hStmt, metaData, 2);
    }

    /**
     * Answers from a fixed six-column description built here. No statement handle is allocated and
     * no server query runs, and the OPLResultSet constructor used takes no handle.
     */
    public ResultSet getUDTs(String catName, String schName,
			     String typeName,int[] types)
	throws SQLException
    {
	Coldesc []cols = new Coldesc[6];
	cols[0] = new Coldesc("TYPE_CAT", Types.VARCHAR, 128, ResultSetMetaData.columnNullable);
	cols[1] = new Coldesc("TYPE_SCHEM", Types.VARCHAR, 128, ResultSetMetaData.columnNullable);
	cols[2] = new Coldesc("TYPE_NAME", Types.VARCHAR, 128, ResultSetMetaData.columnNoNulls);
	cols[3] = new Coldesc("CLASS_NAME", Types.VARCHAR, 128, ResultSetMetaData.columnNoNulls);
	cols[4] = new Coldesc("DATA_TYPE", Types.VARCHAR, 128, ResultSetMetaData.columnNoNulls);
	cols[5] = new Coldesc("REMARKS", Types.VARCHAR, 255, ResultSetMetaData.columnNullable);

	OPLResultSetMetaData metaData = new OPLResultSetMetaData(cols);
	return new OPLResultSet(server, conn, metaData);
    }

    public String getURL()
	throws SQLException
    {
	return url;
    }

    public String getUserName()
	throws SQLException
    {
	// Read through the string cache, so the name fetched first is returned for the life of this
	// object.
	return doGetString(SQL_USER_NAME);
    }

    /**
     * Uses special-column type 2, with scope and nullable both 0.
     */
    public ResultSet getVersionColumns(String cat, String sch,
		       String tab)
	throws SQLException
    {
	return _getSpecialColumns(cat, sch, tab, (short) 2,
				 (short)0, (short)0);
    }

    /**
     * Same decision path as deletesAreDetected, but it tests the additions bits: 0x10 in
     * ATTRIBUTES2 and 0x01 in SQL_STATIC_SENSITIVITY.
     */
    public boolean insertsAreDetected(int type)
	throws SQLException
    {
	int options = 0;
	switch (type)
	{
	case ResultSet.TYPE_FORWARD_ONLY:
	    return false;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		options = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    }   catch(Exception e) {
		return false;
	    }
	    if ((options & SQL_CA2_SENSITIVITY_ADDITIONS) ==
		SQL_CA2_SENSITIVITY_ADDITIONS)
		return true;
	    else
		return false;
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    String cursorModel = (String) connOptions.get("CursorModel");

	    int updatesel = SQL_KEYSET_CURSOR_ATTRIBUTES2;

	    if (cursorModel != null && cursorModel.equalsIgnoreCase("Dynamic"))
		updatesel = SQL_DYNAMIC_CURSOR_ATTRIBUTES2;
	    try {
		options = doGetInteger(updatesel);
	    }   catch(Exception e) {
		if ((doGetInteger(SQL_STATIC_SENSITIVITY) &
		     SQL_SS_ADDITIONS) == SQL_SS_ADDITIONS)
		    return true;
		else
		    return false;
	    }
	    if ((options & SQL_CA2_SENSITIVITY_ADDITIONS) ==
		SQL_CA2_SENSITIVITY_ADDITIONS)
		return true;
	    else
		return false;
	default:
	    return false;
	}
    }

    /**
     * True only for SQL_QL_START (1). A reported 2 or 0 answers false.
     */
    public boolean isCatalogAtStart()
	throws SQLException
    {
	return (doGetInteger(SQL_QUALIFIER_LOCATION) == SQL_QL_START);
    }

    public boolean isReadOnly()
	throws SQLException
    {
	return doGetBoolean(SQL_DATA_SOURCE_READ_ONLY);
    }

    public boolean nullPlusNonNullIsNull()
	throws SQLException
    {
	// SQL_CB_NULL is 0, so a reported 0 means concatenating a NULL with a non-null value yields
	// NULL.
	return (doGetInteger(SQL_CONCAT_NULL_BEHAVIOR) == SQL_CB_NULL);
    }

    public boolean nullsAreSortedAtEnd()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_END)
	    return true;
	return false;
    }

    public boolean nullsAreSortedAtStart()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_START)
	    return true;
	return false;
    }

    /**
     * SQL_NC_HIGH is 0, so a server reporting 0 makes this true and the other three nullsAreSorted
     * methods false. For codes 0, 1, 2 and 4, exactly one of the four holds.
     */
    public boolean nullsAreSortedHigh()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_HIGH)
	    return true;
	return false;
    }

    public boolean nullsAreSortedLow()
	throws SQLException
    {
	if (doGetInteger(SQL_NULL_COLLATION) == SQL_NC_LOW)
	    return true;
	return false;
    }

    /**
     * All six visibility methods delegate to the matching detection method, so own and others'
     * changes get the same answer for each type.
     */
    public boolean othersDeletesAreVisible(int type)
	throws SQLException
    {
	return deletesAreDetected(type);
    }

    public boolean othersInsertsAreVisible(int type)
	throws SQLException
    {
	return insertsAreDetected(type);
    }

    public boolean othersUpdatesAreVisible(int type)
	throws SQLException
    {
	return updatesAreDetected(type);
    }

    public boolean ownDeletesAreVisible(int type)
	throws SQLException
    {
	return deletesAreDetected(type);
    }

    public boolean ownInsertsAreVisible(int type)
	throws SQLException
    {
	return insertsAreDetected(type);
    }

    public boolean ownUpdatesAreVisible(int type)
	throws SQLException
    {
	return updatesAreDetected(type);
    }

    public boolean storesLowerCaseIdentifiers()
	throws SQLException
    {
	// SQL_IDENTIFIER_CASE holds a single code, compared exactly: 1 upper, 2 lower, 4 mixed. Code 3
	// is answered by supportsMixedCaseIdentifiers instead.
	return (doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_LOWER);
    }

    public boolean storesLowerCaseQuotedIdentifiers()
	throws SQLException
    {
	// Uses the quoted-identifier info type with the same codes as the unquoted checks.
	return (doGetInteger(SQL_QUOTED_IDENTIFIER_CASE) == SQL_IC_LOWER);
    }

    public boolean storesMixedCaseIdentifiers()
	throws SQLException
    {
	return (doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_MIXED);
    }

    public boolean storesMixedCaseQuotedIdentifiers()
	throws SQLException
    {
	return (doGetInteger(SQL_QUOTED_IDENTIFIER_CASE)==SQL_IC_MIXED);
    }

    public boolean storesUpperCaseIdentifiers()
	throws SQLException
    {
	return (doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_UPPER);
    }

    public boolean storesUpperCaseQuotedIdentifiers()
	throws SQLException
    {
	return (doGetInteger(SQL_QUOTED_IDENTIFIER_CASE)==SQL_IC_UPPER);
    }

    /**
     * Conformance 1 or higher passes. If SQL_SQL_CONFORMANCE cannot be read at all,
     * supportsMinimumSQLGrammar decides from the ODBC grammar level, and that call may itself
     * throw.
     */
    public boolean supportsANSI92EntryLevelSQL()
	throws SQLException
    {
	try {
	    return (doGetInteger(SQL_SQL_CONFORMANCE) >= SQL_SC_SQL92_ENTRY);
	}
	catch(Exception e) {
	    return supportsMinimumSQLGrammar();
	}
    }

    /**
     * Needs 8. A failed read answers false instead of throwing.
     */
    public boolean supportsANSI92FullSQL()
	throws SQLException
    {
	try {
	    return (doGetInteger(SQL_SQL_CONFORMANCE) >= SQL_SC_SQL92_FULL);
	}
	catch(Exception e) {
	    return false;
	}
    }

    /**
     * Needs 4 or more, so a reported 8 also passes.
     */
    public boolean supportsANSI92IntermediateSQL()
	throws SQLException
    {
	try {
	    return (doGetInteger(SQL_SQL_CONFORMANCE)
		     >= SQL_SC_SQL92_INTERMEDIATE);
	}
	catch(Exception e) {
	    return false;
	}
    }

    /**
     * Any one of four add-column bits is enough: 0x1, 0x20, 0x40 or 0x80. Example: a value of 0x40
     * alone still answers true.
     */
    public boolean supportsAlterTableWithAddColumn()
	throws SQLException
    {
	int alterFlags = doGetInteger(SQL_ALTER_TABLE);
	if((alterFlags&SQL_AT_ADD_COLUMN) == SQL_AT_ADD_COLUMN
	   ||
	   (alterFlags&SQL_AT_ADD_COLUMN_SINGLE) == SQL_AT_ADD_COLUMN_SINGLE
	   ||
	   (alterFlags&SQL_AT_ADD_COLUMN_DEFAULT) == SQL_AT_ADD_COLUMN_DEFAULT
	   ||
	   (alterFlags&SQL_AT_ADD_COLUMN_COLLATION) == SQL_AT_ADD_COLUMN_COLLATION
	   )
	    return true;
	else
	    return false;
    }

    /**
     * Any one of 0x2, 0x200, 0x400 or 0x800 is enough.
     */
    public boolean supportsAlterTableWithDropColumn()
	throws SQLException
    {
	int alterFlags = doGetInteger(SQL_ALTER_TABLE);
	if((alterFlags&SQL_AT_DROP_COLUMN) == SQL_AT_DROP_COLUMN
	   ||
	   (alterFlags&SQL_AT_DROP_COLUMN_DEFAULT) == SQL_AT_DROP_COLUMN_DEFAULT
	   ||
	   (alterFlags&SQL_AT_DROP_COLUMN_CASCADE) == SQL_AT_DROP_COLUMN_CASCADE
	   ||
	   (alterFlags&SQL_AT_DROP_COLUMN_RESTRICT) == SQL_AT_DROP_COLUMN_RESTRICT
	   )
	    return true;
	else
	    return false;
    }

    /**
     * Fixed answer with no server call.
     */
    public boolean supportsBatchUpdates()
	throws SQLException
    {
	return true;
    }

    public boolean supportsCatalogsInDataManipulation()
	throws SQLException
    {
	// Each supportsCatalogsIn* method tests one bit of the SQL_QUALIFIER_USAGE mask. The value is
	// fetched once and then served from the cache.
	return ((doGetInteger(SQL_QUALIFIER_USAGE)
		 & SQL_QU_DML_STATEMENTS) == SQL_QU_DML_STATEMENTS);
    }

    public boolean supportsCatalogsInIndexDefinitions()
	throws SQLException
    {
	return ((doGetInteger(SQL_QUALIFIER_USAGE)
		 & SQL_QU_INDEX_DEFINITION) == SQL_QU_INDEX_DEFINITION);
    }

    public boolean supportsCatalogsInPrivilegeDefinitions()
	throws SQLException
    {
	return ((doGetInteger(SQL_QUALIFIER_USAGE)
		 & SQL_QU_PRIVILEGE_DEFINITION) ==
		SQL_QU_PRIVILEGE_DEFINITION);
    }

    public boolean supportsCatalogsInProcedureCalls()
	throws SQLException
    {
	return ((doGetInteger(SQL_QUALIFIER_USAGE)
		 & SQL_QU_PROCEDURE_INVOCATION) ==
		SQL_QU_PROCEDURE_INVOCATION);
    }

    public boolean supportsCatalogsInTableDefinitions()
	throws SQLException
    {
	return ((doGetInteger(SQL_QUALIFIER_USAGE)
		 & SQL_QU_TABLE_DEFINITION) == SQL_QU_TABLE_DEFINITION);
    }

    public boolean supportsColumnAliasing()
	throws SQLException
    {
	return doGetBoolean(SQL_COLUMN_ALIAS);
    }

    public boolean supportsConvert()
	throws SQLException
    {
	// Only the 0x1 bit of SQL_CONVERT_FUNCTIONS is tested.
	return ((doGetInteger(SQL_CONVERT_FUNCTIONS)
		 & SQL_FN_CVT_CONVERT) == SQL_FN_CVT_CONVERT);
    }

    /**
     * Uses two lookups. The JDBC source type picks one of info types 53 to 71, whose value is a
     * bitmask of allowed targets, and the JDBC target type picks the bit to test. Example: CHAR to
     * INTEGER reads info type 56 and tests 0x8. A source type outside the list returns false
     * without a server call, and an unlisted target returns false after it.
     */
    public boolean supportsConvert(int fromSQLType, int toSQLType)
	throws SQLException
    {
	int conversions = 0;
	int fromType = 0;
	int mask = 0;
	switch(fromSQLType) {
        case Types.BIGINT:   fromType = SQL_CONVERT_BIGINT; break;
        case Types.BINARY:   fromType = SQL_CONVERT_BINARY; break;
        case Types.BIT:      fromType = SQL_CONVERT_BIT; break;
        case Types.CHAR:     fromType = SQL_CONVERT_CHAR; break;
        case Types.DATE:     fromType = SQL_CONVERT_DATE; break;
        case Types.DECIMAL:  fromType = SQL_CONVERT_DECIMAL; break;
        case Types.DOUBLE:   fromType = SQL_CONVERT_DOUBLE; break;
        case Types.FLOAT:    fromType = SQL_CONVERT_FLOAT; break;
        case Types.INTEGER:  fromType = SQL_CONVERT_INTEGER; break;
        case Types.LONGVARBINARY: fromType = SQL_CONVERT_LONGVARBINARY; break;
        case Types.LONGVARCHAR: fromType = SQL_CONVERT_LONGVARCHAR; break;
        case Types.NUMERIC:  fromType = SQL_CONVERT_NUMERIC; break;
        case Types.REAL:     fromType = SQL_CONVERT_REAL; break;
        case Types.SMALLINT: fromType = SQL_CONVERT_SMALLINT; break;
        case Types.TIME:     fromType = SQL_CONVERT_TIME; break;
        case Types.TIMESTAMP: fromType = SQL_CONVERT_TIMESTAMP; break;
        case Types.TINYINT:   fromType = SQL_CONVERT_TINYINT; break;
        case Types.VARBINARY: fromType = SQL_CONVERT_VARBINARY; break;
        case Types.VARCHAR:   fromType = SQL_CONVERT_VARCHAR; break;
        default:
	    return false;
	}
	conversions = doGetInteger(fromType);
	switch (toSQLType) {
        case Types.BIGINT: mask = SQL_CVT_BIGINT; break;
        case Types.BINARY: mask = SQL_CVT_BINARY; break;
        case Types.BIT: mask = SQL_CVT_BIT; break;
        case Types.CHAR: mask = SQL_CVT_CHAR; break;
        case Types.DATE: mask = SQL_CVT_DATE; break;
        case Types.DECIMAL: mask = SQL_CVT_DECIMAL; break;
        case Types.DOUBLE: mask = SQL_CVT_DOUBLE; break;
        case Types.FLOAT: mask = SQL_CVT_FLOAT; break;
        case Types.INTEGER: mask = SQL_CVT_INTEGER; break;
        case Types.LONGVARBINARY: mask = SQL_CVT_LONGVARBINARY; break;
        case Types.LONGVARCHAR: mask = SQL_CVT_LONGVARCHAR; break;
        case Types.NUMERIC: mask = SQL_CVT_NUMERIC; break;
        case Types.REAL: mask = SQL_CVT_REAL; break;
        case Types.SMALLINT: mask = SQL_CVT_SMALLINT; break;
        case Types.TIME: mask = SQL_CVT_TIME; break;
        case Types.TIMESTAMP: mask = SQL_CVT_TIMESTAMP; break;
        case Types.TINYINT: mask = SQL_CVT_TINYINT; break;
        case Types.VARBINARY: mask = SQL_CVT_VARBINARY; break;
        case Types.VARCHAR: mask = SQL_CVT_VARCHAR; break;
        default:
	    return false;
	}
	return ((conversions & mask) == mask);
    }

    public boolean supportsCoreSQLGrammar()
	throws SQLException
    {
	// Core grammar holds for ODBC levels 1 and 2.
	int conformance = doGetInteger(SQL_ODBC_SQL_CONFORMANCE);
	if (conformance == SQL_OSC_CORE || conformance == SQL_OSC_EXTENDED)
	    return true;
	else
	    return false;
    }

    public boolean supportsCorrelatedSubqueries()
	throws SQLException
    {
	return ((doGetInteger(SQL_SUBQUERIES)
		 & SQL_SQ_CORRELATED_SUBQUERIES) ==
		SQL_SQ_CORRELATED_SUBQUERIES);
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions()
	throws SQLException
    {
	// Exact match on 2 (SQL_TC_ALL).
	return (doGetInteger(SQL_TXN_CAPABLE) == SQL_TC_ALL);
    }

    public boolean supportsDataManipulationTransactionsOnly()
	throws SQLException
    {
	// A 0x1 bit test on an enumerated value: among codes 0 to 4, both 1 and 3 pass.
	return ((doGetInteger(SQL_TXN_CAPABLE)
		 & SQL_TC_DML) == SQL_TC_DML);
    }

    public boolean supportsDifferentTableCorrelationNames()
	throws SQLException
    {
	// Tests the 0x1 bit. Of the codes 0, 1 and 2, only 1 (SQL_CN_DIFFERENT) passes.
	return ((doGetInteger(SQL_CORRELATION_NAME)
		 & SQL_CN_DIFFERENT) == SQL_CN_DIFFERENT);
    }

    public boolean supportsExpressionsInOrderBy()
	throws SQLException
    {
	return doGetBoolean(SQL_EXPRESSIONS_IN_ORDERBY);
    }

    public boolean supportsExtendedSQLGrammar()
	throws SQLException
    {
	return (doGetInteger(SQL_ODBC_SQL_CONFORMANCE)
		 == SQL_OSC_EXTENDED);
    }

    public boolean supportsFullOuterJoins()
	throws SQLException
    {
	// Full joins need bit 0x4 of SQL_OJ_CAPABILITIES. Because this info type is above the cache
	// limit, each call makes a server round trip.
	return ((doGetInteger(SQL_OJ_CAPABILITIES)
		 & SQL_OJ_FULL) == SQL_OJ_FULL);
    }

    public boolean supportsGroupBy()
	throws SQLException
    {
	// Any code other than 0 counts as GROUP BY support.
	return (doGetInteger(SQL_GROUP_BY) != SQL_GB_NOT_SUPPORTED);
    }

    public boolean supportsGroupByBeyondSelect()
	throws SQLException
    {
	// True for 3 (no relation) or 2 (GROUP BY contains the select list). Code 1 means GROUP BY
	// must equal the select list, so it answers false.
	int groupFlags = doGetInteger(SQL_GROUP_BY);
	if (groupFlags == SQL_GB_NO_RELATION ||
	    groupFlags == SQL_GB_GROUP_BY_CONTAINS_SELECT)
	    return true;
	else
	    return false;
    }

    public boolean supportsGroupByUnrelated()
	throws SQLException
    {
	return (doGetInteger(SQL_GROUP_BY) == SQL_GB_NO_RELATION);
    }

    public boolean supportsIntegrityEnhancementFacility()
	throws SQLException
    {
	return doGetBoolean(SQL_ODBC_SQL_OPT_IEF);
    }

    public boolean supportsLikeEscapeClause()
	throws SQLException
    {
	return doGetBoolean(SQL_LIKE_ESCAPE_CLAUSE);
    }

    public boolean supportsLimitedOuterJoins()
	throws SQLException
    {
	// Any nonzero capability value counts as limited outer-join support.
	return (doGetInteger(SQL_OJ_CAPABILITIES) != 0);
    }

    public boolean supportsMinimumSQLGrammar()
	throws SQLException
    {
	// Levels 0, 1 and 2 pass, and any other code answers false.
	int conformance = doGetInteger(SQL_ODBC_SQL_CONFORMANCE);
	if (conformance == SQL_OSC_MINIMUM || conformance == SQL_OSC_CORE ||
	    conformance == SQL_OSC_EXTENDED)
	    return true;
	else
	    return false;
    }

    public boolean supportsMixedCaseIdentifiers()
	throws SQLException
    {
	// Code 3 means identifiers are case-sensitive and stored in mixed case.
	if (doGetInteger(SQL_IDENTIFIER_CASE) == SQL_IC_SENSITIVE)
	    return true;
	return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers()
	throws SQLException
    {
	return (doGetInteger(SQL_QUOTED_IDENTIFIER_CASE)==SQL_IC_SENSITIVE);
    }

    public boolean supportsMultipleResultSets()
	throws SQLException
    {
	return doGetBoolean(SQL_MULT_RESULT_SETS);
    }

    public boolean supportsMultipleTransactions()
	throws SQLException
    {
	return doGetBoolean(SQL_MULTIPLE_ACTIVE_TXN);
    }

    public boolean supportsNonNullableColumns()
	throws SQLException
    {
	// Exact match on 1 (SQL_NCC_NON_NULL).
	return (doGetInteger(SQL_NON_NULLABLE_COLUMNS) == SQL_NCC_NON_NULL);
    }

    public boolean supportsOpenCursorsAcrossCommit()
	throws SQLException
    {
	// Cursors survive a commit only with SQL_CB_PRESERVE (2).
	return (doGetInteger(SQL_CURSOR_COMMIT_BEHAVIOR) ==
		SQL_CB_PRESERVE);
    }

    public boolean supportsOpenCursorsAcrossRollback()
	throws SQLException
    {
	return (doGetInteger(SQL_CURSOR_ROLLBACK_BEHAVIOR) ==
		SQL_CB_PRESERVE);
    }

    public boolean supportsOpenStatementsAcrossCommit()
	throws SQLException
    {
	// Statements survive with 1 (close) or 2 (preserve). 0 means they are deleted.
	int flags = doGetInteger(SQL_CURSOR_COMMIT_BEHAVIOR);
	if (flags == SQL_CB_PRESERVE || flags == SQL_CB_CLOSE)
	    return true;
	else
	    return false;
    }

    public boolean supportsOpenStatementsAcrossRollback()
	throws SQLException
    {
	int flags = doGetInteger(SQL_CURSOR_ROLLBACK_BEHAVIOR);
	if (flags == SQL_CB_PRESERVE || flags == SQL_CB_CLOSE)
	    return true;
	else
	    return false;
    }

    public boolean supportsOrderByUnrelated()
	throws SQLException
    {
	// Inverted: if ORDER BY columns must appear in the select list, unrelated ordering is not
	// supported.
	return !doGetBoolean(SQL_ORDER_BY_COLUMNS_IN_SELECT);
    }

    public boolean supportsOuterJoins()
	throws SQLException
    {
	return doGetBoolean(SQL_OUTER_JOINS);
    }

    public boolean supportsPositionedDelete()
	throws SQLException
    {
	// Positioned delete and update each test their own bit of SQL_POSITIONED_STATEMENTS.
	return ((doGetInteger(SQL_POSITIONED_STATEMENTS)
		& SQL_PS_POSITIONED_DELETE) == SQL_PS_POSITIONED_DELETE);
    }

    public boolean supportsPositionedUpdate()
	throws SQLException
    {
	return ((doGetInteger(SQL_POSITIONED_STATEMENTS)
		& SQL_PS_POSITIONED_UPDATE) == SQL_PS_POSITIONED_UPDATE);
    }

    /**
     * Forward-only accepts only read-only, without asking the server. For scrollable types the
     * ATTRIBUTES2 mask decides: read-only needs 0x1 and updatable needs 0x8, optimistic by values,
     * while the lock and row-version bits are not consulted. If the attribute read fails,
     * _checkRsConcurrency answers from SQL_SCROLL_CONCURRENCY.
     */
    public boolean supportsResultSetConcurrency(int type,
						int concurrency)
	throws SQLException
    {
	int options = 0;
	switch (type)
	{
	case ResultSet.TYPE_FORWARD_ONLY:
	    return concurrency == ResultSet.CONCUR_READ_ONLY;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		options = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    }   catch(Exception e) {
		return _checkRsConcurrency(concurrency);
	    }
	    if (concurrency == ResultSet.CONCUR_READ_ONLY &&
		(options & SQL_CA2_READ_ONLY_CONCURRENCY) ==
		SQL_CA2_READ_ONLY_CONCURRENCY)
		return true;
	    if (concurrency == ResultSet.CONCUR_UPDATABLE &&
		(options & SQL_CA2_OPT_VALUES_CONCURRENCY) ==
		SQL_CA2_OPT_VALUES_CONCURRENCY)
		return true;
	    else
		return false;
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    // Same CursorModel choice as the detection methods, so the answer matches the cursor kind
	    // the connection is set to use.
	    String cursorModel = (String) connOptions.get("CursorModel");

	    int updatesel = SQL_KEYSET_CURSOR_ATTRIBUTES2;

	    if (cursorModel != null && cursorModel.equalsIgnoreCase("Dynamic"))
		updatesel = SQL_DYNAMIC_CURSOR_ATTRIBUTES2;
	    try {
		options = doGetInteger(updatesel);
	    }   catch(Exception e) {
		return _checkRsConcurrency(concurrency);
	    }
	    if (concurrency == ResultSet.CONCUR_READ_ONLY &&
		(options & SQL_CA2_READ_ONLY_CONCURRENCY) ==
		SQL_CA2_READ_ONLY_CONCURRENCY)
		return true;
	    if (concurrency == ResultSet.CONCUR_UPDATABLE &&
		(options & SQL_CA2_OPT_VALUES_CONCURRENCY) ==
		SQL_CA2_OPT_VALUES_CONCURRENCY)
		return true;
	    return false;
	default:
	    return false;
	}
    }

    /**
     * Forward-only needs 0x1 and scroll-insensitive needs 0x10 (static). Scroll-sensitive accepts
     * any of dynamic 0x4, mixed 0x8 or keyset 0x2. The scroll options are fetched before the
     * switch, so even an unknown type costs a lookup.
     */
    public boolean supportsResultSetType(int type)
	throws SQLException
    {
	int options = doGetInteger(SQL_SCROLL_OPTIONS);

	switch (type)
	{
	case ResultSet.TYPE_FORWARD_ONLY:
	    if ((options & SQL_SO_FORWARD_ONLY) == SQL_SO_FORWARD_ONLY)
		return true;
	    else
		return false;

	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    if ((options & SQL_SO_STATIC) == SQL_SO_STATIC)
		return true;
	    else
		return false;
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    if (
		(options & SQL_SO_DYNAMIC) == SQL_SO_DYNAMIC ||
		(options & SQL_SO_MIXED) == SQL_SO_MIXED ||
		(options & SQL_SO_KEYSET_DRIVEN) == SQL_SO_KEYSET_DRIVEN
		)
		return true;
	    else
		return false;
	default:
	    return false;
	}
    }

    public boolean supportsSavepoints()
	throws SQLException
    {
	// Read from a flag on the connection rather than from server info.
	return conn.cn_hasSavepoints;
    }

    public boolean supportsSchemasInDataManipulation()
	throws SQLException
    {
	// Each supportsSchemasIn* method tests one bit of the SQL_OWNER_USAGE mask.
	return ((doGetInteger(SQL_OWNER_USAGE)
		 & SQL_OU_DML_STATEMENTS) == SQL_OU_DML_STATEMENTS);
    }

    public boolean supportsSchemasInIndexDefinitions()
	throws SQLException
    {
	return ((doGetInteger(SQL_OWNER_USAGE)
		 & SQL_OU_INDEX_DEFINITION) == SQL_OU_INDEX_DEFINITION);
    }

    public boolean supportsSchemasInPrivilegeDefinitions()
	throws SQLException
    {
	return ((doGetInteger(SQL_OWNER_USAGE)
		 & SQL_OU_PRIVILEGE_DEFINITION) ==
		SQL_OU_PRIVILEGE_DEFINITION);
    }

    public boolean supportsSchemasInProcedureCalls()
	throws SQLException
    {
	return ((doGetInteger(SQL_OWNER_USAGE)
		 & SQL_OU_PROCEDURE_INVOCATION) ==
		SQL_OU_PROCEDURE_INVOCATION);
    }

    public boolean supportsSchemasInTableDefinitions()
	throws SQLException
    {
	return ((doGetInteger(SQL_OWNER_USAGE)
		 & SQL_OU_TABLE_DEFINITION) == SQL_OU_TABLE_DEFINITION);
    }

    public boolean supportsSelectForUpdate()
	throws SQLException
    {
	// Uses the 0x4 bit of the same mask as the positioned update and delete checks.
	return ((doGetInteger(SQL_POSITIONED_STATEMENTS)
		 & SQL_PS_SELECT_FOR_UPDATE) == SQL_PS_SELECT_FOR_UPDATE);
    }

    public boolean supportsStoredProcedures()
	throws SQLException
    {
	return doGetBoolean(SQL_PROCEDURES);
    }


    public boolean supportsSubqueriesInComparisons()
	throws SQLException
    {
	// Each subquery method tests one bit of SQL_SUBQUERIES, for example 0x4 for IN.
	return ((doGetInteger(SQL_SUBQUERIES)
		 & SQL_SQ_COMPARISON) == SQL_SQ_COMPARISON);
    }

    public boolean supportsSubqueriesInExists()
	throws SQLException
    {
	return ((doGetInteger(SQL_SUBQUERIES)
		 & SQL_SQ_EXISTS) == SQL_SQ_EXISTS);
    }

    public boolean supportsSubqueriesInIns()
	throws SQLException
    {
	return ((doGetInteger(SQL_SUBQUERIES)
		 & SQL_SQ_IN) == SQL_SQ_IN);
    }

    public boolean supportsSubqueriesInQuantifieds()
	throws SQLException
    {
	return ((doGetInteger(SQL_SUBQUERIES)
		 & SQL_SQ_QUANTIFIED) == SQL_SQ_QUANTIFIED);
    }

    public boolean supportsTableCorrelationNames()
	throws SQLException
    {
	// Any nonzero code, 1 or 2, counts.
	return (doGetInteger(SQL_CORRELATION_NAME) > 0);
    }

    /**
     * TRANSACTION_NONE is supported exactly when transactions are not. The other JDBC levels test
     * the SQL_TXN bit with the same numeric value (1, 2, 4 or 8). Any other level answers false
     * after the isolation options are fetched.
     */
    public boolean supportsTransactionIsolationLevel(int level)
	throws SQLException
    {
	if (level == Connection.TRANSACTION_NONE)
	    return !supportsTransactions();

	int options = doGetInteger(SQL_TXN_ISOLATION_OPTION);

	switch (level) {
	case Connection.TRANSACTION_READ_UNCOMMITTED:
	    return (options & SQL_TXN_READ_UNCOMMITTED) ==
		SQL_TXN_READ_UNCOMMITTED;

	case Connection.TRANSACTION_READ_COMMITTED:
	    return (options & SQL_TXN_READ_COMMITTED) ==
		SQL_TXN_READ_COMMITTED;

	case Connection.TRANSACTION_REPEATABLE_READ:
	    return (options & SQL_TXN_REPEATABLE_READ)==SQL_TXN_REPEATABLE_READ;

	case Connection.TRANSACTION_SERIALIZABLE:
	    return (options & SQL_TXN_SERIALIZABLE) == SQL_TXN_SERIALIZABLE;

	default:
	    return false;
	}
    }

    public boolean supportsTransactions()
	throws SQLException
    {
	// False only for code 0 (SQL_TC_NONE).
	return !(doGetInteger(SQL_TXN_CAPABLE) == SQL_TC_NONE);
    }

    public boolean supportsUnion()
	throws SQLException
    {
	// UNION and UNION ALL are separate bits, 0x1 and 0x2, of the same cached value.
	return ((doGetInteger(SQL_UNION) & SQL_U_UNION) == SQL_U_UNION);
    }

    public boolean supportsUnionAll()
	throws SQLException
    {
	return ((doGetInteger(SQL_UNION) &
		 SQL_U_UNION_ALL) == SQL_U_UNION_ALL);
    }

    /**
     * Same decision path as deletesAreDetected, but it tests the updates bits: 0x40 in ATTRIBUTES2
     * and 0x04 in SQL_STATIC_SENSITIVITY.
     */
    public boolean updatesAreDetected(int type)
	throws SQLException
    {
	int options = 0;
	switch(type)
	{
	case ResultSet.TYPE_FORWARD_ONLY:
	    return false;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	    try {
		options = doGetInteger(SQL_STATIC_CURSOR_ATTRIBUTES2);
	    }   catch(Exception e) {
		return false;
	    }
	    if ((options & SQL_CA2_SENSITIVITY_UPDATES) ==
		SQL_CA2_SENSITIVITY_UPDATES)
		return true;
	    else
		return false;
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    String cursorModel = (String) connOptions.get("CursorModel");

	    int updatesel = SQL_KEYSET_CURSOR_ATTRIBUTES2;

	    if (cursorModel != null && cursorModel.equalsIgnoreCase("Dynamic"))
		updatesel = SQL_DYNAMIC_CURSOR_ATTRIBUTES2;
	    try {
		options = doGetInteger(updatesel);
	    }   catch(Exception e) {
		if ((doGetInteger(SQL_STATIC_SENSITIVITY) &
		     SQL_SS_UPDATES) == SQL_SS_UPDATES)
		    return true;
		else
		    return false;
	    }
	    if ((options & SQL_CA2_SENSITIVITY_UPDATES) ==
		SQL_CA2_SENSITIVITY_UPDATES)
		return true;
	    else
		return false;
	default:
	    return false;
	}
    }

    public boolean usesLocalFilePerTable()
	throws SQLException
    {
	// Exact match on 1 (one file per table).
	return (doGetInteger(SQL_FILE_USAGE) == SQL_FILE_TABLE);
    }

    public boolean usesLocalFiles()
	throws SQLException
    {
	// Exact match on 2, so a server reporting one file per table answers false here.
	return (doGetInteger(SQL_FILE_USAGE) == SQL_FILE_CATALOG);
    }

    // JDBC 3/4 methods this driver has no logic for
    public boolean supportsNamedParameters() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'supportsNamedParameters()'"); }
    /**
     * Each of these throws through OPLMessage with its own method name in the message and never
     * contacts the server.
     */
    public boolean supportsMultipleOpenResults() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'supportsMultipleOpenResults()'"); }
    public boolean supportsGetGeneratedKeys() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'supportsGetGeneratedKeys()'"); }
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSuperTypes()'"); }
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSuperTables()'"); }
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getAttributes()'"); }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'supportsResultSetHoldability()'"); }
    public int getDatabaseMajorVersion() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getDatabaseMajorVersion()'"); }
    public int getDatabaseMinorVersion() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getDatabaseMinorVersion()'"); }
    public int getJDBCMajorVersion() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getJDBCMajorVersion()'"); }
    public int getJDBCMinorVersion() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getJDBCMinorVersion()'"); }
    public int getSQLStateType() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSQLStateType()'"); }
    public boolean locatorsUpdateCopy() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'locatorsUpdateCopy()'"); }
    public boolean supportsStatementPooling() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'supportsStatementPooling()'"); }
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRowIdLifetime()'"); }
    /**
     * This two-argument form throws, while the no-argument getSchemas above lists schemas through
     * _getTables.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSchemas()'"); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'supportsStoredFunctionsUsingCallSyntax()'"); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'autoCommitFailureClosesAllResultSets()'"); }
    public ResultSet getClientInfoProperties() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getClientInfoProperties()'"); }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getFunctions()'"); }
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getFunctionColumns()'"); }
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getPseudoColumns()'"); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'generatedKeyAlwaysReturned()'"); }
    /**
     * unwrap and isWrapperFor also throw rather than returning a value.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'unwrap()'"); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isWrapperFor()'"); }
}
