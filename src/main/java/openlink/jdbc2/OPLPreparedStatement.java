/*
 * Prepares one SQL text on the server when constructed, then gathers bound values in the Vector
 * parameters, one Parameter per 1-based index, and runs them through execute_qry inherited from
 * OPLStatement. Each setter fills a Parameter's sqlType, value, length, jType and sometimes
 * typeStream or scale; character setters pick the wide type code when the connection reports
 * cn_hasUnicode. addBatch moves the current list into a BatchCmd and starts an empty one, so each
 * batched row must be bound in full. Variants that take a SQL string are rejected because the text
 * is fixed at prepare time.
 */
package openlink.jdbc2;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;

import openlink.util.BaseMessage;

public class OPLPreparedStatement extends OPLStatement implements PreparedStatement
{
  protected OPLPreparedStatement (
                                  Api server, OPLConnection conn,
                                  String sql, Properties prop,
                                  int resSetType, int resSetConcurrency, int resSetHoldability)
    throws SQLException
  {
    super (server, conn, prop, resSetType, resSetConcurrency, resSetHoldability, false);
    
    // isSelect is computed only for non-null text and is what later makes executeBatch refuse this
    // statement.
    if (sql != null) isSelect = checkSelect (sql);
    parameters = new Vector ();
    try
      {
        // Both prepare paths get the same connection handle, concurrency and cursor model;
        // cn_hasJCalls only decides whether the server object or the OPLUtility helper issues the
        // call.
        if (conn.cn_hasJCalls)
          hStmt = server.dbsv_preparej (hConn, sql, concurrencyType, cursorModel);
        else
          hStmt = OPLUtility.dbsv_preparej (server, hConn, sql, concurrencyType, cursorModel);
        // Only procedure calls have their parameters described; the statement is flagged
        // isClntClassify as soon as one parameter label starts with the two characters '*' and
        // 'U'.
        isCallProc = checkCallProc (sql);
        if (isCallProc)
          {
            parDesc = server.dbsv_describeparams (hStmt);
            if (parDesc != null)
              {
                for (int i = 0; i < parDesc.length; i++)
                  if (parDesc[i].label.charAt (0) == '*' &&
                      parDesc[i].label.charAt (1) == 'U')
                    {
                      isClntClassify = true;
                      break;
                    }
              }
          }
      }
    catch (DRVException e)
      {
        // Driver errors are turned into SQLExceptions with the connection handle so the server
        // message can be attached; any other failure is wrapped generically.
        throw OPLMessage.makeException (server, hConn, 0, e);
      }
    catch (Exception e)
      {
        throw BaseMessage.makeException (e);
      }

    // A zero handle means the prepare produced no statement even though nothing was thrown, so
    // construction fails with message 52.
    if (hStmt == 0)
      throw OPLMessage.makeException (server, hConn, OPLMessage.err_Could_not_obtain_statement_handle);
    // The handle is counted and registered with the connection only after a successful prepare.
    BufferCache.incStatement ();
    conn.addHStmtToClose (hStmt);
  }

  /**
   * The current list object itself goes into the BatchCmd with a null SQL text, and a new Vector
   * replaces it, so later setters cannot change the queued row.
   */
  public synchronized void addBatch () throws SQLException
  {
    if (stmtBatch == null)
      stmtBatch = new Vector ();

    stmtBatch.add (new BatchCmd (null, parameters));
    parameters = new Vector ();
  }

  public void addBatch (String sql) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'addBatch(String sql)'");
  }

  /**
   * Each value is nulled before the list is cleared; lists already handed to addBatch are separate
   * Vectors and are not touched.
   */
  public synchronized void clearParameters () throws SQLException
  {
    for (int i = 0; i < parameters.size(); i++)
      ((Parameter)parameters.get(i)).value = null;
    parameters.clear ();
    hasOutputParameters = false;
  }

  public synchronized void close () throws SQLException
  {
    // The parent close runs first; the parameter list is then dropped, so setters called
    // afterwards have no list to work on.
    super.close ();
    if (parameters != null)
      parameters.clear ();
    parameters = null;
  }

  public synchronized boolean execute () throws SQLException
  {
    if (isClosed)
      throw OPLMessage.makeException (OPLMessage.err_noStmt);

    // Bound parameters stay in place after execution, so calling execute again reuses the same
    // values.
    return execute_qry (null, parameters);
  }

  public boolean execute (String sql) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'execute(String sql)'");
  }

  public synchronized int[] executeBatch () throws SQLException
  {
    // A statement seen as a select cannot be batched; the exception carries an empty update-count
    // array.
    if (isSelect)
      throw OPLMessage.makeBatchException (OPLMessage.err_Only_DDL_and_DML_command_can_be_executed, new int[0]);

    return super.executeBatch ();
  }

  public ResultSet executeQuery () throws SQLException
  {
    // The statement has already run by the time a missing result set raises message 31.
    execute ();
    if (rsSet == null)
      throw OPLMessage.makeException (OPLMessage.err_No_results_returned);
    return (rsSet);
  }

  public ResultSet executeQuery (String sql) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'executeQuery(String sql)'");
  }

  public int executeUpdate () throws SQLException
  {
    execute ();
    // Here the statement has also already run; getting a result set makes executeUpdate fail with
    // message 32 rather than return a count.
    if (rsSet != null)
      throw OPLMessage.makeException (OPLMessage.err_Results_returned);
    return getUpdateCount ();
  }

  public int executeUpdate (String sql) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_PreparedStatement_doesnt_support_the_function_XX, "'executeUpdate(String sql)'");
  }

  public ResultSetMetaData getMetaData () throws SQLException
  {
    // A cached rsMetaData is returned if present; otherwise the server describes the prepared
    // columns, and the new object is not stored, so every such call asks the server again.
    if (rsMetaData != null)
      return (rsMetaData);
    Coldesc[] colDesc;
    try
      {
        colDesc =  server.dbsv_describecolumns (hStmt);
      }
    catch (DRVException e)
      {
        throw OPLMessage.makeException (server, hStmt, hConn, e);
      }
    catch (Exception e)
      {
        throw BaseMessage.makeException (e);
      }
    
    return (new OPLResultSetMetaData (colDesc));
  }

  /**
   * Converts the 1-based JDBC index to a list position and grows the list on demand. Example: with
   * 1 parameter bound, index 4 with create becomes position 3, empty Parameters are added at
   * positions 1 and 2, and a new one at 3 is returned. Without create, any position beyond the
   * list fails with 36; indexes below 1 fail with 35.
   */
  protected Parameter getParam (int parameterIndex, boolean create) throws SQLException
  {
    if (parameterIndex < 1)
      throw OPLMessage.makeExceptionV (OPLMessage.err_Invalid_parameter_index_XX, String.valueOf (parameterIndex));
    parameterIndex--;
    int c = parameters.size ();
    if (parameterIndex < c)
      return ((Parameter)parameters.get (parameterIndex));
    if (!create)
      throw OPLMessage.makeException (OPLMessage.err_paramIndex_is_out_of_bounds);

    /* Fill the gap up to the requested index with empty parameters */
    for (; c < parameterIndex; c++)
      parameters.add (new Parameter());
    Parameter par = new Parameter ();
    parameters.add (par);
    return (par);
  }

  public void setArray (int parameterIndex, Array x) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setArray()'");
  }

  public synchronized void setAsciiStream (int parameterIndex, InputStream x, int length) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    // A null stream is bound as a plain character type, 12 or its wide code -9, with a null value.
    if (x == null)
      {
        par.sqlType = conn.cn_hasUnicode ? -9 : 12;
        par.value = null;
      }
    else
      {
        // A stream is bound as the long character type, -1 or its wide code -10. typeStream 1
        // marks ASCII input, unlike 2 for binary, 3 for Unicode and 4 for character streams, and
        // the caller's length is stored as given.
        par.sqlType = conn.cn_hasUnicode ? -10 : -1;
        par.value = x;
        par.length = length;
        par.typeStream = 1;
        par.jType = 12;	/* stream value */
      }
  }

  public synchronized void setBigDecimal (int parameterIndex, BigDecimal x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    par.sqlType = 3;
    if (x == null)
      par.value = null;
    else
      {
        // The decimal travels as its text form with its scale kept. Example: 12.340 becomes
        // "12.340", length 6, scale 3, jType 1.
        String s = x.toString ();
        par.value = s;
        par.length = s.length ();
        par.jType = 1;
        par.scale = x.scale ();
      }
  }

  public synchronized void setBinaryStream (int parameterIndex, InputStream x, int length) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    if (x == null)
      {
        par.sqlType = -3;
        par.value = null;
      }
    else
      {
        par.sqlType = -4;
        par.value = x;
        par.length = length;
        par.typeStream = 2;
        par.jType = 12;	/* stream value */
      }
  }

  public synchronized void setBlob (int parameterIndex, Blob x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    if (x == null)
      {
        par.sqlType = -3;
        par.value = null;
      }
    else
      {
        par.sqlType = -4;
        par.value = x;
        // The Blob's long length is cast to int for the length field.
        par.length = (int)x.length ();
        par.jType = 15;
      }
  }

  public synchronized void setBoolean (int parameterIndex, boolean x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = -7;
    // Booleans are sent as Integer 1 or 0 with the same jType 3 that the integer setters use,
    // while sqlType -7 keeps them distinct.
    par.value = new Integer (x ? 1 : 0);
    par.jType = 3;
    par.setParamUsage (1);
  }

  public synchronized void setByte (int parameterIndex, byte x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = -6;
    par.value = new Integer (x);
    par.jType = 3;
    par.setParamUsage (1);
  }

  public synchronized void setBytes (int parameterIndex, byte[] x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    par.sqlType = -3;
    // A null array is stored as the value and the method returns before length and jType are set.
    par.value = x;
    if (x == null)
      return;
    par.length = x.length;
    par.jType = 8;
  }

  public synchronized void setCharacterStream (int parameterIndex, Reader x, int length) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    if (x == null)
      {
        par.sqlType = conn.cn_hasUnicode ? -9 : 12;
        par.value = null;
      }
    else
      {
        // Same type choice as setAsciiStream, but typeStream 4 marks a Reader rather than an
        // InputStream.
        par.sqlType = conn.cn_hasUnicode ? -10 : -1;
        par.value = x;
        par.length = length;
        par.typeStream = 4;
        par.jType = 12;	/* stream value */
      }
  }

  public synchronized void setClob (int parameterIndex, Clob x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    if (x == null)
      {
        par.sqlType = conn.cn_hasUnicode ? -9 : 12;
        par.value = null;
      }
    else
      {
        par.sqlType = conn.cn_hasUnicode ? -10 : -1;
        par.value = x;
        par.length = (int)x.length ();
        par.jType = 16;
      }
  }
 
  public synchronized void setDate (int parameterIndex, Date x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = 9;
    par.value = x;
    par.jType = 9;
    par.setParamUsage (1);
  }

  public synchronized void setDate (int parameterIndex, Date x, Calendar cal) throws SQLException
  {	    
    Parameter par = getParam(parameterIndex, true);
    par.setParamUsage (1);
    par.sqlType = 9;
    if (x == null)
      par.value = null;
    else
      {
        // The caller's Calendar is left set to x; the bound value is a new java.sql.Date built
        // from the calendar's resulting time in milliseconds.
        cal.setTime (x);
        par.value = new java.sql.Date (cal.getTime().getTime());
        par.jType = 9;
      }
  }

  public synchronized void setDouble (int parameterIndex, double x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = 8;
    par.value = new Double (x);
    par.jType = 7;	
    par.setParamUsage (1);
  }

  public synchronized void setFloat (int parameterIndex, float x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = 6;
    par.value = new Float (x);
    par.jType = 6;	
    par.setParamUsage (1);
  }

  public synchronized void setInt (int parameterIndex, int x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = 4;
    par.value = new Integer (x);
    par.jType = 3;
    par.setParamUsage (1);
  }

  public synchronized void setLong (int parameterIndex, long x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = -5;
    // Longs are sent as decimal text. Example: 1234567890123 gives "1234567890123", length 13,
    // jType 1.
    String s = Long.toString (x); 
    par.value = s;
    par.length = s.length ();
    par.jType = 1;
    par.setParamUsage (1);
  }

  public synchronized void setNull (int parameterIndex, int sqlType) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    // The JDBC type is translated through jdbcTypeToOdbc using the connection, so the code stored
    // here can differ from the one passed in.
    par.sqlType = OPLUtility.jdbcTypeToOdbc (conn, sqlType);
    par.value = null;
    par.setParamUsage (1);
  }

  /**
   * typeName is ignored; only the type code is used.
   */
  public void setNull (int parameterIndex, int sqlType, String typeName) throws SQLException
  {
    setNull (parameterIndex, sqlType);
  }

  public void setObject (int parameterIndex, Object x) throws SQLException
  {
    // Dispatches on the runtime class to the typed setters. Byte and Short go through setInt and
    // are bound with sqlType 4, not the codes that setByte and setShort use. A null is bound
    // through setNull with JDBC type 1, and an unsupported class fails with message 38.
    if (x == null)
      setNull (parameterIndex, java.sql.Types.CHAR);
    else if (x instanceof String) 
      setString (parameterIndex, (String)x);
    else if (x instanceof BigDecimal)
      setBigDecimal (parameterIndex, (BigDecimal)x);
    else if (x instanceof Byte)
      setInt (parameterIndex, (((Byte)x).intValue ()));
    else if (x instanceof Short)
      setInt (parameterIndex, (((Short)x).intValue ()));
    else if (x instanceof Integer)
      setInt (parameterIndex, ((Integer)x).intValue ());
    else if (x instanceof Long)
      setLong (parameterIndex, ((Long)x).longValue ());
    else if (x instanceof Float)
      setFloat (parameterIndex, ((Float)x).floatValue ());
    else if (x instanceof Double)
      setDouble (parameterIndex, ((Double)x).doubleValue ()); 
    else if (x instanceof byte[])
      setBytes (parameterIndex, (byte[])x);
    else if (x instanceof java.sql.Date)
      setDate (parameterIndex, (java.sql.Date)x);
    else if (x instanceof Time)
      setTime (parameterIndex, (Time)x);
    else if (x instanceof Timestamp)
      setTimestamp (parameterIndex, (Timestamp)x);
    else if (x instanceof Boolean)
      setBoolean (parameterIndex, ((Boolean)x).booleanValue());
    else if (x instanceof Blob)
      setBlob (parameterIndex, (Blob)x);
    else if (x instanceof Clob)
      setClob (parameterIndex, (Clob)x);
    else
      throw OPLMessage.makeException (OPLMessage.err_Unsupported_type_of_object);
  }

  public void setObject (int parameterIndex, Object x, int targetSqlType) throws SQLException
  {
    // A target type without a scale is bound with scale 0.
    setObject (parameterIndex, x, targetSqlType, 0);
  }

  public synchronized void setObject (int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
  {
    // The value is cleared before any checks, so a null x or a rejected conversion leaves no stale
    // value. A null x returns right after type and scale are set, skipping the wide mapping and
    // setParamUsage.
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = OPLUtility.jdbcTypeToOdbc (conn, targetSqlType);
    par.scale = scale;
    par.value = null;

    boolean valid = true;
    if (x == null)
      return;

    /* Map character types to their wide variants */
    if (conn.cn_hasUnicode)
      {
        // The wide mapping runs before validation, which is why the character branch below also
        // lists the codes -10, -8 and -9.
        switch (par.sqlType)
          {
          case -1:		par.sqlType = -10; break;
          case 1:		par.sqlType = -8; break;
          case 12:		par.sqlType = -9; break;
          default:		break;
          }
      }

    // jType records the Java class of x. The Date test uses the imported java.sql.Date, so a plain
    // java.util.Date fails with message 34. BigDecimal, Boolean and Long get their own codes 5, 2
    // and 4 here, unlike the simple setters, which send them as text or Integer.
    if (x instanceof String)
      {
        par.jType = 1;
      }
    else if (x instanceof BigDecimal)
      {
        par.jType = 5;
      }
    else if (x instanceof Boolean)
      {
        par.jType = 2;
      }
    else if (x instanceof Byte)
      {
        par.jType = 3;
      }
    else if (x instanceof Short)
      {
        par.jType = 3;
      }
    else if (x instanceof Integer)
      {
        par.jType = 3;
      }
    else if (x instanceof Long)
      {
        par.jType = 4;
      }
    else if (x instanceof Float)
      {
        par.jType = 6;
      }
    else if (x instanceof Double)
      {
        par.jType = 7;
      }
    else if (x instanceof byte[])
      {
        par.jType = 8;
      }
    else if (x instanceof Date)
      {
        par.jType = 9;
      }
    else if (x instanceof Time)
      {
        par.jType = 10;
      }
    else if (x instanceof Timestamp)
      {
        par.jType = 11;
      }
    else if (x instanceof Blob)
      {
        par.jType = 15;
      }
    else if (x instanceof Clob)
      {
        par.jType = 16;
      }
    else
      {
        throw OPLMessage.makeException (OPLMessage.err_Unknown_type_of_object);
      }

    par.value = x;
    // Checks that the Java value can go to the target type and sets the length; any combination
    // not accepted sets valid to false.
    switch (par.sqlType) 
      {
      case -10:
      case -9:
      case -8:
      case -1:
      case 1:
      case 12:
        // As a converter
        switch (par.jType)
          {
          // Strings, byte arrays, Blobs and Clobs are kept as they are; a byte array's length is
          // doubled, so 3 bytes report 6.
          case 1:
            par.value = x;
            par.length = charLength (par.sqlType, (String)x);
            break;
          case 8:
            par.value = x;
            par.length = ((byte[])x).length * 2;
            break;
          case 15:
            par.value = x;
            par.length = (int)((Blob)x).length ();
            break;
          case 16:
            par.value = x;
            par.length = (int)((Clob)x).length ();
            break;
          // Any other object is turned into text and sent as a String. Example: Integer 42 with a
          // character target becomes "42", length 2, jType 1.
          default:
            par.value = x.toString ();
            par.length = charLength (par.sqlType, (String)par.value);
            par.jType = 1;
            break;
          }
        break;
      case -7:
        // The target code -7, which setBoolean uses, refuses date, time and timestamp values.
        switch (par.jType)
          {
          case 9:
          case 10:
          case 11:
            valid = false;
            break;
          }
        break;
      case -6:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        // Numeric targets refuse byte arrays and date or time values; other classes keep their
        // jType and value.
        switch (par.jType)
          {
          case 8:
          case 9:
          case 10:
          case 11:
            valid = false;
            break;
          }
        break;
      case -5:
      case 2:
      case 3:
        // The targets -5, 3 and 2 take text: strings pass unchanged and any Number is converted.
        // Example: Double 1.5 becomes "1.5", length 3, jType 1. A Boolean or a date fails.
        if (x instanceof String)
          {
            par.value = x;
            par.length = ((String)x).length ();
          }
        else if (x instanceof Number)
          {
            par.value = x.toString ();
            par.length = ((String)par.value).length ();
            par.jType = 1;
          }
        else
          valid = false;
        break;
      case -4:
      case -3:
      case -2:
        // Binary targets halve the length of String and Clob values, so "0A1B" reports 2, while
        // byte arrays and Blobs keep their own lengths.
        switch (par.jType)
          {
          case 1:
            par.value = x;
            par.length = ((String)x).length () / 2;
            break;
          case 8:
            par.value = x;
            par.length = ((byte[])x).length;
            break;
          case 15:
            par.value = x;
            par.length = (int)((Blob)x).length ();
            break;
          case 16:
            par.value = x;
            par.length = (int)((Clob)x).length () / 2;
            break;
          default:
            valid = false;
            break;
          }
        break;
      case 9:
        // A date target accepts String, Date or Timestamp; the time target below accepts String,
        // Time or Timestamp; the timestamp target accepts all four.
        switch (par.jType)
          {
          case 1:
          case 9:
          case 11:
            break;
          default:
            valid = false;
          }
        break;
      case 10:
        switch (par.jType)
          {
          case 1:
          case 10:
          case 11:
            break;
          default:
            valid = false;
          }
        break;
      case 11:
        switch (par.jType)
          {
          case 1:
          case 9:
          case 10:
          case 11:
            break;
          default:
            valid = false;
          }
        break;
      // Any target code not listed above is refused.
      default:
        valid = false;
        break;
      }

    // On refusal only the value is cleared; sqlType, scale and jType keep what was set above.
    // setParamUsage is reached only on success.
    if (!valid)
      {
        par.value = null;
        throw OPLMessage.makeException (OPLMessage.err_Could_not_convert_parameter_to_targetSqlType);
      }
    par.setParamUsage (1);
  }

  public void setRef (int parameterIndex, Ref x) throws SQLException
  {
    throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setRef()'");
  }

  public synchronized void setShort (int parameterIndex, short x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = 5;
    par.value = new Integer (x);
    par.jType = 3;
    par.setParamUsage (1);
  }

  public synchronized void setString (int parameterIndex, String x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    // The type is set before the null check, so a null string is still bound as a character type
    // with a null value.
    par.sqlType = conn.cn_hasUnicode ? -9 : 12;
    par.value = x;
    if (x == null)
      return;
    par.length = charLength (par.sqlType, x);
    par.jType = 1;
  }

  // A character parameter that travels as bytes is as long as the bytes OPLVar writes for it in
  // the connection's charset; the wide types count characters.
  private int charLength (int sqlType, String x) throws SQLException
  {
    if (sqlType == -10 || sqlType == -9 || sqlType == -8)
      return x.length ();
    try
      {
        return (conn.charSet != null ? x.getBytes (conn.charSet) : x.getBytes ()).length;
      }
    catch (UnsupportedEncodingException e)
      {
        throw BaseMessage.makeException (e);
      }
  }

  public synchronized void setTime (int parameterIndex, Time x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = 10;
    par.value = x;
    par.jType = 10;
    par.setParamUsage (1);
  }

  public synchronized void setTime (int parameterIndex, Time x, Calendar cal) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    par.sqlType = 10;
    if (x == null)
      par.value = null;
    else
      {
        cal.setTime (x);
        // As in the Calendar form of setDate, the Calendar is left set to x and a new Time is
        // built from its milliseconds.
        par.value = new Time(cal.getTime().getTime());
        par.jType = 10;
      }
  }

  public synchronized void setTimestamp (int parameterIndex, Timestamp x) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.sqlType = 11;
    par.value = x;
    par.jType = 11;
    par.setParamUsage (1);
  }

  public synchronized void setTimestamp (int parameterIndex, Timestamp x, Calendar cal) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    par.sqlType = 11;
    if (x == null)
      par.value = null;
    else
      {
        cal.setTime (x);
        // The new Timestamp is built from millisecond time only.
        par.value = new Timestamp(cal.getTime().getTime());
        par.jType = 11;
      }
  }

  public synchronized void setUnicodeStream (int parameterIndex, InputStream x, int length) throws SQLException
  {
    Parameter par = getParam (parameterIndex, true);
    par.setParamUsage (1);
    if (x == null)
      {
        par.sqlType = conn.cn_hasUnicode ? -9 : 12;
        par.value = null;
      }
    else
      {
        // Same type choice as setAsciiStream; typeStream 3 marks Unicode stream input.
        par.sqlType = conn.cn_hasUnicode ? -10 : -1;
        par.value = x;
        par.length = length;
        par.typeStream = 3;
        par.jType = 12;	/* stream value */
      }
  }

  // JDBC 3/4 methods this driver has no logic for
  public void setURL (int parameterIndex, URL x) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setURL()'"); }
  public ParameterMetaData getParameterMetaData () throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'getParameterMetaData()'"); }
  public void setRowId (int parameterIndex, RowId x) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setRowId()'"); }
  public void setNString (int parameterIndex, String x) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setNString()'"); }
  public void setNCharacterStream (int parameterIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setNCharacterStream()'"); }
  public void setNClob (int parameterIndex, NClob x) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setNClob()'"); }
  public void setClob (int parameterIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setClob()'"); }
  public void setBlob (int parameterIndex, InputStream inputStream, long length) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setBlob()'"); }
  public void setNClob (int parameterIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setNClob()'"); }
  public void setSQLXML (int parameterIndex, SQLXML x) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setSQLXML()'"); }
  public void setAsciiStream (int parameterIndex, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setAsciiStream()'"); }
  public void setBinaryStream (int parameterIndex, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setBinaryStream()'"); }
  public void setCharacterStream (int parameterIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setCharacterStream()'"); }
  public void setAsciiStream (int parameterIndex, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setAsciiStream()'"); }
  public void setBinaryStream (int parameterIndex, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setBinaryStream()'"); }
  public void setCharacterStream (int parameterIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setCharacterStream()'"); }
  public void setNCharacterStream (int parameterIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setNCharacterStream()'"); }
  public void setClob (int parameterIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setClob()'"); }
  public void setBlob (int parameterIndex, InputStream inputStream) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setBlob()'"); }
  public void setNClob (int parameterIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV (OPLMessage.err_Method_XX_not_yet_implemented, "'setNClob()'"); }
}
