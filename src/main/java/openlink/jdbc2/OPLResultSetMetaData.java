package openlink.jdbc2;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An object that can be used to get information about the types
 * and properties of the columns in a <code>ResultSet</code> object.
 * The following code fragment creates the <code>ResultSet</code>
 * object rs, creates the <code>ResultSetMetaData</code> object for OPLResultSetMetaData,
 * and uses <code>rsmd</code> to find out how many columns <code>rs</code> has.
 * <pre>
 *
 *      ResultSet rs = stmt.executeQuery("SELECT a, b, c FROM TABLE2");
 *      ResultSetMetaData rsmd = rs.getMetaData();
 *      int numberOfColumns = rsmd.getColumnCount();
 * </pre>
 *
 * @see            java.sql.ResultSetMetaData
 * @see            java.sql.ResultSet
 */
public class OPLResultSetMetaData implements ResultSetMetaData {

    protected Coldesc[] desc;
    private 		int[]	 redirectCols;
    private		int	 firstPseudoCol = -1;
    private		Coldesc[] pseudoDesc;
    private		int 	add_cols;

    /**
     *  This constructs a OPLResultSetMetaData from an array of column descriptions.
     */
    protected OPLResultSetMetaData(Coldesc[] descArray) {
        desc = descArray;
        redirectCols = null;
        this.firstPseudoCol = -1;
    }
    
    /**
     *  This constructs a OPLResultSetMetaData for OPLRSN from an array of
     *  column descriptions and a redirection column.
     */
    protected OPLResultSetMetaData(Coldesc[] descArray, int[] redirectedCols, int firstPseudoCol, Coldesc[] pseudoDescs) {
        this.desc = descArray;
        this.redirectCols = redirectedCols;
        this.firstPseudoCol = firstPseudoCol;
        this.pseudoDesc = pseudoDescs;
        add_cols = pseudoDesc != null ? pseudoDesc.length : 0;
    }

    /**
     *  Used to check the index validity.
     */
    protected int check_index(int index) throws SQLException
    {
	if ((desc == null) || (index < 1) || (index > desc.length + add_cols)
	    || ((redirectCols != null) && (index > redirectCols.length)))
	{
	    throw OPLMessage.makeException(OPLMessage.err_Column_Index_out_of_range); // Column number out of range
	}
	if (redirectCols != null)
	    return redirectCols[index - 1];	// column numbering starts from one
	else
	{
		if (firstPseudoCol==-1)
			return index; 
		else if (index<firstPseudoCol)
			return index;
		else return -1;
	}
	}
        
    /**
     *  Used to check the index validity and give back the
     *  column description.
     */
    private Coldesc check_index_meta(int index) throws SQLException
    {
	if ((desc == null) || (index < 1) || (index > desc.length + add_cols)
	    || ((redirectCols != null) && (index > redirectCols.length)))
	{
	    throw OPLMessage.makeException(OPLMessage.err_Column_Index_out_of_range); // Column number out of range 
	}
	if (redirectCols != null)
	    		return desc[redirectCols[index - 1] - 1];
	else
	{
	if (firstPseudoCol == -1)
	    return desc[index - 1];
	else if (index < firstPseudoCol)
	    return desc[index - 1];
	else
	    return pseudoDesc[index - firstPseudoCol];
	}
    }
    /**
     * Get the designated column's table's catalog name, or "" if not applicable
     *
     * @param column            the first column is 1, the second is 2, ...
     *
     * @return                  the catalog name or "" if not applicable
     * @exception               SQLException If any SQL error occurs.
     */
    public String getCatalogName(int column) throws SQLException {
	String lq = check_index_meta(column).qualifierName;
	return (lq != null) ? lq : "";
    }

    /**
     * Get the name of the Java class for the designated column's SQL type.
     */
    public String getColumnClassName(int column) throws SQLException
    {
	String s;
	switch (getColumnType(column))
	{
	    // numeric
	    case Types.TINYINT:
	    case Types.INTEGER:
	    case Types.SMALLINT:
		s = "java.lang.Integer";
		break;
	    case Types.NUMERIC:
	    case Types.DECIMAL:
		s = "java.math.BigDecimal";
		break;
	    case Types.REAL:
		s = "java.lang.Float";
		break;
	    case Types.BIGINT:
		s = "java.lang.Long";
		break;
	    case Types.FLOAT:
	    case Types.DOUBLE:
		s = "java.lang.Double";
		break;
	    case Types.BIT:
		s = "java.lang.Boolean";
		break;

	    // strings
	    case Types.CHAR:
	    case Types.VARCHAR:
	    case Types.LONGVARCHAR:
		s = "java.lang.String";
		break;

	    // time
	    case Types.DATE:
		s = "java.sql.Date";
		break;
	    case Types.TIME:
		s = "java.sql.Time";
		break;
	    case Types.TIMESTAMP:
		s = "java.sql.Timestamp";
		break;

	    // bytes
	    case Types.BINARY:
	    case Types.VARBINARY:
	    case Types.LONGVARBINARY:
		s = "byte[]";
		break;

	    // complex
	    case Types.CLOB:
	    case Types.BLOB:
	    case Types.ARRAY:
	    case Types.STRUCT:
	    case Types.REF:
	    case Types.DATALINK:
	    case Types.JAVA_OBJECT:
	    case Types.DISTINCT:
	    case Types.NULL:
	    case Types.NCLOB:
	    default:
		s = "java.lang.String";
		break;
	}
	return s;
    }

    /**
     * What is the number of columns in the table?
     *
     * @return the number of columns
     * @exception SQLException If any SQL error occurs.
     */
    public int getColumnCount() throws SQLException
    {
	if (desc == null)
	    return 0;
	else
	{
	if (redirectCols!=null)
		return redirectCols.length;
	else
	{
	if (pseudoDesc != null)
	{
	    return firstPseudoCol + pseudoDesc.length - 1;
	}
	else
	{
	    return desc.length;
	}
	}
	}
    }

    public int getColumnDisplaySize(int column) throws SQLException {
	return check_index_meta(column).display;
    }

    /**
     * What is column's suggested title for use in printouts and
     * displays?
     *
     * @param column  the first column is 1, the second is 2, ...
     *
     * @return the column label
     * @exception SQLException If any SQL error occurs.
     */
    public String getColumnLabel(int column) throws SQLException {
	return check_index_meta(column).label;
    }

    /**
     * What is a column's name?
     *
     * @param column  the first column is 1, the second is 2, ...
     *
     * @return the column label
     * @exception SQLException If any SQL error occurs.
     */
    public String getColumnName(int column) throws SQLException {
	return check_index_meta(column).label;
    }

    /**
     * What is a column's SQL type?
     *
     * @param column       the first column is 1, the second is 2, ...
     * @see java.sql.Types
     *
     * @return             the SQL type
     * @exception          SQLException If any SQL error occurs.
     */
    public	int	getColumnType(int column) throws SQLException {
	int res = check_index_meta(column).sqlType;
	// map ODBC wide character and date/time codes to JDBC types
	switch (res) {
	    case -10:
		res = Types.LONGVARCHAR;
		break;
	    case -9:
		res = Types.VARCHAR;
		break;
	    case -8:
		res = Types.CHAR;
		break;
	    case 9:
		res = Types.DATE;
		break;
	    case 10:
		res = Types.TIME;
		break;
	    case 11:
		res = Types.TIMESTAMP;
		break;
	}
	return res;
    }

    /**
     * Is the column a cash value?
     *
     * @param column             the first column is 1, the second is 2, ...
     * @return                   true if so
     * @exception                SQLException If any SQL error occurs.
     */
    public boolean isCurrency(int column) throws SQLException { return false; }

    /**
     * What's the designated column's table's schema name, or "" if not applicable?
     *
     * @param column                  the first column is 1, the second is 2, ...
     * @return                        schema name or "" if not applicable
     * @exception                     SQLException If any SQL error occurs.
     */
    public String getSchemaName(int column) throws SQLException {
	String ls = check_index_meta(column).ownerName;
	return (ls != null) ? ls : "";
    }

    /**
     * What's a column's table name?
     *
     * @param column         the first column is 1, the second is 2, ...
     *
     * @return               table name or "" if not applicable
     * @exception            SQLException If any SQL error occurs.
     */
    public String getTableName(int column) throws SQLException {
	String lt = check_index_meta(column).tableName;
	return (lt != null) ? lt : "";
    }

    /**
     * What is a column's number of decimal digits?
     *
     * @param column  the first column is 1, the second is 2, ...
     *
     * @return precision
     * @exception SQLException If any SQL error occurs.
     */
    public int getPrecision(int column) throws SQLException {
	return check_index_meta(column).precision;
    }

    /**
     *
     * @param column  the first column is 1, the second is 2, ...
     *
     * @return scale
     * @exception SQLException If any SQL error occurs.
     */
    public int getScale(int column) throws SQLException {
	return check_index_meta(column).scale;
    }

    /**
     * What's a column's data source specific type name?
     *
     * @param column  the first column is 1, the second is 2, ...
     *
     * @return column type name
     * @exception SQLException If any SQL error occurs.
     */
    public	String	getColumnTypeName(int column) throws SQLException { return ""; }

    /**
     * Will a write on the column definitely succeed?
     *
     * @param column  the first column is 1, the second is 2, ...
     *
     * @return true if so
     * @exception SQLException If any SQL error occurs.
     */
    public boolean isDefinitelyWritable(int column) throws SQLException {
	boolean ret = false;
	if (((check_index_meta(column).nullable >> 4) - 1) == 1)
		ret = true;
	return ret;
    }

    /**
     * Can the column be used in a WHERE clause?
     *
     * @param columnIndex  the first column is 1, the second is 2, ...
     *
     * @return true if so
     * @exception SQLException If any SQL error occurs.
     */
    public boolean isSearchable(int columnIndex) throws SQLException {
	switch (check_index_meta(columnIndex).sqlType) {
	  case -10:
	  case -9:
	  case -8:
	  case Types.BIT:
	  case Types.TINYINT:
	  case Types.BIGINT:
	  case Types.LONGVARCHAR:
	  case Types.CHAR:
	  case Types.NUMERIC:
	  case Types.DECIMAL:
	  case Types.INTEGER:
	  case Types.SMALLINT:
	  case Types.FLOAT:
	  case Types.REAL:
	  case Types.DOUBLE:
	  case 9:
	  case 10:
	  case 11:
	  case Types.VARCHAR:
	  case Types.DATE:
	  case Types.TIME:
	  case Types.TIMESTAMP:
              return true;
	  default:
              return false;
	}
    }

    /**
     * Is the column automatically numbered?
     *
     * @param column     the first column is 1, the second is 2, ...
     *
     * @return           true if so
     * @exception        SQLException If any SQL error occurs.
     */
    public	boolean	isAutoIncrement(int column) throws SQLException { return false; }

    /**
     * Does a column's case matter?
     *
     * @param column   the first column is 1, the second is 2...
     *
     * @return is case sensitive
     * @exception SQLException If any SQL error occurs.
     */
    public	boolean	isCaseSensitive(int column) throws SQLException { return false; }

    /**
     * Is a column possibly nullable
     *
     * @param column   the first column is 1, the second is 2, ...
     *
     * @return true if so
     * @exception SQLException If any SQL error occurs.
     */
    public   int isNullable(int column) throws SQLException {
	return check_index_meta(column).nullable & 0xF;
    }

    /**
     * Is the column a signed number?
     *
     * @param columnIndex     the first column is 1, the second is 2, ...
     *
     * @return true if so
     * @exception SQLException If any SQL error occurs.
     */
    public boolean isSigned(int columnIndex) throws SQLException {
	switch (check_index_meta(columnIndex).sqlType) {
	  case Types.BIT:
	  case Types.TINYINT:
	  case Types.BIGINT:
	  case Types.NUMERIC:
	  case Types.DECIMAL:
	  case Types.INTEGER:
	  case Types.SMALLINT:
	  case Types.FLOAT:
	  case Types.REAL:
	  case Types.DOUBLE:
              return true;
	  default:
              return false;
        }
    }

    /**
     * Is a column definitely not writable?
     *
     * @param column                 the first column is 1, the second is 2, ...
     *
     * @return                       true if so
     * @exception                    SQLException If any SQL error occurs.
     */
    public    boolean    isReadOnly(int column) throws SQLException {

	boolean ret = false;
	if (((check_index_meta(column).nullable >> 4) - 1) == 0)
		ret = true;
	return ret;
    }

    /**
     * Is it possible for a write on the column to succeed?
     *
     * @param column         the first column is 1, the second is 2, ...
     *
     * @return               true if so
     * @exception            SQLException If any SQL error occurs.
     */
    public    boolean    isWritable(int column) throws SQLException {

	boolean ret = false;
	if (((check_index_meta(column).nullable >> 4) - 1) != 0)
		ret = true;
	return ret;
    }

    // JDBC 4 methods this driver has no logic for
    public <T> T unwrap(Class<T> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'unwrap()'"); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isWrapperFor()'"); }
}
