/*
 * The JNI side of the local agent library: OPLClientConn loads the library (System.loadLibrary)
 * for a URL whose host names a local agent (ODBC, UDBC, ORACLE7, ...) and then reaches the agent
 * through this class. Every dbsv_ call of Api, with dbsv_connect and dbsv_endconnect, is a native
 * method of that library; the application event listeners and the connection they are told about
 * are kept here in Java, as RPCApi keeps them.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;

import openlink.sql.AppEventListener;

/**
 * Implements Api by calling the local agent library through JNI.
 */
class CApi implements Api
{
	/**
	 * The charset is kept for the library, which converts the strings it exchanges with it.
	 */
	CApi (String charset)
	{
		this.charset = charset;
	}

	/**
	 * Opens the connection to the database and returns its handle.
	 */
	public native int dbsv_connect (String svt, String database, String options, String capi,
		String uid, String pwd, boolean readOnly, String application)
		throws DRVException;

	/**
	 * Closes the connection that dbsv_connect opened.
	 */
	public native void dbsv_endconnect (int hConn);

	/**
	 * Every call from here to dbsv_typeinfo names its target by a statement id, except
	 * dbsv_nativesql and dbsv_savepointj, which take a connection id; being native, each resolves
	 * against the loaded library, and calling one before the library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native void dbsv_bind(int stmt_id, Bindesc[] desc)
		throws IOException, DRVException;

	public native void dbsv_cancel(int stmt_id)
		throws IOException, DRVException;

	public native void dbsv_close(int stmt_id)
		throws IOException, DRVException;

	public native void dbsv_columnprivileges(int stmt_id, DDColumnPrivileges par)
		throws IOException, DRVException;

	public native void dbsv_columns(int stmt_id, DDColumns par)
		throws IOException, DRVException;

	public native void dbsv_commit(int stmt_id)
		throws IOException, DRVException;

	public native int dbsv_cursor(int stmt_id)
		throws IOException, DRVException;

	public native Coldesc[] dbsv_describecolumns(int stmt_id)
		throws IOException, DRVException;

	public native Coldesc[] dbsv_describeparams(int stmt_id)
		throws IOException, DRVException;

	public native void dbsv_endcursor(int stmt_id)
		throws IOException, DRVException;

	public native ErrInfo dbsv_errinfo(int stmt_id)
		throws IOException, DRVException;

	public native void dbsv_execute(int stmt_id)
		throws IOException, DRVException;

	/**
	 * dbsv_execute2 and dbsv_executej take the command text with its parameter data and bind
	 * descriptors in one call, where dbsv_prepare then dbsv_execute split them; dbsv_executej also
	 * takes exec_flags and answers an Executejres instead of nothing.
	 */
	public native void dbsv_execute2(int stmt_id, String cmd, Dataset parm_data, Bindesc[] parm_desc)
		throws IOException, DRVException;

	public native Executebatchres dbsv_executebatchj(int stmt_id, Batch[] par)
		throws IOException, DRVException;

	public native Executejres dbsv_executej(int stmt_id, String cmd, Dataset parm_data, Bindesc[] parm_desc, int exec_flags)
		throws IOException, DRVException;

	/**
	 * The three extended fetches take the same row and column descriptors; dbsv_extendedfetch2 and
	 * dbsv_extendedfetch2j add a fetchType, and all answer an Xfetchres.
	 */
	public native Xfetchres dbsv_extendedfetch(int stmt_id, int row, Coldesc[] desc)
		throws IOException, DRVException;

	public native Xfetchres dbsv_extendedfetch2(int stmt_id, int row, int fetchType, Coldesc[] desc)
		throws IOException, DRVException;

	public native Xfetchres dbsv_extendedfetch2j(int stmt_id, int row, int fetchType, Coldesc[] desc)
		throws IOException, DRVException;

	public native Dataset dbsv_fetch(int stmt_id, short lrow_num, Coldesc[] desc)
		throws IOException, DRVException;

	public native Fetchprocjres dbsv_fetchprocj(int stmt_id)
		throws IOException, DRVException;

	public native void dbsv_foreignkeys(int stmt_id, DDForeignKeys par)
		throws IOException, DRVException;

	public native String dbsv_getcursorname(int stmt_id)
		throws IOException, DRVException;

	/**
	 * dbsv_getdata and dbsv_getdataj take the same column number, fetch type and count, and both
	 * answer a Getdatares.
	 */
	public native Getdatares dbsv_getdata(int stmt_id, int col_num, int fetchType, int count)
		throws IOException, DRVException;

	public native Getdatares dbsv_getdataj(int stmt_id, int col_num, int fetchType, int count)
		throws IOException, DRVException;

	/**
	 * The driver parameter calls exchange values as Object arrays selected by the par code, read
	 * here and written by dbsv_setdrvparameter.
	 */
	public native Object[] dbsv_getdrvparameter(int stmt_id, int par)
		throws IOException, DRVException;

	public native void dbsv_moreresults(int stmt_id)
		throws IOException, DRVException;

	public native String dbsv_nativesql(int con_id, String tquery)
		throws IOException, DRVException;

	public native void dbsv_parameters(int stmt_id, Dataset result_con)
		throws IOException, DRVException;

	public native void dbsv_prepare(int stmt_id, String cmd)
		throws IOException, DRVException;

	public native int dbsv_preparej(int stmt_id, String cmd, int concurrency, int cursorModel)
		throws IOException, DRVException;

	public native void dbsv_primarykeys(int stmt_id, DDPrimaryKeys par)
		throws IOException, DRVException;

	public native void dbsv_procedurecolumns(int stmt_id, DDProcedureColumns par)
		throws IOException, DRVException;

	public native void dbsv_procedures(int stmt_id, DDProcedures par)
		throws IOException, DRVException;

	public native void dbsv_rollback(int stmt_id)
		throws IOException, DRVException;

	public native void dbsv_savepointj(int con_id, int operation, String savePoint)
		throws IOException, DRVException;

	public native void dbsv_setcursorname(int stmt_id, String name)
		throws IOException, DRVException;

	public native void dbsv_setdrvparameter(int stmt_id, int par, Object[] data)
		throws IOException, DRVException;

	public native short[] dbsv_setpos(int stmt_id, int row, short op, short lock, Dataset data, short[] colNumbers)
		throws IOException, DRVException;

	public native void dbsv_specialcolumns(int stmt_id, DDSpecialColumns par)
		throws IOException, DRVException;

	public native void dbsv_statistics(int stmt_id, DDStatistics par)
		throws IOException, DRVException;

	public native void dbsv_tableprivileges(int stmt_id, DDTablePrivileges par)
		throws IOException, DRVException;

	public native void dbsv_tables(int stmt_id, DDTables par)
		throws IOException, DRVException;

	public native void dbsv_typeinfo(int stmt_id, short datatype)
		throws IOException, DRVException;

	/**
	 * Each XA call takes the connection id and a resource manager id and answers an int return
	 * code for the caller to check, with failures of the call itself surfacing as IOException or
	 * DRVException; dbsv_xaclose and dbsv_xaopen carry the xa_info string, the others an XID.
	 */
	public native int dbsv_xaclose(int con_id, String xa_info, int rmid, int flags)
		throws IOException, DRVException;

	public native int dbsv_xacommit(int con_id, XID xid, int rmid, int flags)
		throws IOException, DRVException;

	public native int dbsv_xaend(int con_id, XID xid, int rmid, int flags)
		throws IOException, DRVException;

	public native int dbsv_xaforget(int con_id, XID xid, int rmid, int flags)
		throws IOException, DRVException;

	public native int dbsv_xaopen(int con_id, int mode, String xa_info, int rmid, int flags)
		throws IOException, DRVException;

	public native int dbsv_xaprepare(int con_id, XID xid, int rmid, int flags)
		throws IOException, DRVException;

	/**
	 * dbsv_xarecover, given a count, answers an Xarcvrres rather than an int return code.
	 */
	public native Xarcvrres dbsv_xarecover(int con_id, int count, int rmid, int flags)
		throws IOException, DRVException;

	public native int dbsv_xarollback(int con_id, XID xid, int rmid, int flags)
		throws IOException, DRVException;

	public native int dbsv_xastart(int con_id, XID xid, int rmid, int flags)
		throws IOException, DRVException;

	/**
	 * Locks the Vector itself, the same monitor removeAppEventListener holds, so an add cannot
	 * fall between its remove and its size; a listener added twice is held twice.
	 */
	public void addAppEventListener (AppEventListener l)
	{
		synchronized (listeners)
		{
			listeners.add (l);
		}
	}

	/**
	 * Returns the number of listeners left after removal.
	 */
	public int removeAppEventListener (AppEventListener l)
	{
	// Vector.remove drops only the first equal entry, so a listener added twice needs two
	// removals; removing one never added changes nothing and still answers the current count, and
	// zero means none are left.
	int ret;

		synchronized (listeners)
		{
			listeners.remove (l);
			ret = listeners.size ();
		}

		return ret;
	}

	/**
	 * Replaces any connection and flag set before; the listener list is left as it is, so
	 * listeners added earlier stay in it.
	 */
	public void setConnection (Connection c, boolean isEventSupported)
	{
		this.conn = c;
		this.isEventSupported = isEventSupported;
	}

	private String			charset;
	/**
	 * Null until setConnection is called.
	 */
	private Connection		conn;
	private boolean			isEventSupported;
	/**
	 * Created with the object, so never null; add and remove both lock on it.
	 */
	private Vector			listeners = new Vector ();
}
