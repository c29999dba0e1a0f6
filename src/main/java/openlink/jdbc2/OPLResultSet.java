/*
 * Presents a server statement's rows as a JDBC result set, either by plain forward fetches into a
 * buffer or by extended fetches that return a rowset with a status for each row. Each scroll call
 * checks the cursor state and passes the move to _sqlExtendedFetch. That method moves inside the
 * buffered rowset when sliding fetch allows it, and otherwise has _rowSetGet work out the new
 * rowset start and call the server; it then sets currentState from where the cursor landed.
 * Getters read the current row of ds through getColValue, or the pending values in dsu while the
 * cursor is on the insert row. The updateXxx calls write into dsu and flag columns in colUpds;
 * updateRow, insertRow, add and update send those values with dbsv_setpos and then drop dsu, while
 * arrays given to bindColumn are refilled from ds after each successful move.
 */
package openlink.jdbc2;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import openlink.sql.RowSet;
import openlink.util.BaseMessage;

/**
 * Besides the standard result set calls, the class offers rowset calls such as add, update,
 * delete, lock, unlock, setRow, bindColumn and setBookmark, which take a row number inside the
 * current rowset.
 */
public class OPLResultSet implements RowSet
{
  /* Class Name: OPLResultSet
   * Description of the Class:
   * Result set over a server statement handle. It contains the data and
   * control methods to scroll through, read and update the rows of an
   * executed SQL query.
   */
   
  protected static final int HOLD_CURSORS_OVER_COMMIT     = 1;
  protected static final int CLOSE_CURSORS_AT_COMMIT      = 2;



  /**
   * Driver entry point for every fetch, setpos, close and info call; close clears it together with
   * the handles.
   */
  private Api server;
  /**
   * Server statement handle; 0 means closed, which isClosed and every check_ helper test before
   * going to the server. The empty-set constructor stores 1 so that set reads as open.
   */
  private int hStmt;
  /**
   * Connection handle, passed only to OPLMessage.makeException so server errors can be turned into
   * SQLExceptions with connection context.
   */
  private int hConn;
  /**
   * Source of the capability flags and hConn at construction, and of cn_hasParamOp when the update
   * dataset is built; metadata sets also register their handle on it.
   */
  private OPLConnection conn;
  /**
   * Owning statement, null for metadata and empty sets; getStatement returns it and close only
   * asks the server to close the handle while this statement's own handle is still open.
   */
  protected OPLStatement stmt;

  /**
   * Holds the NULL flag of the last column read; each getter assigns it, and getObject checks it
   * afterwards to turn a primitive default into null.
   */
  private boolean _wasNull = false;
  /**
   * Column descriptions used for fetches and for building the update dataset; check_index turns a
   * caller's column number into a 1-based index or -1.
   */
  private OPLResultSetMetaData rsMetaData;

  /**
   * Makes close end the server cursor and unregister the handle from the connection instead of
   * closing a statement cursor.
   */
  private boolean isDBMetaDataResultSet = false;
  /**
   * Number of rows each dbsv_fetch asks for in the forward-only path of next; setFetchSize changes
   * it only for forward-only sets without bound columns.
   */
  private int fetchBufferSize;

  /**
   * 0-based index of the current row inside ds; getters, row status checks and getRowNumber all
   * read the row at this index.
   */
  private int currentRowInBuffer = 0;
  //0= before first
  //1= first
  //2= inside
  //3= last
  //4= after last
  //5= empty
  //6= insert row
  private int currentState = 0;
  /**
   * State saved by moveToInsertRow and restored by moveToCurrentRow, so the cursor can return to
   * where it was before visiting the insert row.
   */
  private int savedState = 0;

  /**
   * Taken from the statement; when true, next goes through extended fetches like the scroll calls
   * instead of the plain forward fetch loop.
   */
  private boolean useCursor;

  /**
   * One entry per column, holding the array passed to bindColumn or null when that column is not
   * bound; boundType holds the matching type code.
   */
  private Object[] boundData;
  private int[] boundType;
  /**
   * -1 before any binding and a count of bindColumn calls after it; any value above 0 makes every
   * successful move copy the row into the arrays and blocks the per-column update calls.
   */
  private int boundColumnCount = -1;

  /**
   * Stored by setFetchDirection and returned by getFetchDirection; no fetch reads it.
   */
  private int fetchDirection = ResultSet.FETCH_FORWARD;

  /**
   * JDBC concurrency and type codes checked by the update and move guards; cursorModel and
   * concurrencyType hold the server's own cursor codes.
   */
  private int rsConcurrency = ResultSet.CONCUR_READ_ONLY;
  private int rsType = ResultSet.TYPE_FORWARD_ONLY;
  /**
   * The cursor model decides whether _rowSetGet computes rowset starts locally (static, or keyset
   * driven with ksSize 0) or passes offsets through (dynamic, or keyset with a non-zero ksSize).
   */
  private int cursorModel = openlink.sql.Statement.SQL_CURSOR_FORWARD_ONLY;
  private int concurrencyType = openlink.sql.Statement.SQL_CONCUR_READ_ONLY;

  /**
   * Column whose integer values getInt and getString translate from ODBC to JDBC type codes. The
   * two other constructors leave it at 0, and since callers number columns from 1, no column is
   * translated for them.
   */
  protected int sqlTypeColumn;

  /**
   * These two flags choose between the three extended fetch calls in _rowSetGet.
   */
  private boolean cn_hasJCalls;
  private boolean cn_hasDynMixCurs;

  /*   for dbsv_extendedfetch - implementation detail*/
  private int ksSize;
  /**
   * Rows of the current rowset or fetch buffer; null means there is no current row, which
   * checkColumnIndex reports as an error.
   */
  private Dataset ds = null;
  /**
   * Result of the last extended fetch: owns ds through pRowSet, and carries the row statuses, the
   * row count crow and the result set size; it is closed before each new extended fetch.
   */
  private Xfetchres xfr = null;
  /**
   * Pending values for updateRow, insertRow, add and update, created lazily by getColUpdate or
   * _sqlSetPos_InsertUpdate and dropped by cancelUpdates, by each move and after each setpos send.
   */
  private Dataset dsu = null;
  /**
   * One flag per column of dsu marking the columns to send; set by the updateXxx calls and rebuilt
   * from the bound arrays when columns are bound.
   */
  private boolean[] colUpds = null;
  // first row of the current rowset; 0 = before first, -3 = after last, -1 = unknown
  private int rsPosition = 0;
  /**
   * Total row count as reported by the last extended fetch, or -1 while it is unknown; the end
   * checks in _RqstdPosGetSts depend on it.
   */
  private int rsSize = -1;
  /**
   * Rows per rowset; the metadata and empty-set constructors use 1.
   */
  private int rowSetSize;
  /**
   * Set from xfr.crow before a refetch and reset to rowSetSize at the start of _rowSetGet; next
   * adds it to rsPosition to find the following rowset.
   */
  private int rowSetSizePrev = 0;
  /**
   * Row counter for the forward-only path of next; getRowNumber returns it for TYPE_FORWARD_ONLY
   * sets.
   */
  private int curRow = 0;
  /**
   * When true, a move steps one row inside ds and refetches only past its edges, and bound arrays
   * hold one element; when false, every scroll move refetches and bound arrays span the rowset.
   */
  private boolean slidingFetch = false;
  /**
   * Set after setpos calls and by refresh and refreshRow; the next in-buffer move first rereads
   * the current rowset so changed rows are seen.
   */
  private boolean needRefresh = false;
  /**
   * The last stream or reader handed out by a getter; closeInputStream closes both on each move or
   * new stream request, so at most one is open at a time.
   */
  private InputStream objInputStream = null;
  private Reader objReader = null;



  protected OPLResultSet(Api server, OPLConnection conn, int hStmt, OPLResultSetMetaData rsMetaData, int sqlTypeColumn) throws SQLException
  {
    /*  
     * This constructor is used for database metadata result sets.
     * The sqlTypeColumn is the column whose ODBC type codes are
     * returned as JDBC type codes.
     */
     
    isDBMetaDataResultSet = true;
    // Metadata sets take the handle directly and have no statement, so the cursor flags and fetch
    // size come from the connection and driver defaults.
    this.server = server;
    this.conn = conn;
    cn_hasJCalls = this.conn.cn_hasJCalls;
    cn_hasDynMixCurs = this.conn.cn_hasDynMixCurs;
    stmt = null;
    hConn = this.conn.hConn;
    this.hStmt = hStmt;

    useCursor = false;
    this.rsMetaData = rsMetaData;

    // A metadata set moves one row at a time: a one-row rowset with sliding fetch.
    rowSetSize = 1;
    slidingFetch = true;

    this.sqlTypeColumn = sqlTypeColumn;

    fetchBufferSize = Driver.defaultFetchBufferSize;

    // Registering the handle lets the connection close it; close removes it again after ending the
    // cursor.
    this.conn.addHStmtToClose(this.hStmt);
  }

  /**
   * Builds a set with no rows. hStmt 1 keeps it from reading as closed, currentState 5 makes the
   * move calls return false without a server call, and with no dataset every read fails with the
   * no-row error.
   */
  protected OPLResultSet(Api server, OPLConnection conn, OPLResultSetMetaData rsMetaData) throws SQLException
  {
    this.server = server;
    this.conn = conn;
    cn_hasJCalls = this.conn.cn_hasJCalls;
    cn_hasDynMixCurs = this.conn.cn_hasDynMixCurs;
    stmt = null;
    hConn = this.conn.hConn;
    hStmt = 1;

    useCursor = false;
    this.rsMetaData = rsMetaData;

    rowSetSize = 1;
    slidingFetch = true;

    fetchBufferSize = Driver.defaultFetchBufferSize;

    currentState = 5;
  }

  protected OPLResultSet(Api server, OPLConnection conn, OPLStatement stmt, int hStmt, OPLResultSetMetaData rsMetaData, int ksSize, int rowSetSize, boolean slidingFetch, int rsConcurrency, int rsType, int cursorModel, int concurrencyType) throws SQLException
  {
    /*  
     * This is the normal constructor for a statement's result set.
     * It contains the necessary parameters to prepare for data retrieval
     * and setting states.
     */
     
    this.server = server;
    this.conn = conn;
    cn_hasJCalls = this.conn.cn_hasJCalls;
    cn_hasDynMixCurs = this.conn.cn_hasDynMixCurs;
    this.stmt = stmt;
    this.hStmt = hStmt;
    hConn = this.conn.hConn;

    // The flags and sizes from the statement decide which fetch path next takes and how many rows
    // each server call returns.
    useCursor = this.stmt.useCursor;
    this.rsMetaData = rsMetaData;
    this.ksSize = ksSize;

    // A value of -1 means the statement had no fetch size; below it becomes the rowset size for
    // cursor fetches, so each call returns one rowset, and the driver default otherwise.
    fetchBufferSize = this.stmt.fetchBufferSize;
    this.rowSetSize = rowSetSize;
    this.slidingFetch = slidingFetch;
    this.cursorModel = cursorModel;
    this.concurrencyType = concurrencyType;
    this.rsConcurrency = rsConcurrency;
    this.rsType = rsType;

    // fetch size not set
    if (fetchBufferSize == -1)
      if (useCursor)
        fetchBufferSize = this.rowSetSize;
      else
        fetchBufferSize = Driver.defaultFetchBufferSize;
  }

  /*
   * Status of a requested rowset position:
   * 0 = end unknown, 1 = before start, 2 = partly before first,
   * 3 = OK, 4 = past last full set, 5 = after end
   */
  private int _RqstdPosGetSts(int currentPos, int newPos, int rowSetSize, int rsSize)
  {
    // Worked example with rsSize 100 and rowSetSize 10, so the last full rowset starts at 91:
    // newPos 101 gives 5, 95 gives 4, 50 gives 3, -5 gives 2 and -9 gives 1. With rsSize -1, a
    // move forward such as 11 to 21 gives 0, while a move backward falls through to the start
    // tests below.
    if (rsSize == -1)
    {
      if (newPos > currentPos)
        //RsltSetPos++ && EOF undefined
        return 0;
    }
    else
    {
      if (newPos > rsSize)
        //RequestedPos ahead of end
        return 5;

      else
        if (newPos > (rsSize - rowSetSize + 1) && newPos > 0)
          //RequestedPos past last full set
          return 4;
    }

    // A start of 1 - rowSetSize or lower puts the whole rowset before row 1; a start above that
    // but below 1 overlaps row 1.
    if (newPos <= (1 - rowSetSize))
      //RequestedPos before start
      return 1;

    else
      if (newPos < 1)
        //RequestedPos past first full set
        return 2;

      else
        //RequestedPos OK
        return 3;
  }

  /**
   * Copies element rowIndex of each bound array into row 0 of the dataset. Columns with no array
   * are skipped, so they keep whatever the dataset already holds.
   */
  private void _boundDataArrayToDataset(int rowIndex, Object[] values, int[] types, Dataset dataset) throws SQLException
  {
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] != null)
        _rowBoundDataToDataset(rowIndex, i, values[i], types[i], dataset);
    }
    return ;
  }

  /**
   * Fills a bound array from column col of the dataset, starting at dataset row rowIndex. With
   * sliding fetch only element 0 is written; otherwise element i gets row rowIndex + i, and
   * elements past dataset.nRows are cleared. For example, with a rowset of 10 and a last rowset of
   * 3 rows, elements 0 to 2 are filled and 3 to 9 reset. SQL NULL becomes null for object arrays
   * and 0 or false for primitive arrays.
   */
  private void _colDatasetToBoundData(int rowIndex, int col, Dataset dataset, Object array, int type) throws SQLException
  {
       // Under sliding fetch only one row is copied, so the loops below stop after element 0
       // whatever the array length.
       int rows = (slidingFetch ? 1 : dataset.nRows);
       switch (type)
       {
         case 1:    //String
           int cntString = (slidingFetch ? 1 : ((String[])array).length);
           for(int i = 0; i < cntString; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((String[])array)[i] = null;
               else
                 ((String[])array)[i] = res.getString();
             }
             else
               ((String[])array)[i] = null;
           }
           break;
           
         case 2:    //boolean
           int cntBoolean = (slidingFetch ? 1 : ((boolean[])array).length);
           for(int i = 0; i < cntBoolean; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((boolean[])array)[i] = false;
               else
                 ((boolean[])array)[i] = res.getBoolean();
             }
             else
               ((boolean[])array)[i] = false;
           }
           break;
           
         case 3:    //int
           int cntInt = (slidingFetch ? 1 : ((int[])array).length);
           for(int i = 0; i < cntInt; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((int[])array)[i] = 0;
               else
                 ((int[])array)[i] = res.getInt();
             }
             else
               ((int[])array)[i] = 0;
           }
           break;
           
         case 4:    //long
           int cntLong = (slidingFetch ? 1 : ((long[])array).length);
           for(int i = 0; i < cntLong; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((long[])array)[i] = 0L;
               else
                 ((long[])array)[i] = res.getLong();
             }
             else
               ((long[])array)[i] = 0L;
           }
           break;
           
         case 5:    //BigDecimal
           int cntBigDecimal = (slidingFetch ? 1 : ((BigDecimal[])array).length);
           for(int i = 0; i < cntBigDecimal; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((BigDecimal[])array)[i] = null;
               else
                 ((BigDecimal[])array)[i] = res.getBigDecimal();
             }
             else
               ((BigDecimal[])array)[i] = null;
           }
           break;
           
         case 6:    //float
           int cntFloat = (slidingFetch ? 1 : ((float[])array).length);
           for(int i = 0; i < cntFloat; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((float[])array)[i] = 0f;
               else
                 ((float[])array)[i] = res.getFloat();
             }
             else
               ((float[])array)[i] = 0f;
           }
           break;
           
         case 7:    //double
           int cntDouble = (slidingFetch ? 1 : ((double[])array).length);
           for(int i = 0; i < cntDouble; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((double[])array)[i] = 0.0D;
               else
                 ((double[])array)[i] = res.getDouble();
             }
             else
               ((double[])array)[i] = 0.0D;
           }
           break;
           
         case 8:    //byte[]
           int cntBytes = (slidingFetch ? 1 : ((byte[][])array).length);
           for(int i = 0; i < cntBytes; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((byte[][])array)[i] = null;
               else
                 ((byte[][])array)[i] = res.getBytes();
             }
             else
               ((byte[][])array)[i] = null;
           }
           break;
           
         case 9:    //Date
           int cntDate = (slidingFetch ? 1 : ((Date[])array).length);
           for(int i = 0; i < cntDate; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((Date[])array)[i] = null;
               else
                 ((Date[])array)[i] = res.getDate();
             }
             else
               ((Date[])array)[i] = null;
           }
           break;
           
         case 10:    //Time
           int cntTime = (slidingFetch ? 1 : ((Time[])array).length);
           for(int i = 0; i < cntTime; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((Time[])array)[i] = null;
               else
                 ((Time[])array)[i] = res.getTime();
             }
             else
               ((Time[])array)[i] = null;
           }
           break;
           
         case 11:    //Timestamp
           int cntTimestamp = (slidingFetch ? 1 : ((Timestamp[])array).length);
           for(int i = 0; i < cntTimestamp; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((Timestamp[])array)[i] = null;
               else
                 ((Timestamp[])array)[i] = res.getTimestamp();
             }
             else
               ((Timestamp[])array)[i] = null;
           }
           break;
           
         // The byte and short cases narrow the int value by cast, so a value such as 300 becomes
         // 44 in a byte array.
         case 13:    //byte
           int cntByte = (slidingFetch ? 1 : ((byte[])array).length);
           for(int i = 0; i < cntByte; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((byte[])array)[i] = (byte) 0;
               else
                 ((byte[])array)[i] = (byte) res.getInt();
             }
             else
               ((byte[])array)[i] = (byte) 0;
           }
           break;
           
         case 14:    //short
           int cntShort = (slidingFetch ? 1 : ((short[])array).length);
           for(int i = 0; i < cntShort; i++)
           {
             if (i < rows)
             {
               OPLVar res = dataset.getVar(server, hStmt, rowIndex + i, col, conn);
               if (res.isNull())
                 ((short[])array)[i] = (short) 0;
               else
                 ((short[])array)[i] = (short) res.getInt();
             }
             else
               ((short[])array)[i] = (short) 0;
           }
           break;
           
         // Type codes that bindColumn never assigns leave the array untouched.
         default: break;
       }
    return ;
  }

  /**
   * Runs after each successful move: the sliding case copies the current buffer row, the other
   * case copies the rowset from its first row.
   */
  private void _datasetToBoundDataArray(Dataset dataset, Object[] values, int[] types) throws SQLException
  {
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] != null)
      {
        int rowIndex;
        if (slidingFetch)
          rowIndex = currentRowInBuffer;
        else
          rowIndex = 0;

        _colDatasetToBoundData(rowIndex, i, dataset, values[i], types[i]);
      }
    }
    return ;
  }

  /**
   * Writes element row of a bound array into row 0 of the update dataset. A null object element
   * becomes SQL NULL, while primitive elements are always sent as values, since a primitive array
   * cannot hold NULL.
   */
  private void _rowBoundDataToDataset(int row, int col, Object array, int type, Dataset dataset) throws SQLException
  {
    switch (type)
    {
      case 1:    //String
        if (((String[])array)[row] != null)
          dataset.getVar(server, hStmt, 0, col, conn).setString(((String[])array)[row]);
        else
          dataset.getVar(server, hStmt, 0, col, conn).setNull();
        break;
      case 2:    //boolean
        dataset.getVar(server, hStmt, 0, col, conn).setBoolean(((boolean[])array)[row]);
        break;
      case 3:    //int
        dataset.getVar(server, hStmt, 0, col, conn).setInt(((int[])array)[row]);
        break;
      case 4:    //long
        dataset.getVar(server, hStmt, 0, col, conn).setLong(((long[])array)[row]);
        break;
      case 5:    //BigDecimal
        if (((BigDecimal[])array)[row] != null)
          dataset.getVar(server, hStmt, 0, col, conn).setBigDecimal(((BigDecimal[])array)[row]);
        else
          dataset.getVar(server, hStmt, 0, col, conn).setNull();
        break;
      case 6:    //float
        dataset.getVar(server, hStmt, 0, col, conn).setFloat(((float[])array)[row]);
        break;
      case 7:    //double
        dataset.getVar(server, hStmt, 0, col, conn).setDouble(((double[])array)[row]);
        break;
      case 8:    //byte[]
        if (((byte[][])array)[row] != null)
          dataset.getVar(server, hStmt, 0, col, conn).setBytes(((byte[][])array)[row]);
        else
          dataset.getVar(server, hStmt, 0, col, conn).setNull();
        break;
      case 9:    //Date
        if (((Date[])array)[row] != null)
          dataset.getVar(server, hStmt, 0, col, conn).setDate(((Date[])array)[row]);
        else
          dataset.getVar(server, hStmt, 0, col, conn).setNull();
        break;
      case 10:    //Time
        if (((Time[])array)[row] != null)
          dataset.getVar(server, hStmt, 0, col, conn).setTime(((Time[])array)[row]);
        else
          dataset.getVar(server, hStmt, 0, col, conn).setNull();
        break;
      case 11:    //Timestamp
        if (((Timestamp[])array)[row] != null)
          dataset.getVar(server, hStmt, 0, col, conn).setTimestamp(((Timestamp[])array)[row]);
        else
          dataset.getVar(server, hStmt, 0, col, conn).setNull();
        break;
      case 13:    //byte
        // byte and short values go through setInt, matching how updateByte and updateShort store
        // them.
        dataset.getVar(server, hStmt, 0, col, conn).setInt(((byte[])array)[row]);
        break;
      case 14:    //short
        dataset.getVar(server, hStmt, 0, col, conn).setInt(((short[])array)[row]);
        break;
      default: break;
    }
    return ;
  }

  /*
   * Fetch operations: 1 = next, 2 = first, 3 = last, 4 = prior,
   * 5 = absolute, 6 = relative, 8 = bookmark
   */
  private Xfetchres _rowSetGet(int op, int offset, String method) throws SQLException
  {
    // Turns a move into a server extended fetch. It finds the new rowset start newPos, may answer
    // without the server, and returns the fetch result, or null when the move leaves the rows,
    // with rsPosition set to 0 for before start or -3 for after end.
    int newPos = 0;
    int status = 0;

    Xfetchres ptrRs = null;

    // Case 1 below adds this value to rsPosition to find the start of the next rowset.
    rowSetSizePrev = rowSetSize;

    // From an unknown start, static cursors and keyset cursors with ksSize 0 only accept first,
    // last, absolute and bookmark moves; next, prior and relative would need a known start.
    if (rsPosition == -1)
    {
      if (((cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN) && (ksSize == 0)) || (cursorModel == openlink.sql.Statement.SQL_CURSOR_STATIC))
      {
        switch (op)
        {
          // only these operations are possible from an unknown position
          case 2:
          case 3:
          case 5:
          case 8:
            break;

          default:
            throw OPLMessage.makeExceptionV(OPLMessage.err_The_XX_isn_t_supported_in_the_current_state_of_cursor, method);
        }
      }
    }

    // Next from before first becomes first and prior from after last becomes last. Relative from
    // an edge either becomes absolute or returns null without moving when it points further off
    // the rows.
    switch (op)
    {
      case 1:    //next
        if (currentState == 0)
          op = 2;
        break;

      case 4:    //prior
        if (currentState == 4)
          op = 3;
        break;

      case 6:    //relative
        // For example, relative(-2) from after last becomes absolute(-2), the second row from the
        // end; relative(3) from after last returns null.
        if (((currentState == 4) && (offset < 0)) || ((currentState == 0) && (offset > 0)))
        {
          // from before first or after last the move becomes absolute
          if ((cursorModel == openlink.sql.Statement.SQL_CURSOR_DYNAMIC) || ((cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN) && (ksSize != 0)))
            throw OPLMessage.makeExceptionV(OPLMessage.err_The_XX_isn_t_supported_for_the_dynamic_and_for_the_keyset_driven_with_keySetSize_ne_0, method);

          op = 5;
        }
        else
          if (((currentState == 4) && (offset > 0)) || ((currentState == 0) && (offset < 0)))
            return ptrRs;  //!!!! Return

        break;

      case 8:    //bookmark
        if ((cursorModel == openlink.sql.Statement.SQL_CURSOR_DYNAMIC) || ((cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN) && (ksSize != 0)))
          throw OPLMessage.makeExceptionV(OPLMessage.err_The_XX_isn_t_supported_for_the_dynamic_and_for_the_keyset_driven_with_keySetSize_ne_0, method);

        // For static and keyset cursors a bookmark is a row number and is fetched as an absolute
        // move; a bookmark of 0 or less returns null without changing rsPosition.
        if ((cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN) || (cursorModel == openlink.sql.Statement.SQL_CURSOR_STATIC))
        {
          if (offset <= 0)
            return ptrRs;  //!!!! Return

          op = 5;
        }
        // On other cursor models a zero bookmark resets to before start without a server call.
        if (offset == 0)
        {
          rsPosition = 0;
          return ptrRs;
        }
        break;

      case 5:    //absolute
        if ((cursorModel == openlink.sql.Statement.SQL_CURSOR_DYNAMIC) || ((cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN) && (ksSize != 0)))
          throw OPLMessage.makeExceptionV(OPLMessage.err_The_XX_isn_t_supported_for_the_dynamic_and_for_the_keyset_driven_with_keySetSize_ne_0, method);

        // absolute(0) means before first: rsPosition becomes 0 with no server call, and
        // _sqlExtendedFetch then sets state 0 because the offset is not positive.
        if (offset == 0)
        {
          rsPosition = 0;
          return ptrRs;
        }
        break;

      default:
        break;
    }

    // For static cursors and keyset cursors with ksSize 0 the driver works out the target start
    // itself; dynamic and sized keyset cursors send the offset unchanged and the server resolves
    // it.
    if ((cursorModel != openlink.sql.Statement.SQL_CURSOR_DYNAMIC) && ((cursorModel != openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN) || (ksSize == 0)))
    {
      // After end is held as -3; here it becomes rsSize + 1, so prior and relative count from one
      // past the last row. With rsSize 50 and a rowset of 1, prior gives 51 - 1 = 50.
      if (rsPosition == -3)
      {
        rsPosition = rsSize + 1;
      }
      switch (op)
      {
        case 5:
          if (offset == 0)
          {
            status = 1;
          }
          else
            if (offset < 0)
            {
              if (rsSize == -1)
              {
                newPos = offset;
                status = 0;
              }
              else
              {
                // Example: rsSize 100, rowSetSize 10, absolute(-105) gives newPos -4 and status 2,
                // which becomes 1 because 105 > 10, so the cursor goes before start. With rsSize 5
                // and absolute(-7), newPos is -1, and without sliding fetch status 2 stays and the
                // first rowset is fetched.
                newPos = rsSize + offset + 1;
                status = _RqstdPosGetSts(rsPosition, newPos, rowSetSize, rsSize);
                // in sliding fetch the caller moves a row, not a rowset: before row 1 is before the start
                if ((status == 2) && (slidingFetch || (-1 * offset) > rowSetSize))
                  status = 1;
              }
            }
            else
            {
              newPos = offset;
              status = _RqstdPosGetSts(rsPosition, newPos, rowSetSize, rsSize);
            }
          break;
        case 1:
          // Next starts right after the current rowset: with rsPosition 1 and 10 rows, newPos is
          // 11; if rsSize is known to be 8, status 5 puts the cursor after end.
          newPos = rsPosition + rowSetSizePrev;
          status = _RqstdPosGetSts(rsPosition, newPos, rowSetSize, rsSize);
          break;
        case 4:
          // Prior steps back one rowset: 11 - 10 = 1 gives status 3, while 5 - 10 = -5 gives
          // status 2, which fetches the first rowset instead.
          newPos = rsPosition - rowSetSize;
          status = _RqstdPosGetSts(rsPosition, newPos, rowSetSize, rsSize);
          break;
        // First always starts at row 1 and needs no status check.
        case 2:
          newPos = 1;
          status = 3;
          break;
        case 3:
          if (rsSize == -1)
            newPos = 0;
          else
            newPos = rsSize - rowSetSize + 1;
          status = 3;
          break;
        case 6:
          // Counts from the rowset start; _sqlExtendedFetch already adds currentRowInBuffer to the
          // offset, so the target is relative to the current row.
          newPos = rsPosition + offset;
          status = _RqstdPosGetSts(rsPosition, newPos, rowSetSize, rsSize);
          if ((status == 2) && (slidingFetch || (-1 * offset) > rowSetSize))
            status = 1;
          break;
        default:
          break;
      }
      // Status 1 and 5 answer without the server; status 2 turns into a fetch of the first rowset,
      // and statuses 0, 3 and 4 fetch at newPos.
      if (status == 1)
      {
        rsPosition = 0;
        return ptrRs;
      }
      else
        if (status == 5)
        {
          rsPosition = -3;
          return ptrRs;
        }
        else if (status == 2)
        {
          op = 2;
          newPos = 1;
        }
    }
    else
      newPos = offset;

    try
    {
      // The two richer fetch calls also receive the operation code; the plain call gets only the
      // start position.
      if (cn_hasJCalls)
        ptrRs = server.dbsv_extendedfetch2j(hStmt, newPos, op, rsMetaData.desc);

      else if (cn_hasDynMixCurs)
        ptrRs = server.dbsv_extendedfetch2(hStmt, newPos, op, rsMetaData.desc);

      else
        ptrRs = server.dbsv_extendedfetch(hStmt, newPos, rsMetaData.desc);
    }
    catch (DRVException se)
    {
      // Error code 85 is taken as moving before the start and 86 as moving past the end; both
      // return null so the caller sets the state, and any other server error becomes an
      // SQLException.
      if (se.errcode == 85)
      {
        rsPosition = 0;
        return ptrRs;
      }
      else
        if (se.errcode == 86)
        {
          rsPosition = -3;
          return ptrRs;
        }
        else
          throw OPLMessage.makeException(server, hStmt, hConn, se);
    }
    catch (Exception ex)
    {
      throw BaseMessage.makeException(ex);
    }

    // Example: absolute(-25) on a 20-row result with the size unknown before the call gives 20 +
    // -25 = -5, so the fetched rowset is closed and null returned with rsPosition 0.
    if (slidingFetch && newPos < 0 && ptrRs.RsltSetSize >= 0 && ptrRs.RsltSetSize + newPos < 0)
    {
      // absolute from the end while the size was unknown, to before row 1: before the start
      ptrRs.close();
      rsPosition = 0;
      return null;
    }

    // Worked values: last with the size unknown and RsltSetSize 95, rowSetSize 10 gives max(95 + 1
    // - 10, 1) = 86; absolute(-3) with RsltSetSize 95 gives 93; last on a 4-row result gives
    // max(-5, 1) = 1. Dynamic and sized keyset cursors keep rsPosition at -1, so row numbers and
    // bookmarks are refused for them.
    if ((cursorModel != openlink.sql.Statement.SQL_CURSOR_DYNAMIC) && ((cursorModel != openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN) || (ksSize == 0)))
      // last, or absolute from the end, asks at or before row 1 while the size is unknown or
      // smaller than a rowset: the rowset starts where the agent's result set size puts it
      rsPosition = (newPos > 0 || ptrRs.RsltSetSize < 0) ? newPos
        : Math.max(ptrRs.RsltSetSize + 1 - (op == 3 ? rowSetSize : -offset), 1);

    else
      rsPosition = -1;

    return ptrRs;
  }

  private boolean _sqlExtendedFetch(int op, int offset, String method) throws SQLException
  {
    // Carries out every scroll move. It either picks the target row inside ds and only updates the
    // state, or drops ds and xfr and fetches a new rowset through _rowSetGet. It returns false
    // when the move leaves the rows, with the state set to before first, after last or empty.
    boolean refetch = false;
    int newRow = 0;

    // Absolute row before the move; prior uses it after a refetch to land on the row just before
    // the old one.
    int absRow = rsPosition + currentRowInBuffer;

    // Any open stream and any pending updateXxx values are dropped on every move, so values not
    // yet sent with updateRow are lost.
    closeInputStream();
    cancelUpdates();

    // Under sliding fetch, each case decides whether the target row is still in ds; newRow is its
    // index there, otherwise refetch is set.
    if (slidingFetch)
    {
      newRow = 0;

      switch (op)
      {
        case 1:    //next
          switch (currentState)
          {
            case 1:    //first
            
            case 2:    //inside
              // Next stays in the buffer while another row follows; from before first, last or
              // after last it always refetches.
              if (currentRowInBuffer + 1 < ds.nRows)
                newRow = currentRowInBuffer + 1;
              else
                refetch = true;
              break;
            default:
              refetch = true;
              break;
          }
        
          break;
    
        case 4:    //prior
          switch (currentState)
          {
            case 2:    //inside
            
            case 3:    //last
              // Prior stays in the buffer while an earlier row exists there; from first, before
              // first or after last it refetches.
              if (currentRowInBuffer - 1 >= 0)
                newRow = currentRowInBuffer - 1;
              else
                refetch = true;
              break;
            default:
              refetch = true;
              break;
          }
          break;
    
        case 2:    //first
          switch (currentState)
          {
            case 1:    //first
              break;
            case 2:    //inside
              // From inside, first stays in the buffer and goes to buffer row 0 only when the
              // rowset starts at row 1.
              if (rsPosition != 1 )
                refetch = true;
              break;
            default:
              refetch = true;
              break;
          }
          break;
    
        case 3:    //last
          switch (currentState)
          {
            case 3:
              newRow = currentRowInBuffer;
              break;   //last
            case 2:
              // Last stays in the buffer when the rowset reaches the end, e.g. rsSize 25,
              // rsPosition 21, rowSetSize 10: 25 <= 30, so newRow is the last buffer row.
              if (ds != null && rsSize <= rsPosition + rowSetSize - 1)
                newRow = ds.nRows - 1;
              else
                refetch = true; //inside
              break;

            default:
              refetch = true;
              break;
          }
          break;
    
        case 5:    //absolute
          switch (currentState)
          {
            case 1:
            case 2:
            case 3:
              // An absolute row inside the buffered rowset just changes the index, e.g. rsPosition
              // 11 with 10 rows and absolute(15) gives newRow 4.
              if (ds != null && rsPosition > 0 && offset >= rsPosition && offset < rsPosition + ds.nRows)
                newRow = offset - rsPosition;
              else
                refetch = true;
              break;
            default:
              refetch = true;
              break;
          }
          break;
    
        case 6:    //relative
          switch (currentState)
          {
            case 1:
            case 2:
            case 3:
            {
              int to;
              // Target as an absolute row: with rsPosition 11, buffer row 3 and relative(-2), the
              // target is 12, which is in the buffer, so newRow is 1.
              to = rsPosition + currentRowInBuffer + offset;

              if (ds != null && rsPosition > 0 && to >= rsPosition && to < rsPosition + ds.nRows)
                newRow = currentRowInBuffer + offset;
              else
                refetch = true;
              break;
            }
            default:
              refetch = true; //from before first or after last
              break;
          }
          break;
    
        case 8:    //bookmark
          // Bookmarks always go to the server, since only it can resolve them.
          refetch = true;
          break;
    
        default:
          break;
      }
    }
    else
      refetch = true;

    // In-buffer move: no new rowset is needed unless a refresh is pending.
    if (refetch == false)
    {
      // After a setpos or refresh, the current rowset is fetched again with relative 0 before the
      // move within it; if that returns nothing, the call reports no row.
      if (needRefresh)
      {
        if (ds != null)
          ds.close();
        ds = null;
        if (xfr != null)
        {
          rowSetSizePrev = xfr.crow;
          xfr.close();
        }
        xfr = _rowSetGet(6, 0, method);
        needRefresh = false;
        if (xfr == null)
        {
          currentRowInBuffer = 0;
          return false;
        }
        rsSize = xfr.RsltSetSize;
        ds = xfr.pRowSet.ds;
      }

      // States for an in-buffer move. Reaching rsSize marks the last row, e.g. rsPosition 21 +
      // newRow 4 = 25 = rsSize; with the size unknown the state stays inside until a fetch finds
      // the end.
      switch (op)
      {
        case 1:
          if (currentState == 0)
            currentState = 1;
          else
            if (rsPosition > 0 && rsPosition + newRow == rsSize)
              currentState = 3;
            else
              currentState = 2;
          break;
        case 2:
          currentState = 1;
          break;
        case 3:
          currentState = 3;
          break;
        case 4:
          if (currentState == 4)
            currentState = 3;
          else
            if (rsPosition == 1 && newRow == 0)
              currentState = 1;
            else
              currentState = 2;
          break;
        case 5:
        case 6:
          if (rsPosition == 1 && newRow == 0)
            // first row of the result set
            currentState = 1;
          else
            if (rsPosition > 0 && rsPosition + newRow == rsSize)
              currentState = 3;
            else
              currentState = 2;
          break;
        default:
          break;
      }
      // Only now does the cursor index change, after the state was worked out from newRow.
      currentRowInBuffer = newRow;
    }
    else
    {
      // Refetch path: the old rowset is closed before the new fetch. A relative move adds the
      // current buffer row, e.g. buffer row 3 and relative(20) sends 23, and _rowSetGet adds
      // rsPosition 11 to reach row 34.
      if (ds != null)
        ds.close();
      ds = null;
      if (xfr != null)
      {
        rowSetSizePrev = xfr.crow;
        xfr.close();
      }
      // a relative move counts from the current row, not from the rowset's first
      xfr = _rowSetGet(op, op == 6 ? currentRowInBuffer + offset : offset, method);
      needRefresh = false;
      if (xfr != null)
      {
        rsSize = xfr.RsltSetSize;
        ds = xfr.pRowSet.ds;
      }
      currentRowInBuffer = 0;
      // No rowset came back, so the state depends on direction: next gives after last, prior gives
      // before first, absolute(0) gives before first and relative(0) leaves the state unchanged.
      if (xfr == null)
      {
        switch (op)
        {
          case 1:
            currentState = 4;
            break;
          case 2:
          case 3:
            // no first or last row: the result set is empty
            currentState = 5;
            break;
          case 4:
            currentState = 0;
            break;
          case 5:
            if (offset <= 0)
              currentState = 0;
            else
              currentState = 4;
            break;
          case 6:
            if (offset < 0)
              currentState = 0;
            else
              if (offset > 0)
                currentState = 4;
            break;
          default:
            break;
        }
        return false;
      }
      // Chooses the current row inside the new rowset. Last and prior from an edge take its final
      // row; prior from inside lands before the old row, e.g. old absolute row 11 and new
      // rsPosition 1 give 11 - 1 - 1 = 9, which is row 10.
      if (slidingFetch)
      {
        switch (op)
        {
          case 1:
          case 2:
          case 5:
          case 6:
          case 8:
            currentRowInBuffer = 0;
            break;
          case 3:
            currentRowInBuffer = xfr.crow - 1;
            break;
          case 4:
            if (currentState == 2 || currentState == 3)
              currentRowInBuffer = absRow - 1 - rsPosition;
            else
              currentRowInBuffer = xfr.crow - 1;
            break;
          default:
            break;
        }

        // the result set's size, or a non-success status on the following row, means the current
        // row is the last one
        boolean lastRow = rsPosition > 0 && rsPosition + currentRowInBuffer == rsSize;
        // Only checked when the current row is not the last one fetched: any status other than 0
        // or 6 on the following entry marks the current row as last, and an entry outside the
        // array counts as 0.
        if (currentRowInBuffer != xfr.crow - 1)
        {
          int rowStatus = (currentRowInBuffer + 1 < xfr.pRowSet.rowStatus.length ? xfr.pRowSet.rowStatus[currentRowInBuffer + 1] : 0);
          if (rowStatus != 0 && rowStatus != 6)
            lastRow = true;
        }

        switch (op)
        {
          case 1:
            if (currentState == 0)
              currentState = 1;
            else
              if (lastRow)
                currentState = 3;
              else
                currentState = 2;
            break;
          case 2:
            currentState = 1;
            break;
          case 3:
            currentState = 3;
            break;
          case 4:
            if (currentState == 4)
              currentState = 3;
            else
              if (rsPosition == 1 && currentRowInBuffer == 0)
                currentState = 1;
              else
                currentState = 2;
            break;
          case 5:
          case 6:
            if (rsPosition == 1 && currentRowInBuffer == 0)
              // first row of the result set
              currentState = 1;
            else
              if (lastRow)
                currentState = 3;
              else
                currentState = 2;
            break;
          default:
            break;
        }
      }
      else
      {
        // Without sliding fetch the rowset is the unit: it is last when fewer rows came back than
        // asked, e.g. 7 of 10, or when its final row status is neither 0 nor 6.
        boolean lastRow = false;
        int rowStatus = xfr.pRowSet.rowStatus[xfr.pRowSet.rowStatus.length - 1];
        if (xfr.crow < rowSetSize || (rowStatus != 0 && rowStatus != 6))
          lastRow = true;

        switch (op)
        {
          case 1:
            if (currentState == 0)
              currentState = 1;
            else
              if (lastRow)
                currentState = 3;
              else
                currentState = 2;
            break;
          case 2:
            currentState = 1;
            break;
          case 3:
            currentState = 3;
            break;
          case 4:
            if (currentState == 4)
              currentState = 3;
            else
              currentState = 2;
            break;
          case 5:
            // Here a rowset counts as first only when it was reached by absolute(1).
            if (offset == 1)
              currentState = 1; // absolute 1 - first
            else
              currentState = 2;
            break;
          case 6:
            if (offset > 0 && lastRow)
              //relative 1 or higher
              currentState = 3;
            else
              currentState = 2;
            break;
          default:
            break;
        }
      }
    }

    // After every successful move the bound arrays take the new row or rowset, so callers read
    // them without calling getters.
    if (boundColumnCount > 0)
    {
      _datasetToBoundDataArray(ds, boundData, boundType);
    }

    return true;
  }

  /**
   * Positions the server cursor on a row of the rowset and returns false for any operation other
   * than 0. Under sliding fetch the current row is used and the row argument is ignored; the mode
   * comes from setRow (0), lock (1) or unlock (2).
   */
  private boolean _sqlSetPos(int row, int op, int mode) throws SQLException
  {
    // 0 = position
    if (op != 0)
    {
      return false;
    }

    closeInputStream();
    cancelUpdates();
    int curRow;
    if (slidingFetch)
      curRow = currentRowInBuffer + 1;
    else
      curRow = row;

    try
    {
      server.dbsv_setpos(hStmt, curRow, (short) op, (short) mode, null, null);
    }
    catch (DRVException se)
    {
      throw OPLMessage.makeException(server, hStmt, hConn, se);
    }
    catch (Exception ex)
    {
      throw BaseMessage.makeException(ex);
    }

    // Makes the next in-buffer move reread the rowset, so values changed by the server are seen.
    needRefresh = true;

    return true;
  }

  /**
   * Deletes a row of the rowset through setpos and returns false unless asked for operation 3. The
   * row status array that comes back is checked, and an error status raises an exception.
   */
  private boolean _sqlSetPos_Delete(int row, int op, int mode) throws SQLException
  {
    // 3 = delete
    if (op != 3)
    {
      return false;
    }

    closeInputStream();
    cancelUpdates();
    int curRow;
    if (slidingFetch)
      curRow = currentRowInBuffer + 1;
    else
      curRow = row;

    short statusArr[] = null;

    // A one-entry status dataset receives the row status; it is closed in the finally block
    // whether the call succeeds or fails.
    Dataset rowStatusDataset = Dataset.getRowStatusDataset(1);
    try
    {
      statusArr = server.dbsv_setpos(hStmt, curRow, (short) op, (short) mode, rowStatusDataset, null);
    }
    catch (DRVException se)
    {
      // For error code 92 no exception is raised; a single status of 1 is assumed instead.
      if (se.errcode == 92)
      {
        // row status: deleted
        statusArr = new short[1];
        statusArr[0] = 1;
      }
      else
        throw OPLMessage.makeException(server, hStmt, hConn, se);
    }
    catch (Exception ex)
    {
      throw BaseMessage.makeException(ex);
    }
    finally
    {
      rowStatusDataset.close();
      rowStatusDataset = null;
    }

    // Only scroll-sensitive sets reread the rowset after the change; other types keep showing the
    // old values until the next refetch.
    if (rsType == ResultSet.TYPE_SCROLL_SENSITIVE)
      needRefresh = true;

    for (int r = 0; r < statusArr.length; r++)
    {
      // row status: error
      if (statusArr[r] == 5)
      {
        if (op == 3)
          throw OPLMessage.makeExceptionV(OPLMessage.err_Error_has_occurred_in_XX_call, "'deleteRow'");

        else
          throw OPLMessage.makeExceptionV(OPLMessage.err_Error_has_occurred_in_XX_call, "'xxxxxxRow'");
      }
    }
    return true;
  }

  /**
   * Sends pending values as an insert (4) or update (2) of one row. The values come from the bound
   * arrays when columns are bound, otherwise from the updateXxx calls. Afterwards dsu is dropped
   * and any error status in the result raises an exception.
   */
  private boolean _sqlSetPos_InsertUpdate(int row, int op) throws SQLException
  {
    // The stream is closed before the operation check, so it is closed even when the call returns
    // false.
    closeInputStream();
    // 4 = insert, 2 = update
    if (!(op == 4 || op == 2))
    {
      return false;
    }

    // Created here when no updateXxx call made it, so bound values alone can be sent.
    if (dsu == null)
    {
      dsu = Dataset.getEmpty(1, rsMetaData.desc, conn.cn_hasParamOp);
      colUpds = new boolean[dsu.nCols];
    }
    int curRow;
    if (slidingFetch)
      curRow = currentRowInBuffer + 1;

    else
      curRow = row;

    if (boundColumnCount > 0)
    {
      // Without sliding fetch the bound element matches the row in the rowset, e.g. add(3) takes
      // element 2 of each array.
      _boundDataArrayToDataset(slidingFetch ? 0 : curRow - 1, boundData, boundType, dsu);
      // With bound columns the flags come only from which columns are bound, replacing any flags
      // the updateXxx calls set.
      for (int i = 0; i < boundData.length; i++)
        if (boundData[i] != null)
          colUpds[i] = true;
        else
          colUpds[i] = false;
    }
    // sendCols shares the colUpds array, so clearing a read-only column below also stops it being
    // sent.
    dsu.sendCols = colUpds;
    // Holds the 1-based numbers of the writable flagged columns, with the unused tail left at 0;
    // for example, columns 1 and 3 flagged with column 2 read-only give [1, 3, 0].
    short colNumbers[] = new short[colUpds.length];
    int cnt = 0;
    for (int i = 0; i < colUpds.length; i++)
      if (colUpds[i])
      {
        if (rsMetaData.isReadOnly(i + 1))
          colUpds[i] = false;
        else
          colNumbers[cnt++] = (short) (i + 1);
      }

    short statusArr[] = null;
    try
    {
      statusArr = server.dbsv_setpos(hStmt, curRow, (short) op, (short) 0, dsu, colNumbers);
    }
    catch (DRVException se)
    {
      // For error code 92 no exception is raised; every row is given status 2.
      if (se.errcode == 92)
      {
        statusArr = new short[dsu.nRows];
        for (int r = 0; r < statusArr.length; r++)
        {
          // row status: updated
          statusArr[r] = 2;
        }
      }
      else
        throw OPLMessage.makeException(server, hStmt, hConn, se);
    }
    catch (Exception ex)
    {
      throw BaseMessage.makeException(ex);
    }
    finally
    {
      // dsu is dropped whether or not the call worked, so after a failure the values have to be
      // set again.
      dsu.close();
      dsu = null;
      colUpds = null;
    }

    if (rsType == ResultSet.TYPE_SCROLL_SENSITIVE)
      needRefresh = true;

    for (int r = 0; r < statusArr.length; r++)
    {
      // row status: error
      if (statusArr[r] == 5)
      {
        if (op == 4)
          throw OPLMessage.makeExceptionV(OPLMessage.err_Error_has_occurred_in_XX_call, "'insertRow'");

        else
          throw OPLMessage.makeExceptionV(OPLMessage.err_Error_has_occurred_in_XX_call, "'updateRow'");
      }
    }
    return true;
  }

  /**
   * Calls on an empty set return false before the closed check, so they never raise.
   */
  public synchronized boolean absolute(int row) throws SQLException
  {
    if (currentState == 5)
      //'empty'
      return false;

    check_move("'absolute(...)'", false);

    return _sqlExtendedFetch(5, row, "'absolute(...)'");
  }

  /**
   * row is 1-based within the current rowset; under sliding fetch the current row is used instead.
   */
  public synchronized boolean add(int row) throws SQLException
  {
    check_bindUpdate("'add(...)'");

    return _sqlSetPos_InsertUpdate(row, 4);
  }

  public synchronized void afterLast() throws SQLException
  {
    if (currentState == 4)
      //'after last'
      return ;

    if (currentState == 5)
      //'empty'
      return ;

    check_move("'afterLast()'", false);

    // Moves to the last row and then steps past it: next from last refetches, _rowSetGet returns
    // null with status 5, and the state becomes after last.
    _sqlExtendedFetch(3, 1, "'afterLast()'");

    _sqlExtendedFetch(1, 1, "'afterLast()'");

    return ;
  }

  public synchronized void beforeFirst() throws SQLException
  {
    if (currentState == 0)
      //'before first'
      return ;

    if (currentState == 5)
      //'empty'
      return ;

    check_move("'beforeFirst()'", false);

    // beforeFirst is absolute(0), which only resets the position without a server call.
    _sqlExtendedFetch(5, 0, "'beforeFirst()'");

    return ;
  }

  /**
   * Binds a Java array to a column so each move copies the column into it and add and update read
   * from it. colNum is 1-based, and values below 1 are ignored; the array class fixes the type
   * code.
   */
  public synchronized void bindColumn(int colNum, Object array) throws SQLException
  {
    int size, type;

    check_close();

    if (colNum-- < 1)
      return ;

    // Sized to the column descriptions so any column can be bound.
    if (boundData == null)
    {
      boundData = new Object[rsMetaData.desc.length];
      boundType = new int[rsMetaData.desc.length];
    }

    if (array == null)
      //NULL bindColumn not allowed
      throw OPLMessage.makeException(OPLMessage.err_bindColumn_unsupports_a_null_dataArray);

    size = 0;

    if (array instanceof String[])
    {
      size = ((String[])array).length;
      type = 1;
    }
    else if (array instanceof BigDecimal[])
    {
      size = ((BigDecimal[])array).length;
      type = 5;
    }
    else if (array instanceof boolean[])
    {
      size = ((boolean[])array).length;
      type = 2;
    }
    else if (array instanceof byte[])
    {
      size = ((byte[])array).length;
      type = 13;
    }
    else if (array instanceof short[])
    {
      size = ((short[])array).length;
      type = 14;
    }
    else if (array instanceof int[])
    {
      size = ((int[])array).length;
      type = 3;
    }
    else if (array instanceof long[])
    {
      size = ((long[])array).length;
      type = 4;
    }
    else if (array instanceof float[])
    {
      size = ((float[])array).length;
      type = 6;
    }
    else if (array instanceof double[])
    {
      size = ((double[])array).length;
      type = 7;
    }
    else if (array instanceof Date[])
    {
      size = ((Date[])array).length;
      type = 9;
    }
    else if (array instanceof Time[])
    {
      size = ((Time[])array).length;
      type = 10;
    }
    else if (array instanceof Timestamp[])
    {
      size = ((Timestamp[])array).length;
      type = 11;
    }
    else if (array instanceof byte[][])
    {
      size = ((byte[][])array).length;
      type = 8;
    }
    else
      // unsupported array class
      throw OPLMessage.makeExceptionV(OPLMessage.err_bindColumn_unsupports_class, array.getClass().getName());

    // Sliding fetch gives one row per move, so only one-element arrays fit; otherwise the array
    // may hold up to one rowset.
    if ((slidingFetch && size > 1) || (!slidingFetch && size > rowSetSize))
      // array larger than the rowset
      throw OPLMessage.makeException(OPLMessage.err_bindColumn_unsupports_the_length_of_array_more_than_size_of_rowset);

    boundData[colNum] = array;
    boundType[colNum] = type;
    // Counts calls, not distinct columns, so binding the same column twice adds 2.
    if (boundColumnCount < 0)
      boundColumnCount = 1;

    else
      boundColumnCount++;

    return ;
  }

  public synchronized void cancelRowUpdates() throws SQLException
  {
    cancelUpdates();
  }

  /**
   * Drops the pending values; called before every move and setpos so they never carry over to
   * another row.
   */
  private void cancelUpdates() throws SQLException
  {
    if (dsu != null)
      dsu.close();

    colUpds = null;
    dsu = null;

    return ;
  }

  /**
   * Returns check_index's result, where -1 means no such column; getColValue then reports NULL
   * without reading.
   */
  private int checkColumnIndex(int column) throws SQLException
  {
    if (hStmt == 0)
       //Invalid hStmt
      throw OPLMessage.makeException(OPLMessage.err_closedResult);

    if (ds == null)
      // no current row
      throw OPLMessage.makeException(OPLMessage.err_No_row_is_currently_available);

    return rsMetaData.check_index(column);
  }

  private void check_InsertMode(String method) throws SQLException
  {
    if (hStmt == 0)
       //Invalid hStmt
      throw OPLMessage.makeException(OPLMessage.err_closedResult);

    if (currentState == 6)
      // on the insert row
      throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_call_XX_when_the_cursor_on_the_insert_row, method);
  }

  /**
   * Used by the per-column update calls and by updateRow, insertRow and deleteRow; it also forbids
   * bound columns, while check_bindUpdate lets add, update and delete work with them.
   */
  private void check_Update(String method) throws SQLException
  {
    if (hStmt == 0)
       //Invalid hStmt
      throw OPLMessage.makeException(OPLMessage.err_closedResult);

    if (rsConcurrency == ResultSet.CONCUR_READ_ONLY)
      // read-only result set
      throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_call_XX_on_a_CONCUR_READ_ONLY_result_set, method);

    if (boundColumnCount > 0)
      // columns are bound
      throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_call_XX_when_the_rowset_has_a_binding_data, method);
  }

  private void check_bindUpdate(String method) throws SQLException
  {
    if (hStmt == 0)
       //Invalid hStmt
      throw OPLMessage.makeException(OPLMessage.err_closedResult);

    if (rsConcurrency == ResultSet.CONCUR_READ_ONLY)
      // read-only result set
      throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_call_XX_on_a_CONCUR_READ_ONLY_result_set, method);
  }

  private void check_close() throws SQLException
  {
    if (hStmt == 0)
       //Invalid hStmt
      throw OPLMessage.makeException(OPLMessage.err_closedResult);
  }

  /**
   * forward is true only for next, so forward-only sets may call next but no other move.
   */
  private void check_move(String method, boolean forward) throws SQLException
  {
    if (hStmt == 0)
       //Invalid hStmt
      throw OPLMessage.makeException(OPLMessage.err_closedResult);

    if (currentState == 6)
      // on the insert row
      throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_call_XX_when_the_cursor_on_the_insert_row, method);

    if (!forward && rsType == ResultSet.TYPE_FORWARD_ONLY)
      // forward-only result set
      throw OPLMessage.makeExceptionV(OPLMessage.err_Could_not_call_XX_on_a_TYPE_FORWARD_ONLY_result_set, method);
  }

  public void clearWarnings() throws SQLException
  {
    // we do not support this now; do nothing and return
    
    return ;
  }

  /**
   * Calling close again returns at once since hStmt is 0. Server errors while closing are ignored
   * so the local datasets are still released.
   */
  public synchronized void close() throws SQLException
  {
    if (hStmt == 0)
      return ;

    if (isDBMetaDataResultSet)
    {
      try
      {
        server.dbsv_endcursor(hStmt);
      }
      catch (Exception ex)
      {
      }
      conn.removeHStmtFromClose(hStmt);
    }
    else if (stmt != null && stmt.hStmt != 0)
    {
      try
      {
        server.dbsv_close(hStmt);
      }
      catch (Exception ex)
      {
      }
    }

    if (ds != null)
      ds.close();
    if (dsu != null)
      dsu.close();
    if (xfr != null)
      xfr.close();

    ds = null;
    dsu = null;
    xfr = null;
    colUpds = null;
    conn = null;
    // Zeroing hStmt marks the set closed for isClosed and every check_ helper.
    hStmt = 0;
    hConn = 0;
    stmt = null;
    server = null;

    if (boundData != null)
    {
      for (int i = 0; i < boundData.length; i++)
        boundData[i] = null;
    }

    boundData = null;
    boundType = null;
    _wasNull = false;
    clearWarnings();

    return ;
  }

  /**
   * Close errors are ignored: the stream is dropped either way.
   */
  private void closeInputStream()
  {
    if (objInputStream != null)
    {
      try
      {
        objInputStream.close();
      }
      catch (Exception ex)
      {
      }
      objInputStream = null;
    }

    if (objReader != null)
    {
      try
      {
        objReader.close();
      }
      catch (Exception ex)
      {
      }
      objReader = null;
    }

    return ;
  }

  public synchronized boolean delete(int row) throws SQLException
  {
    check_bindUpdate("'delete(...)'");

    return _sqlSetPos_Delete(row, 3, 0);
  }

  public synchronized void deleteRow() throws SQLException
  {
    if (currentState == 6)
      // on the insert row
      throw OPLMessage.makeExceptionV(OPLMessage.err_XX_was_called_when_the_insert_row_is_off, "'deleteRow()'");

    check_Update("'deleteRow()'");

    // Row 1 is passed, but under sliding fetch _sqlSetPos_Delete uses the current row anyway.
    _sqlSetPos_Delete(1, 3, 0);

    return ;
  }

  public synchronized void finalize() throws Throwable
  {
    // Calls close when the object is collected, so the server cursor and datasets are released
    // even if the caller never closed the set.
    close();
  }

  /**
   * Case-insensitive match on column labels; the first match wins, so with duplicate labels the
   * lower index is returned.
   */
  public int findColumn(String columnName) throws SQLException
  {
    check_close();

    if (rsMetaData.desc == null)
      // no column descriptions
      throw OPLMessage.makeException(OPLMessage.err_Names_of_columns_are_not_found);

    // numbered as the metadata numbers its columns: a catalog result set may show only some
    for (int i = 1; i <= rsMetaData.getColumnCount(); i++)
    {
      String label = rsMetaData.getColumnLabel(i);
      if (label != null && label.equalsIgnoreCase(columnName))
        return i;

    }
    throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_column_name, columnName);
  }

  public synchronized boolean first() throws SQLException
  {
    if (currentState == 1)
      //first
      return true;

    if (currentState == 5)
      //'empty'
      return false;

    check_move("'first()'", false);

    return _sqlExtendedFetch(2, 1, "'first()'");
  }

  public Array getArray(int i) throws SQLException
  {
    throw OPLMessage.makeExceptionV(OPLMessage.err_Unsupported_data_type, "'ARRAY'");
  }

  public Array getArray(String colName) throws SQLException
  {
    return getArray(findColumn(colName));
  }

  /**
   * A null result means an unknown column or an insert row with no pending values. Any earlier
   * stream is closed first, so only the newest one stays open.
   */
  public synchronized InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    closeInputStream();

    objInputStream = result.getAsciiStream();

    return objInputStream;
  }

  public InputStream getAsciiStream(String columnName) throws SQLException
  {
    return getAsciiStream(findColumn(columnName));
  }

  public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    return result.getBigDecimal();
  }

  public synchronized java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    // Rounds half-even to the scale, e.g. 2.345 to scale 2 gives 2.34 and 2.355 gives 2.36.
    return result.getBigDecimal().setScale(scale, BigDecimal.ROUND_HALF_EVEN);
  }

  public java.math.BigDecimal getBigDecimal(String columnName) throws SQLException
  {
    return getBigDecimal(findColumn(columnName));
  }

  public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
  {
    return getBigDecimal(findColumn(columnName), scale);
  }

  public synchronized InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    closeInputStream();

    objInputStream = result.getBinaryStream();

    return objInputStream;
  }

  public InputStream getBinaryStream(String columnName) throws SQLException
  {
    return getBinaryStream(findColumn(columnName));
  }

  public Blob getBlob(int i) throws SQLException
  {
    OPLVar result = getColValue(i);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    return result.getBlob();
  }

  public Blob getBlob(String colName) throws SQLException
  {
    return getBlob(findColumn(colName));
  }

  public int getBookmark() throws SQLException
  {
    check_close();

    if (currentState == 5)
      //'empty'
      throw OPLMessage.makeExceptionV(OPLMessage.err_The_XX_isn_t_supported_in_the_current_state_of_cursor, "'getBookmark()'");

    else
      if (rsPosition == 0 || rsPosition == -3 || rsPosition == -1)
        // no current position
        throw OPLMessage.makeExceptionV(OPLMessage.err_The_XX_isn_t_supported_in_the_current_state_of_cursor, "'getBookmark()'");

      else
        if (!((cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN && ksSize == 0) || (cursorModel == openlink.sql.Statement.SQL_CURSOR_STATIC)))
          // bookmarks not available for this cursor model
          throw OPLMessage.makeException(OPLMessage.err_The_XX_isn_t_supported_for_the_dynamic_and_for_the_keyset_driven_with_keySetSize_ne_0);

    // The bookmark is the row number, which is why only static and ksSize-0 keyset cursors accept
    // it.
    return getRowNumber();
  }

  public synchronized boolean getBoolean(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return false;

    if (_wasNull = result.isNull())
      //Value is NULL
      return false;

    return result.getBoolean();
  }

  public boolean getBoolean(String columnName) throws SQLException
  {
    return getBoolean(findColumn(columnName));
  }

  public synchronized byte getByte(int columnIndex) throws SQLException
  {
    // Narrows the int value, so 300 reads as 44.
    return (byte) getInt(columnIndex);
  }

  public byte getByte(String columnName) throws SQLException
  {
    return getByte(findColumn(columnName));
  }

  public synchronized byte[] getBytes(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    return result.getBytes();
  }

  public byte[] getBytes(String columnName) throws SQLException
  {
    return getBytes(findColumn(columnName));
  }

  public synchronized Reader getCharacterStream(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    closeInputStream();

    objReader = result.getCharacterStream();

    return objReader;
  }

  public Reader getCharacterStream(String columnName) throws SQLException
  {
    return getCharacterStream(findColumn(columnName));
  }

  public Clob getClob(int i) throws SQLException
  {
    OPLVar result = getColValue(i);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    return result.getClob();
  }

  public Clob getClob(String colName) throws SQLException
  {
    return getClob(findColumn(colName));
  }

  /**
   * Checks that updates are allowed, creates dsu on first use, and returns the variable for the
   * column in dsu row 0. Callers then flag colUpds with their own columnIndex minus 1.
   */
  private OPLVar getColUpdate(int column, String method) throws SQLException
  {
    check_Update(method);

    int col = rsMetaData.check_index(column);

    if (dsu == null)
    {
      dsu = Dataset.getEmpty(1, rsMetaData.desc, conn.cn_hasParamOp);
      colUpds = new boolean[dsu.nCols];
    }
    return dsu.getVar(server, hStmt, 0, col - 1, conn);
  }

  /**
   * On the insert row, reads come from the pending values in dsu, or NULL when none were set;
   * otherwise from the current buffer row.
   */
  private OPLVar getColValue(int column) throws SQLException
  {
    Dataset dataset = null;
    int col = checkColumnIndex(column);
    if (col == -1)
    {
      _wasNull = true;
      return null;
    }
    if (currentState == 6)
    {
      if (dsu == null)
      {
        _wasNull = true;
        return null;
      }
      dataset = dsu;
    }
    else
      dataset = ds;

    return dataset.getVar(server, hStmt, currentState == 6 ? 0 : currentRowInBuffer, col - 1, conn);
  }

  public int getConcurrency() throws SQLException
  {
    return rsConcurrency;
  }

  public String getCursorName() throws SQLException
  {
    check_close();

    String result = null;

    try
    {
      result = server.dbsv_getcursorname(hStmt);
    }
    catch (DRVException se)
    {
      throw OPLMessage.makeException(server, hStmt, hConn, se);
    }
    catch (Exception ex)
    {
      throw BaseMessage.makeException(ex);
    }
    // An empty or missing name is raised as an error rather than returned.
    if (result == null || result.equals(""))
      // no cursor name
      throw OPLMessage.makeException(OPLMessage.err_Could_not_get_cursor_name);

    return result;
  }

  public synchronized java.sql.Date getDate(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    return result.getDate();
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    // Takes year, month and day as seen in the JVM's default zone and rebuilds midnight of that
    // day in cal's zone; cal is cloned, so the caller's calendar is not changed.
    Date orig = getDate(columnIndex);
    if (orig == null)
      return null;

    Calendar temp = Calendar.getInstance();
    temp.setTime(orig);
    cal = (Calendar) cal.clone();
    cal.clear();
    cal.set(Calendar.YEAR, temp.get(Calendar.YEAR));
    cal.set(Calendar.MONTH, temp.get(Calendar.MONTH));
    cal.set(Calendar.DATE, temp.get(Calendar.DATE));
    return new Date(cal.getTime().getTime());
  }

  public Date getDate(String columnName) throws SQLException
  {
    return getDate(findColumn(columnName));
  }

  public Date getDate(String columnName, Calendar cal) throws SQLException
  {
    return getDate(findColumn(columnName), cal);
  }

  public synchronized double getDouble(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return 0.0D;

    if (_wasNull = result.isNull())
      //Value is NULL
      return 0.0D;

    return result.getDouble();
  }

  public double getDouble(String columnName) throws SQLException
  {
    return getDouble(findColumn(columnName));
  }

  public int getFetchDirection() throws SQLException
  {
    return fetchDirection;
  }

  public int getFetchSize() throws SQLException
  {
    return fetchBufferSize;
  }

  public synchronized float getFloat(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return 0.0F;

    if (_wasNull = result.isNull())
      //Value is NULL
      return 0.0F;

    return result.getFloat();
  }

  public float getFloat(String columnName) throws SQLException
  {
    return getFloat(findColumn(columnName));
  }

  public synchronized int getInt(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return 0;

    if (_wasNull = result.isNull())
      //Value is NULL
      return 0;

    int value = result.getInt();

    // Only the metadata constructor sets sqlTypeColumn to a real column, so only there is the
    // value translated.
    if (columnIndex == sqlTypeColumn)
    {
      return OPLUtility.OdbcTypeToJdbc(value);
    }
    else
    {
      return value;
    }
  }

  public int getInt(String columnName) throws SQLException
  {
    return getInt(findColumn(columnName));
  }

  public synchronized long getLong(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return 0L;

    if (_wasNull = result.isNull())
      //Value is NULL
      return 0L;

    return result.getLong();
  }

  public long getLong(String columnName) throws SQLException
  {
    return getLong(findColumn(columnName));
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    check_close();

    return rsMetaData;
  }

  public Object getObject(int columnIndex) throws SQLException
  {
    Object result = null;
    check_close();

    // The getter is chosen by the column's JDBC type; DECIMAL and NUMERIC are rounded to the scale
    // from the metadata, and TINYINT and SMALLINT come back as Integer.
    switch (rsMetaData.getColumnType(columnIndex))
    {
      case Types.BIT: result = new Boolean(getBoolean(columnIndex)); break;
      case Types.TINYINT: result = new Integer(getInt(columnIndex)); break;
      case Types.SMALLINT: result = new Integer(getInt(columnIndex)); break;
      case Types.INTEGER: result = new Integer(getInt(columnIndex)); break;
      case Types.BIGINT: result = new Long(getLong(columnIndex)); break;
      case Types.FLOAT: result = new Double(getDouble(columnIndex)); break;
      case Types.REAL: result = new Float(getFloat(columnIndex)); break;
      case Types.DOUBLE: result = new Double(getDouble(columnIndex)); break;
      case Types.DECIMAL: result = getBigDecimal(columnIndex, rsMetaData.getScale(columnIndex)); break;
      case Types.NUMERIC: result = getBigDecimal(columnIndex, rsMetaData.getScale(columnIndex)); break;
      case Types.CHAR: result = getString(columnIndex); break;
      case Types.VARCHAR: result = getString(columnIndex); break;
      case Types.LONGVARCHAR: result = getString(columnIndex); break;
      case Types.DATE: result = getDate(columnIndex); break;
      case Types.TIME: result = getTime(columnIndex); break;
      case Types.TIMESTAMP: result = getTimestamp(columnIndex); break;
      case Types.BINARY: result = getBytes(columnIndex); break;
      case Types.VARBINARY: result = getBytes(columnIndex); break;
      case Types.LONGVARBINARY: result = getBytes(columnIndex); break;
      default: 
        // unsupported column type
        throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_data_type_for_column, String.valueOf(columnIndex));
    }
    // The delegated getter set _wasNull, so a NULL numeric column gives null rather than a boxed 0
    // or false.
    if (_wasNull)
      //Value is NULL
      result = null;

    return result;
  }

  public Object getObject(int i, java.util.Map map) throws SQLException
  {
    return getObject(i);
  }

  public Object getObject(String colName) throws SQLException
  {
    return getObject(findColumn(colName));
  }

  public Object getObject(String colName, java.util.Map map) throws SQLException
  {
    return getObject(colName);
  }

  public Ref getRef(int i) throws SQLException
  {
    throw OPLMessage.makeExceptionV(OPLMessage.err_Unsupported_data_type, "'REF'");
  }

  public Ref getRef(String colName) throws SQLException
  {
    return getRef(findColumn(colName));
  }

  public int getRow() throws SQLException
  {
    return getRowNumber();
  }

  /**
   * Row number: 0 off the rows; the next counter for forward-only sets; 0 for dynamic and sized
   * keyset cursors; otherwise rsPosition + currentRowInBuffer.
   */
  public synchronized int getRowNumber() throws SQLException
  {
    check_InsertMode("'getRow()'");

    int position = 0;
    if (currentState == 0)
    {
      //'before first'
      position = 0;
    }
    else
      if (currentState == 4)
      {
        //'after last'
        position = 0;
      }
      else
        if (currentState == 5)
        {
          //'empty'
          position = 0;
        }
        else
          if (rsType == ResultSet.TYPE_FORWARD_ONLY)
          {
            //forward-only cursor
            position = curRow;
          }
          else
            if ((cursorModel == openlink.sql.Statement.SQL_CURSOR_DYNAMIC) || (cursorModel == openlink.sql.Statement.SQL_CURSOR_KEYSET_DRIVEN && ksSize != 0))
            {
              //no row number available
              position = 0;
            }
            else
              if (rsPosition == 0 || rsPosition == -3 || rsPosition == -1)
              {
                //no row number available
                position = 0;
              }
              else
              {
                position = rsPosition + currentRowInBuffer;
              }

    return position;
  }

  public synchronized short getShort(int columnIndex) throws SQLException
  {
    // Narrows the int value by cast, so out-of-range values wrap.
    return (short) getInt(columnIndex);
  }

  public short getShort(String columnName) throws SQLException
  {
    return getShort(findColumn(columnName));
  }

  public Statement getStatement() throws SQLException
  {
    return stmt;
  }

  public synchronized String getString(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    String value = result.getString();

    if (columnIndex == sqlTypeColumn)
    {
      // The value is parsed as a decimal integer before translation; text that is not a number
      // makes Integer.parseInt throw NumberFormatException.
      return String.valueOf(OPLUtility.OdbcTypeToJdbc(Integer.parseInt(value)));
    }
    else
    {
      return value;
    }
  }

  public String getString(String columnName) throws SQLException
  {
    return getString(findColumn(columnName));
  }

  public synchronized java.sql.Time getTime(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    return result.getTime();
  }

  public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    Time orig = getTime(columnIndex);
    if (orig == null)
      return null;

    // Keeps hour, minute and second; cal.clear() leaves the date fields at the epoch day in cal's
    // zone, and milliseconds are dropped.
    Calendar temp = Calendar.getInstance();
    temp.setTime(orig);
    cal = (Calendar) cal.clone();
    cal.clear();
    cal.set(Calendar.HOUR_OF_DAY, temp.get(Calendar.HOUR_OF_DAY));
    cal.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
    cal.set(Calendar.SECOND, temp.get(Calendar.SECOND));
    return new Time(cal.getTime().getTime());
  }

  public java.sql.Time getTime(String columnName) throws SQLException
  {
    return getTime(findColumn(columnName));
  }

  public java.sql.Time getTime(String columnName, Calendar cal) throws SQLException
  {
    return getTime(findColumn(columnName), cal);
  }

  public synchronized java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    return result.getTimestamp();
  }

  public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
  {
    Timestamp orig = getTimestamp(columnIndex);
    if (orig == null)
      return null;

    Calendar temp = Calendar.getInstance();
    temp.setTime(orig);
    cal = (Calendar) cal.clone();
    cal.clear();
    cal.set(Calendar.YEAR, temp.get(Calendar.YEAR));
    cal.set(Calendar.MONTH, temp.get(Calendar.MONTH));
    cal.set(Calendar.DATE, temp.get(Calendar.DATE));
    cal.set(Calendar.HOUR_OF_DAY, temp.get(Calendar.HOUR_OF_DAY));
    cal.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
    cal.set(Calendar.SECOND, temp.get(Calendar.SECOND));
    // The nanoseconds are copied back, since the calendar fields above stop at seconds.
    Timestamp result = new Timestamp(cal.getTime().getTime());
    result.setNanos(orig.getNanos());
    return result;
  }

  public java.sql.Timestamp getTimestamp(String columnName) throws SQLException
  {
    return getTimestamp(findColumn(columnName));
  }

  public java.sql.Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
  {
    return getTimestamp(findColumn(columnName), cal);
  }

  public int getType() throws SQLException
  {
    return rsType;
  }

  public synchronized InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    OPLVar result = getColValue(columnIndex);
    if (result == null)
      return null;

    if (_wasNull = result.isNull())
      //Value is NULL
      return null;

    closeInputStream();

    objInputStream = result.getUnicodeStream();

    return objInputStream;
  }

  public InputStream getUnicodeStream(String columnName) throws SQLException
  {
    return getUnicodeStream(findColumn(columnName));
  }

  public SQLWarning getWarnings() throws SQLException
  {
    // we do not support this now; return null instead of SQLWarning

    return null;
  }

  public synchronized void insertRow() throws SQLException
  {
    if (currentState != 6)
      // not on the insert row
      throw OPLMessage.makeExceptionV(OPLMessage.err_XX_was_called_when_the_insert_row_is_off, "'insertRow()'");

    check_Update("'insertRow()'");

    // Sends the pending values as a new row; dsu is dropped afterwards, so the next insert starts
    // empty.
    _sqlSetPos_InsertUpdate(1, 4);

    return ;
  }

  public boolean isAfterLast() throws SQLException
  {
    if (currentState == 4)
      //'after last'
      return true;

    return false;
  }

  public boolean isBeforeFirst() throws SQLException
  {
    if (currentState == 0)
      //'before first'
      return true;

    return false;
  }

  public boolean isClosed() throws SQLException
  {
    return hStmt == 0;
  }

  public boolean isFirst() throws SQLException
  {
    if (currentState == 1)
      //first
      return true;

    return false;
  }

  public boolean isLast() throws SQLException
  {
    if (currentState == 3)
      //last
      return true;

    return false;
  }

  public synchronized boolean last() throws SQLException
  {
    if (currentState == 3)
      //last
      return true;

    if (currentState == 5)
      //'empty'
      return false;

    check_move("'last()'", false);

    return _sqlExtendedFetch(3, 1, "'last()'");
  }

  public synchronized boolean lock(int row) throws SQLException
  {
    check_move("'lock(...)'", false);

    // Mode 1 is passed to the server's setpos; unlock passes 2 and setRow 0.
    return _sqlSetPos(row, 0, 1);
  }

  public synchronized boolean moveAbsolute(int row) throws SQLException
  {
    if (currentState == 5)
      //'empty'
      return false;

    check_move("'moveAbsolute(...)'", false);

    return _sqlExtendedFetch(5, row, "'moveAbsolute(...)'");
  }

  public synchronized boolean moveRelative(int row) throws SQLException
  {
    if (currentState == 5)
      //'empty'
      return false;

    check_move("'moveRelative(...)'", false);

    return _sqlExtendedFetch(6, row, "'moveRelative(...)'");
  }

  public void moveToCurrentRow() throws SQLException
  {
    // The state is restored first because refreshRow's check_move rejects the insert state; the
    // rowset is then reread with relative 0.
    currentState = savedState;
    refreshRow();
  }

  public void moveToInsertRow() throws SQLException
  {
    // No server call: it only marks the insert row, and the updateXxx calls then fill dsu until
    // insertRow sends it.
    savedState = currentState;
    currentState = 6;
  }

  public synchronized boolean next() throws SQLException
  {
    // With a cursor, next is an extended fetch like the other moves; without one it runs the
    // forward-only buffered loop below.
    if (useCursor)
    {
      return _sqlExtendedFetch(1, 1, "'next()'");
    }
    else
      check_move("'next()'", true);

    closeInputStream();
    cancelUpdates();

    // An empty set or one already past the end returns false without a server call.
    if (currentState == 5 || currentState == 4)
    //'empty' or 'after last'
      return false;

    if (currentState == 3)
    {
      //last
      currentState = 4;
      return false;
    }

    // Under sliding fetch the next buffered row is used while ds has one; otherwise a new batch of
    // fetchBufferSize rows is requested.
    boolean refetch = true;

    if (slidingFetch && ds != null)
    {
      if (currentRowInBuffer + 1 < ds.nRows)
        refetch = false;
    }

    if (refetch)
    {
      if (ds != null)
        ds.close();

      try
      {
        ds = server.dbsv_fetch(hStmt, (short) fetchBufferSize, rsMetaData.desc);
      }
      catch (DRVException se)
      {
        throw OPLMessage.makeException(server, hStmt, hConn, se);
      }
      catch (Exception ex)
      {
        throw BaseMessage.makeException(ex);
      }

      currentRowInBuffer = 0;

      // No dataset means no more rows: the set is empty when this was the first fetch, otherwise
      // the cursor is past the end.
      if (ds == null)
      {
        if (currentState == 0)
          currentState = 5;
        else
          currentState = 4;

        return false;
      }
      // Example with rowSetSize 1 and a fetch size of 10: the first fetch makes curRow 1, nine
      // in-buffer steps take it to 10, and the next fetch gives 11.
      curRow += rowSetSize;
    }
    else
    {
      currentRowInBuffer++;
      curRow++;
    }

    // This path never sets state 3, so the end is only seen when a fetch returns no dataset.
    if (currentState == 0)
      currentState = 1;
    else
      currentState = 2;

    if (boundColumnCount > 0)
    {
      _datasetToBoundDataArray(ds, boundData, boundType);
    }

    return true;
  }

  public synchronized boolean previous() throws SQLException
  {
    if (currentState == 5)
      //'empty'
      return false;

    check_move("'previous()'", false);

    return _sqlExtendedFetch(4, 1, "'previous()'");
  }

  public synchronized boolean prior() throws SQLException
  {
    if (currentState == 5)
      //'empty'
      return false;

    check_move("'prior()'", false);

    return _sqlExtendedFetch(4, 1, "'prior()'");
  }

  public synchronized boolean refresh(int row) throws SQLException
  {
    // The flag makes the relative(0) move below reread the rowset from the server.
    needRefresh = true;

    check_move("'refresh(...)'", false);

    return _sqlExtendedFetch(6, 0, "'refresh(...)'");
  }

  public synchronized void refreshRow() throws SQLException
  {
    check_move("'refreshRow()'", false);

    needRefresh = true;

    _sqlExtendedFetch(6, 0, "'refreshRow()'");

    return ;
  }

  public synchronized boolean relative(int rows) throws SQLException
  {
    if (currentState == 5)
      //'empty'
      return false;

    check_move("'relative(...)'", false);

    return _sqlExtendedFetch(6, rows, "'relative(...)'");
  }

  public boolean rowDeleted() throws SQLException
  {
    int rowStatus = 0;
    check_InsertMode("'rowDeleted()'");

    if (currentState == 5)
      //'empty'
      return false;

    if (xfr == null)
      return false;

    // Under sliding fetch the status of the current row is read; otherwise the first row of the
    // rowset stands for the rowset.
    if (slidingFetch)
      rowStatus = xfr.pRowSet.rowStatus[currentRowInBuffer];
    else
      rowStatus = xfr.pRowSet.rowStatus[0];

    // row status: deleted
    if (rowStatus == 1)
      return true;

    return false;
  }

  public boolean rowInserted() throws SQLException
  {
    int rowStatus = 0;
    check_InsertMode("'rowInserted()'");

    if (currentState == 5)
      //'empty'
      return false;

    if (xfr == null)
      return false;

    if (slidingFetch)
      rowStatus = xfr.pRowSet.rowStatus[currentRowInBuffer];
    else
      rowStatus = xfr.pRowSet.rowStatus[0];

    // row status: added
    if (rowStatus == 4)
      return true;

    return false;
  }

  public boolean rowUpdated() throws SQLException
  {
    int rowStatus = 0;
    check_InsertMode("'rowUpdated()'");

    if (currentState == 5)
      //'empty'
      return false;

    if (xfr == null)
      return false;

    if (slidingFetch)
      rowStatus = xfr.pRowSet.rowStatus[currentRowInBuffer];
    else
      rowStatus = xfr.pRowSet.rowStatus[0];

    // row status: updated
    if (rowStatus == 2)
      return true;

    return false;
  }

  public boolean setBookmark(int rowNumber) throws SQLException
  {
    check_close();

    if (currentState == 5)
      //'empty'
      return false;

    // Bookmarks are fetched through the extended fetch path, which treats them as absolute rows
    // for static and keyset cursors.
    return _sqlExtendedFetch(8, rowNumber, "'setBookmark(...)'");
  }

  public void setFetchDirection(int direction) throws SQLException
  {
    fetchDirection = direction;

    return ;
  }

  public synchronized void setFetchSize(int rows) throws SQLException
  {
    if (rows < 0)
      // invalid argument value
      throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'rows'", "'setFetchSize()'");

    // Scrollable sets and sets with bound columns keep their fetch size without an error; 0 is
    // accepted as a size.
    if (rsType != ResultSet.TYPE_FORWARD_ONLY)
      return ;

    if (boundColumnCount > 0)
      return ;

    fetchBufferSize = rows;
    return ;
  }

  public synchronized boolean setRow(int row) throws SQLException
  {
    check_move("'setRow(...)'", false);

    return _sqlSetPos(row, 0, 0);
  }

  public synchronized boolean unlock(int row) throws SQLException
  {
    check_move("'unlock(...)'", false);

    return _sqlSetPos(row, 0, 2);
  }

  public synchronized boolean update(int row) throws SQLException
  {
    check_bindUpdate("'update(...)'");

    // Updates a row of the rowset from the bound arrays or pending values; row is 1-based and is
    // ignored under sliding fetch.
    return _sqlSetPos_InsertUpdate(row, 2);
  }

  public synchronized void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    // Each updateXxx call stores the value in dsu and flags the column so updateRow or insertRow
    // sends it.
    getColUpdate(columnIndex, "'updateAsciiStream(...)'").setAsciiStream(x, length);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException
  {
    updateAsciiStream(findColumn(columnName), x, length);

    return ;
  }

  public synchronized void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateBigDecimal(...)'").setBigDecimal(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException
  {
    updateBigDecimal(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
  {
    getColUpdate(columnIndex, "'updateBinaryStream(...)'").setBinaryStream(x, length);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException
  {
    updateBinaryStream(findColumn(columnName), x, length);

    return ;
  }

  public synchronized void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateBoolean(...)'").setBoolean(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException
  {
    updateBoolean(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateByte(int columnIndex, byte x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateByte(...)'").setInt(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateByte(String columnName, byte x) throws SQLException
  {
    updateByte(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateBytes(int columnIndex, byte x[]) throws SQLException
  {
    getColUpdate(columnIndex, "'updateBytes(...)'").setBytes(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateBytes(String columnName, byte x[]) throws SQLException
  {
    updateBytes(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
  {
    getColUpdate(columnIndex, "'updateCharacterStream(...)'").setCharacterStream(x, length);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException
  {
    updateCharacterStream(findColumn(columnName), x, length);

    return ;
  }

  public synchronized void updateDate(int columnIndex, Date x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateDate(...)'").setDate(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateDate(String columnName, Date x) throws SQLException
  {
    updateDate(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateDouble(int columnIndex, double x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateDouble(...)'").setDouble(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateDouble(String columnName, double x) throws SQLException
  {
    updateDouble(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateFloat(int columnIndex, float x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateFloat(...)'").setFloat(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateFloat(String columnName, float x) throws SQLException
  {
    updateFloat(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateInt(int columnIndex, int x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateInt(...)'").setInt(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateInt(String columnName, int x) throws SQLException
  {
    updateInt(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateLong(int columnIndex, long x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateLong(...)'").setLong(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateLong(String columnName, long x) throws SQLException
  {
    updateLong(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateNull(int columnIndex) throws SQLException
  {
    getColUpdate(columnIndex, "'updateNull(...)'").setNull();
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateNull(String columnName) throws SQLException
  {
    updateNull(findColumn(columnName));

    return ;
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    updateObject(columnIndex, x, 0);

    return ;
  }

  /**
   * scale is not used. Each boxed type goes to the matching update call, with Short widened to int
   * and null sent as SQL NULL.
   */
  public void updateObject(int columnIndex, Object x, int scale) throws SQLException
  {
    if (x == null)
    {
      updateNull(columnIndex);
      return ;
    }

    if (x instanceof String)
    {
      updateString(columnIndex, (String) x);
    }
    else if (x instanceof Byte)
    {
      updateByte(columnIndex, ((Byte) x).byteValue());
    }
    else if (x instanceof BigDecimal)
    {
      updateBigDecimal(columnIndex, (BigDecimal) x);
    }
    else if (x instanceof Boolean)
    {
      updateBoolean(columnIndex, ((Boolean) x).booleanValue());
    }
    else if (x instanceof Short)
    {
      updateInt(columnIndex, ((Short) x).intValue());
    }
    else if (x instanceof Integer)
    {
      updateInt(columnIndex, ((Integer) x).intValue());
    }
    else if (x instanceof Long)
    {
      updateLong(columnIndex, ((Long) x).longValue());
    }
    else if (x instanceof Float)
    {
      updateFloat(columnIndex, ((Float) x).floatValue());
    }
    else if (x instanceof Double)
    {
      updateDouble(columnIndex, ((Double) x).doubleValue());
    }
    else if (x instanceof Date)
    {
      updateDate(columnIndex, (Date) x);
    }
    else if (x instanceof Time)
    {
      updateTime(columnIndex, (Time) x);
    }
    else if (x instanceof Timestamp)
    {
      updateTimestamp(columnIndex, (Timestamp) x);
    }
    else if (x instanceof byte[])
    {
      updateBytes(columnIndex, (byte[]) x);
    }
    else
      // unsupported object class
      throw OPLMessage.makeExceptionV(OPLMessage.err_updateObject_unsupports_class, x.getClass().getName());

    return ;
  }

  public void updateObject(String columnName, Object x) throws SQLException
  {
    updateObject(findColumn(columnName), x);

    return ;
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException
  {
    updateObject(findColumn(columnName), x, scale);

    return ;
  }

  public synchronized void updateRow() throws SQLException
  {
    if (currentState == 6)
      // on the insert row
      throw OPLMessage.makeExceptionV(OPLMessage.err_XX_was_called_when_the_insert_row_is_off, "'updateRow()'");

    check_Update("'updateRow()'");

    // Sends the pending values for the current row and drops them afterwards.
    _sqlSetPos_InsertUpdate(1, 2);

    return ;
  }

  public synchronized void updateShort(int columnIndex, short x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateShort(...)'").setInt(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateShort(String columnName, short x) throws SQLException
  {
    updateShort(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateString(int columnIndex, String x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateString(...)'").setString(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateString(String columnName, String x) throws SQLException
  {
    updateString(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateTime(int columnIndex, java.sql.Time x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateTime(...)'").setTime(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateTime(String columnName, java.sql.Time x) throws SQLException
  {
    updateTime(findColumn(columnName), x);

    return ;
  }

  public synchronized void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException
  {
    getColUpdate(columnIndex, "'updateTimestamp(...)'").setTimestamp(x);
    colUpds[columnIndex - 1] = true;

    return ;
  }

  public void updateTimestamp(String columnName, java.sql.Timestamp x) throws SQLException
  {
    updateTimestamp(findColumn(columnName), x);

    return ;
  }

  public synchronized boolean usingBookmarks() throws SQLException
  {
    check_close();

    // statement info 839057420: bookmark usage, as OPLStatement.useBookmarks sets it
    int result = OPLUtility.getIntegerInfo(server, hStmt, 839057420);

    // Only the value 1 means bookmarks are in use.
    if (result == 1)
      return true;

    return false;
  }

  public boolean wasNull() throws SQLException
  {
    return _wasNull;
  }

  // JDBC 3/4 methods this driver has no logic for
  public URL getURL(int columnIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getURL()'"); }
  public URL getURL(String columnLabel) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getURL()'"); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateRef()'"); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateRef()'"); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBlob()'"); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBlob()'"); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateClob()'"); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateClob()'"); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateArray()'"); }
  public void updateArray(String columnLabel, Array x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateArray()'"); }
  public RowId getRowId(int columnIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRowId()'"); }
  public RowId getRowId(String columnLabel) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getRowId()'"); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateRowId()'"); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateRowId()'"); }
  public int getHoldability() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getHoldability()'"); }
  public void updateNString(int columnIndex, String x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNString()'"); }
  public void updateNString(String columnLabel, String x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNString()'"); }
  public void updateNClob(int columnIndex, NClob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNClob()'"); }
  public void updateNClob(String columnLabel, NClob x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNClob()'"); }
  public NClob getNClob(int columnIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNClob()'"); }
  public NClob getNClob(String columnLabel) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNClob()'"); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSQLXML()'"); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getSQLXML()'"); }
  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateSQLXML()'"); }
  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateSQLXML()'"); }
  public String getNString(int columnIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNString()'"); }
  public String getNString(String columnLabel) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNString()'"); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNCharacterStream()'"); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getNCharacterStream()'"); }
  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNCharacterStream()'"); }
  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNCharacterStream()'"); }
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateAsciiStream()'"); }
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBinaryStream()'"); }
  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateCharacterStream()'"); }
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateAsciiStream()'"); }
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBinaryStream()'"); }
  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateCharacterStream()'"); }
  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBlob()'"); }
  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBlob()'"); }
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateClob()'"); }
  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateClob()'"); }
  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNClob()'"); }
  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNClob()'"); }
  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNCharacterStream()'"); }
  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNCharacterStream()'"); }
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateAsciiStream()'"); }
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBinaryStream()'"); }
  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateCharacterStream()'"); }
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateAsciiStream()'"); }
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBinaryStream()'"); }
  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateCharacterStream()'"); }
  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBlob()'"); }
  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateBlob()'"); }
  public void updateClob(int columnIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateClob()'"); }
  public void updateClob(String columnLabel, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateClob()'"); }
  public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNClob()'"); }
  public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'updateNClob()'"); }
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getObject()'"); }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getObject()'"); }
  /**
   * unwrap and isWrapperFor also throw, so a caller testing for a wrapped interface gets an
   * exception rather than false.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'unwrap()'"); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isWrapperFor()'"); }
}
