package openlink.sql;

import java.sql.SQLException;

import openlink.jdbc2.XID;

/**
 * DTXConnection Interface
 * extends the Connection interface specific for OpenLink and the OpenLink drivers
 */

public interface DTXConnection extends AppConnection
{
  static final public int XA_OK = 0;
  static final public int XA_RBBASE = 100;
  static final public int XA_RBROLLBACK = XA_RBBASE;
  static final public int XA_RBCOMMFAIL = XA_RBBASE+1;
  static final public int XA_RBDEADLOCK = XA_RBBASE+2;
  static final public int XA_RBINTEGRITY = XA_RBBASE+3;
  static final public int XA_RBOTHER = XA_RBBASE+4;
  static final public int XA_RBPROTO = XA_RBBASE+5; 
  static final public int XA_RBTIMEOUT = XA_RBBASE+6;
  static final public int XA_RBTRANSIENT = XA_RBBASE+7;
  static final public int XA_RBEND = XA_RBTRANSIENT;
  static final public int XA_NOMIGRATE = 9;
  static final public int XA_HEURHAZ = 8;
  static final public int XA_HEURCOM = 7;
  static final public int XA_HEURRB =  6;
  static final public int XA_HEURMIX = 5;
  static final public int XA_RETRY = 4;
  static final public int XA_RDONLY = 3;
  static final public int XAER_ASYNC = -2;
  static final public int XAER_RMERR = -3;
  static final public int XAER_NOTA = -4;
  static final public int XAER_INVAL = -5;
  static final public int XAER_PROTO = -6;
  static final public int XAER_RMFAIL = -7;
  static final public int XAER_DUPID = -8;
  static final public int XAER_OUTSIDE = -9;

  static final public int TMNOFLAGS = 0x00000000;      
  static final public int TMREGISTER = 0x00000001;

  static final public int TMNOMIGRATE = 0x00000002;
  static final public int TMUSEASYNC = 0x00000004;
  static final public int TMASYNC = 0x80000000;     /* perform routine asynchronously */
  static final public int TMONEPHASE = 0x40000000;  /* caller is using one-phase commit */
  static final public int TMFAIL = 0x20000000;      /* dissociates caller and marks transaction
  															                         rollback-only */
  static final public int TMNOWAIT = 0x10000000;    /* return if blocking condition exists */
  static final public int TMRESUME = 0x08000000;    /* caller is resuming association with
  															                         suspended transaction */
  static final public int TMSUCCESS = 0x04000000;   /* dissociate caller from transaction branch */
  static final public int TMSUSPEND = 0x02000000;   /* caller is suspending, not ending assoc */
  static final public int TMSTARTRSCAN = 0x01000000;/* start a recovery scan */
  static final public int TMENDRSCAN = 0x00800000;  /* end a recovery scan */
  static final public int TMMULTIPLE = 0x00400000;  /* wait for any asynchronous operation */
  static final public int TMJOIN = 0x00200000;      /* caller is joining existing transaction
  															                         branch */
  static final public int TMMIGRATE = 0x00100000;   /* caller is initiating a migrate */

  int xa_GetTransactionTimeout() throws DTXException, SQLException;

  boolean xa_SetTransactionTimeout(int timeout) throws DTXException, SQLException;

  int xa_close(int flags) throws DTXException, SQLException;

  int xa_commit(XID xid, boolean one_phase) throws DTXException, SQLException;

  int xa_end(XID xid, int flags) throws DTXException, SQLException;

  int xa_forget(XID xid) throws DTXException, SQLException;

  int xa_open(int flags) throws DTXException, SQLException;

  int xa_prepare(XID xid) throws DTXException, SQLException;

  XID[] xa_recover(int flags) throws DTXException, SQLException;

  int xa_rollback(XID xid) throws DTXException, SQLException;

  int xa_start(XID xid, int flags) throws DTXException, SQLException;
}
