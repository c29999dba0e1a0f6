/*
 * Declares the operations an implementation must provide, nearly all named dbsv_ and each taking
 * an integer statement or connection id first. Every dbsv_ method declares both
 * java.io.IOException and DRVException, so a caller must handle a failed exchange as well as a
 * driver error. Most calls key on stmt_id, while dbsv_nativesql, dbsv_savepointj and the dbsv_xa
 * group key on con_id. Parameters travel as a Bindesc descriptor array paired with a Dataset of
 * values, the same pair a Batch holds. The last three methods register and remove AppEventListener
 * objects and attach a java.sql.Connection.
 */
package openlink.jdbc2;

import java.sql.Connection;

import openlink.sql.AppEventListener;

interface Api {
    public void dbsv_bind(int stmt_id, Bindesc[] desc)
      throws java.io.IOException, DRVException;
    public void dbsv_cancel(int stmt_id)
      throws java.io.IOException, DRVException;
    public void dbsv_close(int stmt_id)
      throws java.io.IOException, DRVException;
    public void dbsv_columnprivileges(int stmt_id, DDColumnPrivileges par)
      throws java.io.IOException, DRVException;
    public void dbsv_columns(int stmt_id, DDColumns par)
      throws java.io.IOException, DRVException;
    /**
     * dbsv_commit and dbsv_rollback take stmt_id rather than con_id, unlike the savepoint and XA
     * calls.
     */
    public void dbsv_commit(int stmt_id)
      throws java.io.IOException, DRVException;
    public int dbsv_cursor(int stmt_id)
      throws java.io.IOException, DRVException;
    /**
     * Both describe calls return Coldesc arrays, and the fetch methods below also take a Coldesc
     * array as desc.
     */
    public Coldesc[] dbsv_describecolumns(int stmt_id)
      throws java.io.IOException, DRVException;
    public Coldesc[] dbsv_describeparams(int stmt_id)
      throws java.io.IOException, DRVException;
    public void dbsv_endcursor(int stmt_id)
      throws java.io.IOException, DRVException;
    public ErrInfo dbsv_errinfo(int stmt_id)
      throws java.io.IOException, DRVException;
    public void dbsv_execute(int stmt_id)
      throws java.io.IOException, DRVException;
    /**
     * Passes command text, parameter values and their Bindesc descriptors in one call, the same
     * three items a Batch holds.
     */
    public void dbsv_execute2(int stmt_id, String cmd, Dataset parm_data, 
        Bindesc[] parm_desc)
      throws java.io.IOException, DRVException;
    /**
     * Takes a whole array of Batch entries and returns a single Executebatchres for it.
     */
    public Executebatchres dbsv_executebatchj(int stmt_id, Batch[] par)
      throws java.io.IOException, DRVException;
    /**
     * Takes the same arguments as dbsv_execute2 plus exec_flags and, unlike it, returns an
     * Executejres.
     */
    public Executejres dbsv_executej(int stmt_id, String cmd, Dataset parm_data,
        Bindesc[] parm_desc, int exec_flags)
      throws java.io.IOException, DRVException;
    /**
     * The extended-fetch variants share stmt_id, row and a Coldesc array and return Xfetchres, and
     * the two later forms add a fetchType.
     */
    public Xfetchres dbsv_extendedfetch(int stmt_id, int row, Coldesc[] desc)
        throws java.io.IOException, DRVException;    
    public Xfetchres dbsv_extendedfetch2(int stmt_id, int row, int fetchType, Coldesc[] desc)
        throws java.io.IOException, DRVException;
    public Xfetchres dbsv_extendedfetch2j(int stmt_id, int row, int fetchType, Coldesc[] desc)
        throws java.io.IOException, DRVException;
    /**
     * Unlike the extended fetches, takes its row argument as a short and returns a Dataset
     * directly.
     */
    public Dataset dbsv_fetch(int stmt_id, short lrow_num, Coldesc[] desc)
      throws java.io.IOException, DRVException;
    public Fetchprocjres dbsv_fetchprocj(int stmt_id)
      throws java.io.IOException, DRVException;
    public void dbsv_foreignkeys(int stmt_id, DDForeignKeys par)
      throws java.io.IOException, DRVException;
    public String dbsv_getcursorname(int stmt_id)
      throws java.io.IOException, DRVException;
    /**
     * dbsv_getdata and dbsv_getdataj take identical arguments, a column number, fetchType and
     * count, and both return Getdatares.
     */
    public Getdatares dbsv_getdata(int stmt_id, int col_num, int fetchType, int count)
      throws java.io.IOException, DRVException;
    public Getdatares dbsv_getdataj(int stmt_id, int col_num, int fetchType, int count)
      throws java.io.IOException, DRVException;
    /**
     * Reads by an int selector into an Object array, and dbsv_setdrvparameter takes the same kind
     * of selector with an Object array to write.
     */
    public Object[] dbsv_getdrvparameter(int stmt_id, int par)
      throws java.io.IOException, DRVException;
    public void dbsv_moreresults(int stmt_id)
      throws java.io.IOException, DRVException;
    public String dbsv_nativesql(int con_id, String tquery)
      throws java.io.IOException, DRVException;
    public void dbsv_parameters(int stmt_id, Dataset result_con)
      throws java.io.IOException, DRVException;
    public void dbsv_prepare(int stmt_id, String cmd)
      throws java.io.IOException, DRVException;
    /**
     * Unlike dbsv_prepare, also takes concurrency and cursorModel and returns an int.
     */
    public int dbsv_preparej(int stmt_id, String cmd, int concurrency, int cursorModel)
      throws java.io.IOException, DRVException;
    public void dbsv_primarykeys(int stmt_id, DDPrimaryKeys par)
      throws java.io.IOException, DRVException;
    public void dbsv_procedurecolumns(int stmt_id, DDProcedureColumns par)
      throws java.io.IOException, DRVException;
    public void dbsv_procedures(int stmt_id, DDProcedures par)
      throws java.io.IOException, DRVException;
    public void dbsv_rollback(int stmt_id)
      throws java.io.IOException, DRVException;
    public void dbsv_savepointj(int con_id, int operation, String savePoint)
    	  throws java.io.IOException, DRVException;
    public void dbsv_setcursorname(int stmt_id, String name)
      throws java.io.IOException, DRVException;
    public void dbsv_setdrvparameter(int stmt_id, int par, Object[] data)
      throws java.io.IOException, DRVException;
    /**
     * Takes row plus op and lock as shorts, a Dataset and an array of column numbers, and returns
     * a short array.
     */
    public short[] dbsv_setpos(int stmt_id, int row, short op, short lock, 
        Dataset data, short[] colNumbers)
      throws java.io.IOException, DRVException; 
    public void dbsv_specialcolumns(int stmt_id, DDSpecialColumns par)
      throws java.io.IOException, DRVException;
    public void dbsv_statistics(int stmt_id, DDStatistics par)
      throws java.io.IOException, DRVException;
    public void dbsv_tableprivileges(int stmt_id, DDTablePrivileges par)
      throws java.io.IOException, DRVException; 
    public void dbsv_tables(int stmt_id, DDTables par)
      throws java.io.IOException, DRVException;
    public void dbsv_typeinfo(int stmt_id, short datatype)
      throws java.io.IOException, DRVException;
    /**
     * The XA calls all key on con_id and take rmid and flags; dbsv_xaopen and dbsv_xaclose take an
     * xa_info string where most others take an XID.
     */
    public int dbsv_xaclose(int con_id, String xa_info, int rmid, int flags)
      throws java.io.IOException, DRVException;
    public int dbsv_xacommit(int con_id, XID xid, int rmid, int flags)
      throws java.io.IOException, DRVException;
    public int dbsv_xaend(int con_id, XID xid, int rmid, int flags)
      throws java.io.IOException, DRVException;
    public int dbsv_xaforget(int con_id, XID xid, int rmid, int flags)
      throws java.io.IOException, DRVException;
    public int dbsv_xaopen(int con_id, int mode, String xa_info, int rmid, int flags)
      throws java.io.IOException, DRVException;
    public int dbsv_xaprepare(int con_id, XID xid, int rmid, int flags)
      throws java.io.IOException, DRVException;
    /**
     * Takes a count where the other XA calls take an XID, and returns an Xarcvrres instead of an
     * int.
     */
    public Xarcvrres dbsv_xarecover(int con_id, int count, int rmid, int flags)
      throws java.io.IOException, DRVException;
    public int dbsv_xarollback(int con_id, XID xid, int rmid, int flags)
      throws java.io.IOException, DRVException;
    public int dbsv_xastart(int con_id, XID xid, int rmid, int flags)
      throws java.io.IOException, DRVException;
    /**
     * addAppEventListener returns nothing, while removeAppEventListener returns an int.
     */
    public void addAppEventListener(AppEventListener l);
    public int removeAppEventListener(AppEventListener l);
    public void setConnection(Connection con, boolean isEventSupported);
    
}
