package openlink.jdbc2;

import java.io.InputStream;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;

import openlink.sql.RowSet;
import openlink.sql.Statement;
import openlink.util.BaseMessage;

/**
 * This class is an implementation of the Statement interface.
 */
public class OPLStatement implements Statement {
	protected static final int CLOSE_CURRENT_RESULT = 1;
	protected static final int KEEP_CURRENT_RESULT = 2;
	protected static final int CLOSE_ALL_RESULTS = 3;

	protected static final int RETURN_GENERATED_KEYS = 1;
	protected static final int NO_GENERATED_KEYS = 2;
	
	protected boolean isClosed;
	protected boolean isSelect;
	protected boolean isCallProc = false;
	protected boolean isClntClassify = false;	
	protected Api server;
	protected OPLConnection conn;
	protected String charSet;
	protected int hConn;
	protected int hStmt = 0;
	protected OPLResultSet rsSet = null;
	protected OPLResultSetMetaData rsMetaData = null;
	protected int ksSize = 0;
	protected int rowsProcessed = 0;
	protected Vector stmtBatch = null;
	protected boolean useCursor = false;
	protected int fetchBufferSize;
	protected int rowSetSize = 1;
	protected int fetchDirection = ResultSet.FETCH_FORWARD;
	protected int rsConcurrency = ResultSet.CONCUR_READ_ONLY;
	protected int rsType = ResultSet.TYPE_FORWARD_ONLY;
	protected int cursorModel = SQL_CURSOR_FORWARD_ONLY;
	protected int concurrencyType = SQL_CONCUR_READ_ONLY;
	protected int rsHoldability;
	protected boolean existsMoreResults = true;
	protected Coldesc[] parDesc = null;
	protected boolean hasOutputParameters = false;
	protected Vector parameters;
	protected boolean bChangeCursType = false;
	protected int procCursType = 0;
	protected int procConcType = 1;
	protected int procRsConcurrency = ResultSet.CONCUR_READ_ONLY;
	protected int procRsType = ResultSet.TYPE_FORWARD_ONLY;


	protected class Parameter {
		protected Object	value;
		protected int		sqlType = Types.VARCHAR;
		protected int		scale;
		protected int		usage = 0;	// 0(unknown), 1(in), 2(in/out), 4(out)
		protected int		length;
		protected int		typeStream;
		protected int		jType = 1;	// 1(String), 2(boolean), 3(Int), 4(Long), 5(BD), 6(Float), 7(Double), 8(bytes), 9(Date), 10(Time), 11(Timestamp), 12(Stream), 15(Blob), 16(Clob)
		protected boolean	input;

		protected void setParamUsage(int ptype) {
			switch (this.usage) {
			case 0:
				this.usage = ptype;
				break;
			case 1:
				if (ptype == 4) {
					this.usage = 2;
					break;
				} else {
					this.usage = ptype;
					break;
				}
			case 4:
				if (ptype == 1) {
					this.usage = 2;
					break;
				} else {
					this.usage = ptype;
					break;
				}
			default:
				break;
			}
		}
	}

	protected class BatchCmd {
		protected String sql;
		protected Vector parameters;
		
		protected BatchCmd(String sql, Vector parameters) {
			this.sql = sql;
			this.parameters = parameters;
		}
	}

	protected class paramDataset {
		protected Dataset params;
		protected Bindesc[] params_desc;
	}


	protected OPLStatement(Api server, OPLConnection conn, Properties props, int resultSetType, int resultSetConcurrency, int resultSetHoldability, boolean bPrepare) throws SQLException {
		this.server = server;
		this.conn = conn;
		charSet = this.conn.charSet;
		hConn = this.conn.hConn;

		rsType = resultSetType;
		rsConcurrency = resultSetConcurrency;
		fetchBufferSize = this.conn.fetchBufferSize;
		rsHoldability = resultSetHoldability;

		switch (resultSetType) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			break;
		default: 
			throw OPLMessage.makeExceptionV(OPLMessage.err_XX_has_an_invalid_value, "'resultSetType'");
		}

		switch (resultSetConcurrency) {
		case ResultSet.CONCUR_UPDATABLE:
		case ResultSet.CONCUR_READ_ONLY:
			break;
		default: 
			throw OPLMessage.makeExceptionV(OPLMessage.err_XX_has_an_invalid_value, "'resultSetConcurrency'");
		}

		isClosed = false;

		// cursor models: 0(forward only), 1(keyset driven), 2(dynamic), 3(static)
		String cModel = props.getProperty("CURSORMODEL");
		if (cModel == null)
			cursorModel = SQL_CURSOR_FORWARD_ONLY;
		else if (cModel.equalsIgnoreCase("Dynamic"))
			cursorModel = SQL_CURSOR_DYNAMIC;
		else if (cModel.equalsIgnoreCase("Keyset"))
			cursorModel = SQL_CURSOR_KEYSET_DRIVEN;
		else if (cModel.equalsIgnoreCase("Static"))
			cursorModel = SQL_CURSOR_STATIC;
		else
			cursorModel = SQL_CURSOR_FORWARD_ONLY;

		switch (rsType) {
		case ResultSet.TYPE_FORWARD_ONLY:
			cursorModel = SQL_CURSOR_FORWARD_ONLY;
			break;
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
			cursorModel = SQL_CURSOR_STATIC;
			useCursor = true;
			break;
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			if (cursorModel == SQL_CURSOR_DYNAMIC && conn.cn_hasDynMixCurs)
				cursorModel = SQL_CURSOR_DYNAMIC;
			else
				cursorModel = SQL_CURSOR_KEYSET_DRIVEN;
			useCursor = true;
			break;
		}

		// concurrency types: 1(read only), 2(lock), 3(row version), 4(values)
		String concType = props.getProperty("CONCURRENCYTYPE");

		if (concType == null)
			concurrencyType = SQL_CONCUR_READ_ONLY;
		else if (concType.equalsIgnoreCase("Values"))
			concurrencyType = SQL_CONCUR_VALUES;
		else if (concType.equalsIgnoreCase("RowVer"))
			concurrencyType = SQL_CONCUR_ROWVER;
		else if (concType.equalsIgnoreCase("Lock"))
			concurrencyType = SQL_CONCUR_LOCK;
		else
			concurrencyType = SQL_CONCUR_READ_ONLY;

		if (rsConcurrency == ResultSet.CONCUR_UPDATABLE) {
			if (concurrencyType == SQL_CONCUR_READ_ONLY)
				concurrencyType = SQL_CONCUR_VALUES;
		} else
			concurrencyType = SQL_CONCUR_READ_ONLY;

		if (bPrepare) {
			try {
				if (this.conn.cn_hasJCalls)
					hStmt = this.server.dbsv_preparej(hConn, null, concurrencyType, cursorModel);
				else
					hStmt = OPLUtility.dbsv_preparej(this.server, hConn, null, concurrencyType, cursorModel);
				BufferCache.incStatement();
				this.conn.addHStmtToClose(hStmt);
			} catch (DRVException ex) {
				if (ex.errcode == 75)
					throw OPLMessage.makeException(OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
				throw OPLMessage.makeException(this.server, hStmt, hConn, ex);
			} catch (Exception ex) {
				throw BaseMessage.makeException(ex);
			}
		}
	}

	
	/**
	 * Adds a SQL command to the current batch of commmands for the
	 * statement. This method is optional.
	 *
	 * @param sql SQL command to add to be executed
	 * @throws SQLException
	 */
	public synchronized void addBatch(String sql) throws SQLException {
		if (stmtBatch == null)
			stmtBatch = new Vector();

		stmtBatch.add(new BatchCmd(sql, null));
	}

	/**
	 * Cancelling a statement is not supported; this method does nothing.
	 *
	 * @throws SQLException
	 */		
	public void cancel() throws SQLException {
	}


	protected boolean checkCallProc(String str) {
		StringTokenizer tokens = new StringTokenizer(str," {?=\t\n\r\f");
		String s = tokens.nextToken();

		if (s.equalsIgnoreCase("CALL"))
			return true;
		else
			return false;
	}


	protected boolean checkSelect(String str) {
		StringTokenizer tokens = new StringTokenizer(str," \t\n\r\f(");
		String s = tokens.nextToken();

		if (s.equalsIgnoreCase("SELECT"))
			return true;
		else 
			return false;
	}


	/**
	 * Check statement
	 *
	 * @exception java.sql.SQLException
	 *            if statement was closed
	 */
	private void check_stmt() throws SQLException {
		if (!isClosed && hStmt == 0) {
			try {
				hStmt = server.dbsv_cursor(hConn);
			} catch (DRVException ex) {
				throw OPLMessage.makeException(server, hConn, 0, ex);
			} catch (Exception ex) {
				throw BaseMessage.makeException(ex);
			}
			if (hStmt == 0)
				throw OPLMessage.makeException(server, hConn, OPLMessage.err_Could_not_obtain_statement_handle);
			BufferCache.incStatement();
			conn.addHStmtToClose(hStmt);
		}
		if (isClosed)
			throw OPLMessage.makeException(OPLMessage.err_noStmt);
	}

	/**
	 * Makes the set of commands in the current batch empty. This method is
	 * optional.
	 *
	 * @exception java.sql.SQLException
	 */		
	public synchronized void clearBatch() throws SQLException {
		if (stmtBatch != null)
			stmtBatch.clear();
	}


	/**
	 * Clears the warnings reported for this statement. Warnings are not
	 * kept, so this method does nothing.
	 *
	 * @exception java.sql.SQLException
	 */
	public void clearWarnings() throws SQLException {
	}


	/**
	 * Releases this <code>Statement</code> object's
	 * database and JDBC resources immediately instead of waiting for
	 * this to happen when it is automatically closed; it is closed when the
	 * connection is closed.
	 * <P><B>Note:</B> A <code>Statement</code> object is 
	 * automatically closed when it is garbage collected.
	 *
	 * @exception SQLException
	 */
	public synchronized void close() throws SQLException {
		if (hStmt != 0) {
			try {
				if (rsSet != null) {
					rsSet.stmt = null;
					rsSet.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (conn.hConn != 0)
					server.dbsv_endcursor(hStmt);
			} catch (Exception ex) {
			}
			conn.removeHStmtFromClose(hStmt);
			BufferCache.decStatement();
		}
		hStmt = 0;
		isClosed = true;
		rsSet = null;
		rsMetaData = null;
		useCursor = false;
		conn = null;
		server = null;

		clearWarnings();
		if (stmtBatch != null)
			stmtBatch.clear();
		stmtBatch = null;
	}

	
	protected paramDataset create_paramDataset(Vector params) throws SQLException {
		paramDataset prds = new paramDataset();

		Dataset paramData = null;
		Bindesc[] bnd_desc = null;
		Coldesc[] col_desc;
		Parameter param;
		int nInput = 0;
		OPLVar var;

		int paramCount = (params != null) ? params.size() : 0;

		if (paramCount > 0) {
			if (isCallProc && parDesc != null && !isClntClassify) {
				if (parDesc.length > params.size())
					throw OPLMessage.makeException(OPLMessage.err_Wrong_number_of_parameters);

				for (int i = 0; i < Math.min(parDesc.length, params.size()); i++) {
					String str = parDesc[i].label;
					char c = (str.length() > 1) ? str.charAt(0) : 0;
					char c1 = (str.length() > 1) ? str.charAt(1) : 0;
					if (c == '*' && (c1 == 'I' || c1 == 'B')) {
						nInput++;
						param = (Parameter)params.get(i);
						param.input = true;
					} else {
						param = (Parameter)params.get(i);
						param.input = false;
					}
				}
			} else {
				for (int i = 0; i < params.size(); i++) {
					param = (Parameter)params.get(i);
					switch (param.usage) {
					case 0:
					case 1:
					case 2:
						nInput++;
						param.input = true;
						break;
					default:
						param.input = false;
						break;
					}
				}
			}

			col_desc = new Coldesc[nInput];
			bnd_desc = new Bindesc[paramCount];
			nInput = 0;
			for (int i = 0; i < paramCount; i++) {
				param = (Parameter)params.get(i);
				int prec = param.length;
				if (param.sqlType == Types.LONGVARCHAR && param.typeStream == 3)
					prec /= 2;

				Coldesc coldesc = new Coldesc(param.sqlType, prec);
				Bindesc bindesc = new Bindesc();

				bindesc.sqlType = coldesc.sqlType;
				bindesc.cType = OPLUtility.cType2SQLCType(coldesc.fetchType);
				bindesc.precision = coldesc.precision;
				bindesc.scale = (short)param.scale;
				bindesc.usage = (short)((param.usage == 0) ? 1 : param.usage);
				bnd_desc[i] = bindesc;

				if (param.input)
					col_desc[nInput++] = coldesc;
			}

			paramData = Dataset.getEmpty(1, col_desc, conn.cn_hasParamOp);

			nInput = 0;
			for (int i = 0; i < paramCount; i++) {
				param = (Parameter)params.get(i);
				if (param.input) {
					var = paramData.getVar(server, hStmt, 0, nInput++, conn);
					if (param.value != null) {
						switch (param.jType) {
						case 1:
							var.setString((String)param.value);
							break;
						case 2:
							var.setBoolean(((Boolean)param.value).booleanValue());
							break;
						case 3:
							var.setInt(((Number)param.value).intValue());
							break;
						case 4:
							var.setLong(((Long)param.value).longValue());
							break;
						case 5:
							var.setBigDecimal((java.math.BigDecimal)param.value);
							break;
						case 6:
							var.setFloat(((Float)param.value).floatValue());
							break;
						case 7:
							var.setDouble(((Double)param.value).doubleValue());
							break;
						case 8:
							var.setBytes((byte[])param.value);
							break;
						case 9:
							var.setDate((Date)param.value);
							break;
						case 10:
							var.setTime((Time)param.value);
							break;
						case 11:
							var.setTimestamp((Timestamp)param.value);
							break;
						case 12:
							switch (param.typeStream) {
							case 1:
								var.setAsciiStream((InputStream)param.value, param.length);
								break;
							case 2:
								var.setBinaryStream((InputStream)param.value, param.length);
								break;
							case 3:
								var.setUnicodeStream((InputStream)param.value, param.length);
								break;
							case 4:
								var.setCharacterStream((Reader)param.value, param.length);
								break;
							default:
								throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_stream);
							}
							break;
						case 15:
							var.setBlob((Blob)param.value);
							break;
						case 16:
							var.setClob((Clob)param.value);
							break;
						default:
							throw OPLMessage.makeException(OPLMessage.err_Unknown_type_of_object);
						}
					}
				}
			}
		}

		prds.params = paramData;
		prds.params_desc = bnd_desc;

		return prds;
	}


	/**
	 * Executes a command that returns multiple result sets, multiple
	 * update counts or some combination of the two.
	 *
	 */
	public boolean execute(String sql) throws SQLException {
		check_stmt();

		return execute_qry(sql, null);
	}


	/**
	 * Submits a batch of commands to the database for execution. This
	 * method is optional.
	 *
	 * @return an array of update counts. The order of the updates counts
	 *	corresponds to the order the commands were added to the batch.
	 * @exception java.sql.SQLException if a database-access error occurs, or whenever
	 * a command is attempted to return a ResultSet
	 */
	public synchronized int[] executeBatch() throws SQLException {
		if (isClosed)
			throw OPLMessage.makeException(OPLMessage.err_noStmt);

		if (stmtBatch == null)
			return new int[0];

		if (conn.cn_hasJBatchCall)
			return executeBatch_Srv();
		else
			return executeBatch_Clnt();
	}


	private int[] executeBatch_Clnt() throws SQLException {
		int[] results;
		SQLException sqlex = null;

		int size = stmtBatch.size();
		results = new int[size];
		BatchCmd bcmd;
		int i = 0;

		try {
			for (i = 0; i < size; i++) {
				bcmd = (BatchCmd)stmtBatch.get(i);
				if (bcmd.sql != null) {
					if (checkSelect(bcmd.sql))
						throw OPLMessage.makeException(OPLMessage.err_Only_DDL_and_DML_command_can_be_executed);
				} else if (isSelect)
					throw OPLMessage.makeException(OPLMessage.err_Only_DDL_and_DML_command_can_be_executed);

				execute_qry(bcmd.sql, bcmd.parameters);

				if (rsSet != null) {
					rsSet = null;
					rsMetaData = null;
					throw OPLMessage.makeException(OPLMessage.err_Result_set_returned_for_batch_update);
				}

				results[i] = getUpdateCount();
			}

		} catch (SQLException ex) {
			int[] resnew = new int[i];
			System.arraycopy(results, 0, resnew, 0, i);
			sqlex = new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), resnew);
		}

		stmtBatch.clear();
		if (sqlex != null)
			throw sqlex;

		return results;
	}


	private int[] executeBatch_Srv() throws SQLException {
		SQLException sqlex = null;
		Executebatchres res;

		int size = stmtBatch.size();
		Batch batch[] = new Batch[size];
		BatchCmd bcmd;
		int i = 0;

		for (i = 0; i < size; i++) {
			try {
				bcmd = (BatchCmd)stmtBatch.get(i);
				paramDataset prds = create_paramDataset(bcmd.parameters);
				batch[i] = new Batch(bcmd.sql, prds.params_desc, prds.params);
			} catch (SQLException ex) {
				int[] empty = new int[0];
				BatchUpdateException bex = new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), empty);
				stmtBatch.clear();
				throw bex;
			}
		}

		try {
			res = server.dbsv_executebatchj(hStmt, batch);
		} catch (Exception ex) {
			SQLException xex = BaseMessage.makeException(ex);
			int[] empty = new int[0];
			for (i = 0; i < size; i++) {
				if (batch[i].parameters != null)
					batch[i].parameters.close();
				batch[i] = null;
			}

			BatchUpdateException bex = new BatchUpdateException(xex.getMessage(), xex.getSQLState(), xex.getErrorCode(), empty);
			stmtBatch.clear();
			throw bex;
		}

		for (i = 0; i < size; i++) {
			if (batch[i].parameters != null)
				batch[i].parameters.close();
			batch[i] = null;
		}

		int[] results = res.results;
		if (res.batchError != 0) {
			DRVException drwex = new DRVException(res.batchError);
			sqlex = OPLMessage.makeException(server, hStmt, hConn, drwex);
		}

		stmtBatch.clear();
		if (sqlex != null)
			throw new BatchUpdateException(sqlex.getMessage(), sqlex.getSQLState(), sqlex.getErrorCode(), results);

		return results;
	}


	/**
	 * Executes a SQL statement that returns a single <code>ResultSet</code>.
	 *
	 * @param sql typically a static SQL SELECT statement
	 * @return a ResultSet that contains the data produced by the
	 * query; never null
	 * @exception java.sql.SQLException
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		execute(sql);

		if (rsSet == null)
			throw OPLMessage.makeException(OPLMessage.err_No_results_returned);

		return rsSet;
	}

	
	/**
	 * Executes a SQL INSERT, UPDATE or DELETE statement. In addition 
	 * SQL statements that return nothing such as SQL DDL statements 
	 * can be executed.
	 *
	 * @param sql a SQL INSERT, UPDATE or DELETE statement or a SQL 
	 *            statement that returns nothing
	 * @return either the row count for INSERT, UPDATE or DELETE; or 
	 * 0 for SQL statements that return nothing
	 * @exception java.sql.SQLException
	 */
	public int executeUpdate(String sql) throws SQLException {
		execute(sql);

		if (rsSet != null)
			throw OPLMessage.makeException(OPLMessage.err_Results_returned);

		return getUpdateCount();
	}

	
	protected synchronized boolean execute_qry(String str, Vector params) throws SQLException {
		if (rsSet != null)
			rsSet.close();

		rsSet = null;
		rsMetaData = null;
		rowsProcessed = 0;

		Coldesc[] col_desc = null;
		Executejres resj;
		paramDataset prds;
		boolean usePrefetch = false;
		int nRowSetSize = rowSetSize;
		boolean cursorLibraryEnd = false;

		// test sql string
		if (str != null) {
			isSelect = checkSelect(str);
			isCallProc = (isSelect) ? false : checkCallProc(str);
		}

		if (fetchBufferSize == -1) {
			if (useCursor) { // can be used for TYPE_SCROLL_INSENSITIVE && TYPE_SCROLL_SENSITIVE
				if (rowSetSize == 1 && (
						cursorModel == SQL_CURSOR_STATIC ||
						(cursorModel == SQL_CURSOR_KEYSET_DRIVEN && ksSize == 0))) {
					usePrefetch = true;
					nRowSetSize = 10;
				}
			} else {
				if (rowSetSize == 1)
					usePrefetch = true;
			}
		}
		if (useCursor == false && rowSetSize == 1) // simple case
			usePrefetch = true;

		/* cli execute method */

		prds = create_paramDataset(params);
		try {
			if (conn.cn_hasJCalls)
				resj = server.dbsv_executej(hStmt, str, prds.params, prds.params_desc, nRowSetSize);
			else
				resj = OPLUtility.dbsv_executej(server, conn, hStmt, str, prds.params, prds.params_desc, nRowSetSize, cursorModel);
		} catch (DRVException ex) {
			if (ex.errcode == 75)
				throw OPLMessage.makeException(OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
			throw OPLMessage.makeException(server, hStmt, hConn, ex);
		} catch (Exception ex) {
			throw BaseMessage.makeException(ex);
		} finally {
			if (prds.params != null)
				prds.params.close();
		}

		switch (resj.sts) {
		case 0:
			break;
		case 80: // output parameters to fetch
			cursorLibraryEnd = true;
			break;
		case 75: // call not supported
			throw OPLMessage.makeException(OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
		default:
			throw OPLMessage.makeException(server, hStmt, hConn, new DRVException(resj.sts));
		}

		int nRowSetSizeRes;
		if (usePrefetch)
			nRowSetSizeRes = resj.rowSetSize;
		else
			nRowSetSizeRes = rowSetSize = resj.rowSetSize;

		rowsProcessed = resj.rowsProcessed;

		if (rowsProcessed < 0)
			rowsProcessed = 0;
		parDesc = resj.parDesc;
		Coldesc[] info = resj.colDesc;
		if (isSelect)
			col_desc = resj.colDesc;
		else if (isCallProc && !cursorLibraryEnd && info != null && info.length > 0) {
			if (info[0].label.length() > 1) {
				char c = info[0].label.charAt(0);
				char c1 = info[0].label.charAt(1);
				if (c != '*' || (c1 != 'I' && c1 != 'O' && c1 != 'B' && c1 != 'U'))
					col_desc = resj.colDesc;
			} else
				col_desc = resj.colDesc;
		}

		bChangeCursType = false;
		int plocalRSConcurrency = rsConcurrency;
		int plocalRSType = rsType;
		int plocalCursorModel = cursorModel;
		int plocalConcurrencyType = concurrencyType;
		if (isCallProc && cursorModel != SQL_CURSOR_FORWARD_ONLY && cursorModel != SQL_CURSOR_STATIC) {
			procCursType = OPLUtility.getIntegerInfo(server, hStmt, 839057414);

			procConcType = OPLUtility.getIntegerInfo(server, hStmt, 839057415);
			if (procConcType == 1)
				procRsConcurrency = java.sql.ResultSet.CONCUR_READ_ONLY;
			else
				procRsConcurrency = java.sql.ResultSet.CONCUR_UPDATABLE;

			if (procCursType == 1 || procCursType == 2)
				procRsType = java.sql.ResultSet.TYPE_SCROLL_SENSITIVE;
			else if (procCursType == 3)
				procRsType = java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
			else
				procRsType = java.sql.ResultSet.TYPE_FORWARD_ONLY;
			// to change in RS
			bChangeCursType = true;
			plocalCursorModel = procCursType;
			plocalConcurrencyType = procConcType;
			plocalRSConcurrency = procRsConcurrency;
			plocalRSType = procRsType;
		}

		if (col_desc != null && col_desc.length > 0) {
			rsMetaData = new OPLResultSetMetaData(col_desc);
			rsSet = new OPLResultSet(
				server,
				conn,
				this,
				hStmt,
				rsMetaData,
				ksSize,
				nRowSetSizeRes,
				usePrefetch,
				plocalRSConcurrency,
				plocalRSType,
				plocalCursorModel,
				plocalConcurrencyType);
		}

		existsMoreResults = true; // optimistic
		if ((!conn.cn_spOutDeferFetch || cursorLibraryEnd) && hasOutputParameters && parDesc != null && conn.cn_hasJCalls && rsSet == null)
			fetch_OutParams();

		if (rsSet != null)
			return true;

		return false;
	}

	private void fetch_OutParams() throws SQLException {
		Fetchprocjres procres;
		try {
			procres = server.dbsv_fetchprocj(hStmt);
		} catch (DRVException ex) {
			throw OPLMessage.makeException(server, hStmt, hConn, ex);
		} catch (Exception ex) {
			throw BaseMessage.makeException(ex);
		}

		if (procres != null) {
			Dataset outdata = procres.fetchdata;
			if (outdata != null && outdata.nCols > 0 && outdata.nRows == 1) {
				Parameter param = null;
				int k = 0;
				int byUsage = 0;
				boolean doFetch = false;
				OPLVar var;

				for (int j = 0; j < parDesc.length; j++) {
					doFetch = false;
					// check usage
					if (byUsage == 0) {
						String str = parDesc[j].label;					
						char c = (str.length() > 1) ? str.charAt(0) : 0;
						char c1 = (str.length() > 1) ? str.charAt(1) : 0;
						if (c == '*' && (c1 == 'O' || c1 == 'B')) {
							doFetch = true;
							param = (Parameter)parameters.get(j);
						}
						if (c == '*' && c1 == 'U')
							byUsage = 1;
					}

					if (byUsage != 0) {
						param = (Parameter)parameters.get(j);
						if (param.usage == 2 || param.usage == 4)
							doFetch = true;
					}

					if (doFetch && param != null) {
						var = outdata.getVar(server, hStmt, 0, k++, conn);

						if (var.isNull()) {
							param.value = null;
						} else {
							switch (OPLUtility.OdbcTypeToJdbc(param.sqlType)) {
							case Types.BIT:
								param.value = new Boolean(var.getBoolean());
								param.jType = 2;
								break;
							case Types.TINYINT:
							case Types.SMALLINT:
							case Types.INTEGER:
								param.value = new Integer(var.getInt());
								param.jType = 3;
								break;
							case Types.BIGINT:
								param.value = new Long(var.getLong());
								param.jType = 4;
								break;
							case Types.DECIMAL:
							case Types.NUMERIC:
								param.value = var.getBigDecimal();
								param.jType = 5;
								break;
							case Types.REAL:
								param.value = new Float(var.getFloat());
								param.jType = 6;
								break;
							case Types.FLOAT:
							case Types.DOUBLE:
								param.value = new Double(var.getDouble());
								param.jType = 7;
								break;
							case Types.BINARY:
							case Types.VARBINARY:
							case Types.LONGVARBINARY:	
								param.value = var.getBytes();
								param.jType = 8;
								break;
							case Types.CHAR:
							case Types.VARCHAR:
							case Types.LONGVARCHAR:
								param.value = var.getString();
								param.jType = 1;
								break;
							case Types.DATE:
								param.value = var.getDate();
								param.jType = 9;
								break;
							case Types.TIME:
								param.value = var.getTime();
								param.jType = 10;
								break;
							case Types.TIMESTAMP:
								param.value = var.getTimestamp();
								param.jType = 11;
								break;
							default:
								param.value = var.getString();
								param.jType = 1;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Called by the garbage collector on an object when garbage collection
	 * determines that there are no more references to the object.
	 *
	 */
	public synchronized void finalize() throws Throwable {
		close();
	}



	/**
	 * Retrieves the concurrency mode of the result sets created
	 * by the Statement object.
	 *
	 * @exception java.sql.SQLException
	 */
	public int getConcurrency() throws SQLException {
		check_stmt();
		return OPLUtility.getIntegerInfo(server, hStmt, 839057415);
	}

	
	/**
	 * Retrieves the <code>Connection</code> object
	 * that produced this <code>Statement</code> object.
	 * @return the connection that produced this statement
	 * @exception java.sql.SQLException
	 * @see Connection
	 */
	public Connection getConnection() throws SQLException {
		return conn;
	}


	/**
	 * Retrieves the cursor model of the Statement
	 *
	 * @exception java.sql.SQLException
	 */
	public int getCursorType() throws SQLException {
		check_stmt();
		return OPLUtility.getIntegerInfo(server, hStmt, 839057414);
	}


	/**
	 * getFetchDirection
	 *
	 * @return Value of fetchDirection
	 */
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}


	/**
	 * getFetchSize
	 *
	 * @return Value of fetchSize
	 */
	public int getFetchSize() throws SQLException {
		return fetchBufferSize;
	}

	/**
	 * getKeySetSize
	 * @exception java.sql.SQLException
	 */
	public int getKeySetSize() throws SQLException {
		check_stmt();
		ksSize = OPLUtility.getIntegerInfo(server, hStmt, 839057416);
		return ksSize;
	}

	/**
	 * getMaxFieldSize
	 *
	 * @return Value of max field size
	 */
	public int getMaxFieldSize() throws SQLException {
		check_stmt();
		return OPLUtility.getIntegerInfo(server, hStmt, 839057411);
	}


	/**
	 * getMaxRows
	 *
	 * @return Value of max row number
	 */
	public int getMaxRows() throws SQLException {
		check_stmt();
		return OPLUtility.getIntegerInfo(server, hStmt, 839057409);
	}


	/**
	 * Moves to a <code>Statement</code> object's next result.  It returns true if
	 * this result is a <code>ResultSet</code> object.  This method also
	 * implicitly closes any current <code>ResultSet</code> object obtained with the method <code>getResultSet</code>.
	 *
	 * <P>There are no more results when (!getMoreResults() && (getUpdateCount() == -1))
	 *
	 * @return true if the next result is a ResultSet; false if it is an
	 *	update count or there are no more results
	 * @exception java.sql.SQLException
	 */
	public synchronized boolean getMoreResults() throws SQLException {
		check_stmt();

		if (rsSet != null) {
			rsSet.stmt = null;
			rsSet.close();
		}

		rsSet = null;
		rsMetaData = null;

		boolean usePrefetch = false;
		int nRowSetSize = rowSetSize;
		boolean cursorLibraryEnd = false;
		Coldesc[] col_desc = null;

		try {
			server.dbsv_moreresults(hStmt);
		} catch (DRVException ex) {
			switch (ex.errcode) {
			case 73: // no more results
				existsMoreResults = false;
				break;
			case 80: // output parameters to fetch
				cursorLibraryEnd = true;
				break;
			default:
				throw OPLMessage.makeException(server, hStmt, hConn, ex);
			}
		} catch (Exception ex) {
			throw BaseMessage.makeException(ex);
		}

		if (cursorLibraryEnd) {
			if (hasOutputParameters && parDesc != null && conn.cn_hasJCalls)
				fetch_OutParams();
			try {
				server.dbsv_moreresults(hStmt);
			} catch (DRVException ex) {
				if (ex.errcode != 73)
					throw OPLMessage.makeException(server, hStmt, hConn, ex);
				existsMoreResults = false;
			} catch (Exception ex) {
				throw BaseMessage.makeException(ex);
			}
		}

		if (existsMoreResults) {
			try {  	
				col_desc = server.dbsv_describecolumns(hStmt);
				if (col_desc != null && col_desc.length > 0)
					rowsProcessed = -1;
				else {
					rowsProcessed = OPLUtility.getIntegerInfo(server, hStmt, 838926336);
					rowsProcessed = (rowsProcessed < 0) ? 0 : rowsProcessed;
				}
			} catch (DRVException ex) {
				throw OPLMessage.makeException(server, hStmt, hConn, ex);
			} catch (Exception ex) {
				throw BaseMessage.makeException(ex);
			}
		}

		if (col_desc != null && col_desc.length > 0) {
			if (fetchBufferSize == -1) {
				if (useCursor) { // can be used for TYPE_SCROLL_INSENSITIVE && TYPE_SCROLL_SENSITIVE
					if (rowSetSize == 1 && (
							cursorModel == SQL_CURSOR_STATIC ||
							(cursorModel == SQL_CURSOR_KEYSET_DRIVEN && ksSize == 0))) {
						usePrefetch = true;
						nRowSetSize = 10;
						OPLUtility.setIntegerInfo(server, hStmt, 839057417, nRowSetSize);
					}
				} else {
					if (rowSetSize == 1)
						usePrefetch = true;
				}
			}
			if (useCursor == false && rowSetSize == 1)	// simple case
				usePrefetch = true;

			int plocalRSConcurrency = rsConcurrency;
			int plocalRSType = rsType;
			int plocalCursorModel = cursorModel;
			int plocalConcurrencyType = concurrencyType;
			if (isCallProc && bChangeCursType) {
				plocalCursorModel = procCursType;
				plocalConcurrencyType = procConcType;
				plocalRSConcurrency = procRsConcurrency;
				plocalRSType = procRsType;
			}

			rsMetaData = new OPLResultSetMetaData(col_desc);
			rsSet = new OPLResultSet(
				server,
				conn,
				this,
				hStmt,
				rsMetaData,
				ksSize,
				nRowSetSize,
				usePrefetch,
				plocalRSConcurrency,
				plocalRSType,
				plocalCursorModel,
				plocalConcurrencyType);
		}

		if (rsSet != null) {
			return true;
		} else {
			try {
				server.dbsv_close(hStmt);
			} catch (Exception ex) {
			}
		}

		return false;
	}


	/**
	 * Retrieves the number of seconds the driver will
	 * wait for a query to execute.  If the limit is exceeded, a
	 * SQLException is thrown.
	 *
	 * @exception java.sql.SQLException
	 */
	public int getQueryTimeout() throws SQLException {
		check_stmt();
		return OPLUtility.getIntegerInfo(server, hStmt, 839057408);
	}


	/**
	 * Returns the current result as a <code>ResultSet</code> object.
	 * This method should be called only once per result.
	 *
	 * @return the current result as a ResultSet object or
	 *	null if the result is an update count or there are no more results
	 * @exception java.sql.SQLException
	 * @see #execute
	 */
	public ResultSet getResultSet() throws SQLException {
		return rsSet;
	}

	//--------------------------JDBC 2.0-----------------------------

	/**
	 * JDBC 2.0
	 *
	 * Determine the result set concurrency of ResultSet objects produced
	 * by this Statement.
	 *
	 * @return the concurrency type: CONCUR_READ_ONLY or CONCUR_UPDATABLE
	 * @exception SQLException if a database access error occurs
	 */
	public int getResultSetConcurrency() throws SQLException {
		return rsConcurrency;
	}


	/**
	 * Determine the result set holdability of ResultSet objects produced
	 * by this Statement.
	 *
	 * @return the holdability the statement was created with
	 */
	public int getResultSetHoldability() throws SQLException {
		return rsHoldability;
	}


	/**
	 * JDBC 2.0
	 *
	 * Determine the result set type of ResultSet objects produced
	 * by this Statement.
	 *
	 * @return the result set type: TYPE_FORWARD_ONLY,
	 *	TYPE_SCROLL_INSENSITIVE or TYPE_SCROLL_SENSITIVE
	 * @exception SQLException if a database access error occurs
	 * @see ResultSet
	 */
	public int getResultSetType() throws SQLException {
		return rsType;
	}


	/**
	 * JDBC 2.0
	 *
	 * Retrieve the last result set as a RowSet
	 *
	 */
	public RowSet getRowSet() throws SQLException {
		return rsSet;
	}


	/**
	 * getRowSetSize
	 *
	 * Retrieve row set size
	 *
	 */
	public int getRowSetSize() throws SQLException {
		check_stmt();
		rowSetSize = OPLUtility.getIntegerInfo(server, hStmt, 839057417); 
		return rowSetSize;
	}
	
	/**
	 * Retrieves the current result as an update count;
	 * if the result is a <code>ResultSet</code> object or there are no more results, 
	 * -1  is returned. This method should be called only once per result.
	 *
	 * <P>The only way to tell for sure that the result is an update
	 * count is to first test to see if it is a result set. If it is not,
	 * it is an update count.
	 *
	 * @return the current result as an update count;
	 * -1  if the current result is a ResultSet object 
	 * or there are no more results
	 * @exception java.sql.SQLException
	 */

	public int getUpdateCount() throws SQLException {
		if (rsSet == null)
			if (existsMoreResults)
				return rowsProcessed;
		return -1;
	}


	/**
	 * Warnings are not kept for statements; always returns null.
	 *
	 * @return null
	 * @exception java.sql.SQLException
	 */
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}


	/**
	 * Retrieves whether this Statement has been closed.
	 */
	public boolean isClosed() throws SQLException {
		return isClosed;
	}


	/**
	 * Sets the concurrency type for <code>ResultSet</code> objects
	 * generated by all future calls to <code>executeQuery</code> in this
	 * <code>Statement</code> object.
	 *
	 * @param concType - the driver concurrency type; 1 means read only
	 * @exception java.sql.SQLException - if a database-access error occurs
	 */
	public synchronized void setConcurrency(int concType) throws SQLException {
		check_stmt();

		try {
			OPLUtility.setIntegerInfo(server, hStmt, 839057415, concType);
		} catch (SQLException ex) {
			if (ex.getErrorCode() == 75)
				throw OPLMessage.makeException(OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
			else 
				throw ex;
		}

		concurrencyType = concType;
		if (concurrencyType == SQL_CONCUR_READ_ONLY)
			rsConcurrency = java.sql.ResultSet.CONCUR_READ_ONLY;
		else
			rsConcurrency = java.sql.ResultSet.CONCUR_UPDATABLE;
	}


	/**
	 * Defines the SQL cursor name that will be used by
	 * subsequent <code>OPLStatement</code> object <code>execute</code> methods.
	 * This name can then be used in SQL positioned update/delete
	 * statements to identify the current row in the <code>ResultSet</code>
	 * object generated by this statement.
	 *
	 * <P><B>Note:</B> By definition, positioned update/delete execution must be
	 * done by a different <code>Statement</code> object than the one which
	 * generated the <code>ResultSet</code> being used for positioning.  Also,
	 * cursor names must be unique within a Connection.
	 *
	 * @param name by which the SQL cursor can be identified in
	 * subsequent <code>OPLStatement</code> object <code>execute</code> methods
	 *
	 * @exception java.sql.SQLException 
	 */
	public void setCursorName(String name) throws SQLException {
		check_stmt();
		try {
			server.dbsv_setcursorname(hStmt, name);
		} catch (DRVException ex) {
			throw OPLMessage.makeException(server, hStmt, hConn, ex);
		} catch (Exception ex) {
			throw BaseMessage.makeException(ex);
		}
	}

	/**
	 * Set cursor model type
	 *
	 * @param cModel
	 * @exception java.sql.SQLException 
	 */

	public synchronized void setCursorType(int cModel) throws SQLException {
		check_stmt();

		try {
			OPLUtility.setIntegerInfo(server, hStmt, 839057414, cModel);
		} catch (SQLException ex) {
			if (ex.getErrorCode() == 75)
				throw OPLMessage.makeException(OPLMessage.err_Server_doesnt_support_the_requested_ResultSet_type);
			else 
				throw ex;
		}

		cursorModel = cModel;
		useCursor = (cursorModel != SQL_CURSOR_FORWARD_ONLY); 

		if (cursorModel == SQL_CURSOR_KEYSET_DRIVEN || cursorModel == SQL_CURSOR_DYNAMIC)
			rsType = java.sql.ResultSet.TYPE_SCROLL_SENSITIVE;
		else if (cursorModel == SQL_CURSOR_STATIC)
			rsType = java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE;
		else
			rsType = java.sql.ResultSet.TYPE_FORWARD_ONLY;
	}


	/**
	 * If escape scanning is on (the default) the driver will do
	 * escape substitution before sending the SQL to the database.
	 *
	 * @param enable a standard boolean value
	 * @exception java.sql.SQLException
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		check_stmt();
		OPLUtility.setIntegerInfo(server, hStmt, 839057410, enable ? 1 : 0);
	}


	/**
	 * setFetchDirection
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public void setFetchDirection(int fetchDir) throws SQLException {
		switch (fetchDir) {
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			fetchDirection = fetchDir;
			break;
		default:
			throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'direction'", "'setFetchDirection()'");
		}
	}


	/**
	 * setFetchSize
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public synchronized void setFetchSize(int rows) throws SQLException {
		if (rows < 0)
			throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'rows'", "'setFetchSize()'");
		if (rows > 0) {
			fetchBufferSize = rows;
			if (useCursor)
				setRowSetSize(rows);
		}
	}


	/**
	 * setKeySetSize
	 *
	 * @exception java.sql.SQLException
	 */
	public synchronized void setKeySetSize(int rows) throws SQLException {
		check_stmt();
		OPLUtility.setIntegerInfo(server, hStmt, 839057416, rows);
		ksSize = rows;
	}


	/**
	 * The maximum column size  defines the maximum number
	 * of bytes that may be returned for any column.
	 * If the limit is exceeded, the excess data is silently discarded.
	 *
	 * @param max the new max column size limit; zero means unlimited
	 * @exception java.sql.SQLException
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		if (max < 0)
			throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'max'", "'setMaxFieldSize()'");
		check_stmt();
		OPLUtility.setIntegerInfo(server, hStmt, 839057411, max);
	}


	/**
	 * The maximum row number  defines the maximum number
	 * of rows that ResultSets can contain.
	 * If the limit is exceeded, the excess rows are silently dropped.
	 *
	 * @param max the new max rows limit; zero means unlimited
	 * @exception java.sql.SQLException
	 */
	public void setMaxRows(int max) throws SQLException {
		if (max < 0)
			throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'max'", "'setMaxRows()'");
		check_stmt();
		OPLUtility.setIntegerInfo(server, hStmt, 839057409, max);
	}


	/**
	 * The queryTimeout limit is the number of seconds the
	 * driver will wait for a query to execute.
	 * If the limit is exceeded, a SQLException is thrown.
	 *
	 * @param seconds - the new query timeout limit in seconds
	 * @exception java.sql.SQLException
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		if (seconds < 0)
			throw OPLMessage.makeExceptionV(OPLMessage.err_Invalid_value_for_the_parameter_XX_in_the_method_YY, "'seconds'", "'setQueryTimeout()'");
		check_stmt();
		try {
			OPLUtility.setIntegerInfo(server, hStmt, 839057408, seconds);
		} catch (SQLException ex) {}
	}


	/**
	 * setRowSetSize
	 *
	 * @exception SQLException if a database access error occurs
	 */
	public synchronized void setRowSetSize(int rows) throws SQLException {
		check_stmt();
		rowSetSize = rows;
		OPLUtility.setIntegerInfo(server, hStmt, 839057417, rows);
		fetchBufferSize = rows;
	}


	/**
	 * useBookmarks
	 *
	 *
	 * @exception java.sql.SQLException
	 */
	public synchronized void useBookmarks(boolean enable) throws SQLException {
		check_stmt();
		if (enable)
			OPLUtility.setIntegerInfo(server, hStmt, 839057420, 1);
		else
			OPLUtility.setIntegerInfo(server, hStmt, 839057420, 0);
	}

	// JDBC 3/4 methods this driver has no logic for
	public boolean getMoreResults(int current) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getMoreResults()'"); }
	public ResultSet getGeneratedKeys() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'getGeneratedKeys()'"); }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'executeUpdate()'"); }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'executeUpdate()'"); }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'executeUpdate()'"); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'execute()'"); }
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'execute()'"); }
	public boolean execute(String sql, String[] columnNames) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'execute()'"); }
	public void setPoolable(boolean poolable) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'setPoolable()'"); }
	public boolean isPoolable() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isPoolable()'"); }
	public void closeOnCompletion() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'closeOnCompletion()'"); }
	public boolean isCloseOnCompletion() throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isCloseOnCompletion()'"); }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'unwrap()'"); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw OPLMessage.makeExceptionV(OPLMessage.err_Method_XX_not_yet_implemented, "'isWrapperFor()'"); }
}
