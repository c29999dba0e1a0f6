/*
 * STAND-IN: the Java side of the local ODBC agent library (opljodbc2, see stubs/native/opljodbc2.c)
 * that CApi reaches through JNI. The real library can't be had here. The C stand-in hands each of
 * CApi's native methods to the static method of the same name here, with the CApi object first.
 * dbsv_connect maps a connection for the DSN through the stand-in broker (port from the system
 * property standin.port, 5000 by default), as OPLClientConn's broker path does, and keeps the
 * broker and its RPCApi for that CApi; dbsv_endconnect unmaps it; every other call goes to that
 * RPCApi with the same arguments, so all runs on the stand-in agent (StandInAgent).
 */
package openlink.jdbc2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StandInLocalAgent {

    /** The agent connections the library holds open, by the CApi that opened them. */
    static final Map<CApi, Link> links = new ConcurrentHashMap<CApi, Link>();

    static class Link {
        OPLBroker broker;
        RPCApi agent;
    }

    /** The bridge method for a CApi native method's name; the C side calls it. */
    static Method method(String name) {
        for (Method m : StandInLocalAgent.class.getDeclaredMethods())
            if (m.getName().equals(name))
                return m;
        throw new UnsatisfiedLinkError(name);
    }

    static int dbsv_connect(CApi api, String svt, String database, String options, String capi,
        String uid, String pwd, boolean readOnly, String application) throws IOException, DRVException {
        String charset;
        try {
            Field f = CApi.class.getDeclaredField("charset");
            f.setAccessible(true);
            charset = (String) f.get(api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        Link l = new Link();
        l.broker = new OPLBroker(host, Integer.getInteger("standin.port", 5000), false, charset);
        try {
            l.broker.Map(svt, database, options, capi, uid, pwd, readOnly, application);
            l.agent = new RPCApi(host, l.broker.port, false, charset);
        } catch (IOException e) {
            l.broker.Close();
            throw e;
        }
        links.put(api, l);
        return l.broker.hdbc;
    }

    static void dbsv_endconnect(CApi api, int hConn) {
        Link l = links.remove(api);
        try {
            l.broker.Unmap();
        } catch (IOException e) {
        }
        l.agent.Close();
        l.broker.Close();
    }

    static RPCApi agent(CApi api) {
        return links.get(api).agent;
    }

    static void dbsv_bind(CApi a, int h, Bindesc[] desc) throws IOException, DRVException {
        agent(a).dbsv_bind(h, desc);
    }

    static void dbsv_cancel(CApi a, int h) throws IOException, DRVException {
        agent(a).dbsv_cancel(h);
    }

    static void dbsv_close(CApi a, int h) throws IOException, DRVException {
        agent(a).dbsv_close(h);
    }

    static void dbsv_columnprivileges(CApi a, int h, DDColumnPrivileges par) throws IOException, DRVException {
        agent(a).dbsv_columnprivileges(h, par);
    }

    static void dbsv_columns(CApi a, int h, DDColumns par) throws IOException, DRVException {
        agent(a).dbsv_columns(h, par);
    }

    static void dbsv_commit(CApi a, int h) throws IOException, DRVException {
        agent(a).dbsv_commit(h);
    }

    static int dbsv_cursor(CApi a, int h) throws IOException, DRVException {
        return agent(a).dbsv_cursor(h);
    }

    static Coldesc[] dbsv_describecolumns(CApi a, int h) throws IOException, DRVException {
        return agent(a).dbsv_describecolumns(h);
    }

    static Coldesc[] dbsv_describeparams(CApi a, int h) throws IOException, DRVException {
        return agent(a).dbsv_describeparams(h);
    }

    static void dbsv_endcursor(CApi a, int h) throws IOException, DRVException {
        agent(a).dbsv_endcursor(h);
    }

    static ErrInfo dbsv_errinfo(CApi a, int h) throws IOException, DRVException {
        return agent(a).dbsv_errinfo(h);
    }

    static void dbsv_execute(CApi a, int h) throws IOException, DRVException {
        agent(a).dbsv_execute(h);
    }

    static void dbsv_execute2(CApi a, int h, String cmd, Dataset data, Bindesc[] desc)
        throws IOException, DRVException {
        agent(a).dbsv_execute2(h, cmd, data, desc);
    }

    static Executebatchres dbsv_executebatchj(CApi a, int h, Batch[] par) throws IOException, DRVException {
        return agent(a).dbsv_executebatchj(h, par);
    }

    static Executejres dbsv_executej(CApi a, int h, String cmd, Dataset data, Bindesc[] desc, int flags)
        throws IOException, DRVException {
        return agent(a).dbsv_executej(h, cmd, data, desc, flags);
    }

    static Xfetchres dbsv_extendedfetch(CApi a, int h, int type, Coldesc[] desc) throws IOException, DRVException {
        return agent(a).dbsv_extendedfetch(h, type, desc);
    }

    static Xfetchres dbsv_extendedfetch2(CApi a, int h, int type, int limit, Coldesc[] desc)
        throws IOException, DRVException {
        return agent(a).dbsv_extendedfetch2(h, type, limit, desc);
    }

    static Xfetchres dbsv_extendedfetch2j(CApi a, int h, int type, int limit, Coldesc[] desc)
        throws IOException, DRVException {
        return agent(a).dbsv_extendedfetch2j(h, type, limit, desc);
    }

    static Dataset dbsv_fetch(CApi a, int h, short row, Coldesc[] desc) throws IOException, DRVException {
        return agent(a).dbsv_fetch(h, row, desc);
    }

    static Fetchprocjres dbsv_fetchprocj(CApi a, int h) throws IOException, DRVException {
        return agent(a).dbsv_fetchprocj(h);
    }

    static void dbsv_foreignkeys(CApi a, int h, DDForeignKeys par) throws IOException, DRVException {
        agent(a).dbsv_foreignkeys(h, par);
    }

    static String dbsv_getcursorname(CApi a, int h) throws IOException, DRVException {
        return agent(a).dbsv_getcursorname(h);
    }

    static Getdatares dbsv_getdata(CApi a, int h, int col, int type, int count) throws IOException, DRVException {
        return agent(a).dbsv_getdata(h, col, type, count);
    }

    static Getdatares dbsv_getdataj(CApi a, int h, int col, int type, int count) throws IOException, DRVException {
        return agent(a).dbsv_getdataj(h, col, type, count);
    }

    static Object[] dbsv_getdrvparameter(CApi a, int h, int par) throws IOException, DRVException {
        return agent(a).dbsv_getdrvparameter(h, par);
    }

    static void dbsv_moreresults(CApi a, int h) throws IOException, DRVException {
        agent(a).dbsv_moreresults(h);
    }

    static String dbsv_nativesql(CApi a, int h, String query) throws IOException, DRVException {
        return agent(a).dbsv_nativesql(h, query);
    }

    static void dbsv_parameters(CApi a, int h, Dataset result) throws IOException, DRVException {
        agent(a).dbsv_parameters(h, result);
    }

    static void dbsv_prepare(CApi a, int h, String cmd) throws IOException, DRVException {
        agent(a).dbsv_prepare(h, cmd);
    }

    static int dbsv_preparej(CApi a, int h, String cmd, int prep, int exec) throws IOException, DRVException {
        return agent(a).dbsv_preparej(h, cmd, prep, exec);
    }

    static void dbsv_primarykeys(CApi a, int h, DDPrimaryKeys par) throws IOException, DRVException {
        agent(a).dbsv_primarykeys(h, par);
    }

    static void dbsv_procedurecolumns(CApi a, int h, DDProcedureColumns par) throws IOException, DRVException {
        agent(a).dbsv_procedurecolumns(h, par);
    }

    static void dbsv_procedures(CApi a, int h, DDProcedures par) throws IOException, DRVException {
        agent(a).dbsv_procedures(h, par);
    }

    static void dbsv_rollback(CApi a, int h) throws IOException, DRVException {
        agent(a).dbsv_rollback(h);
    }

    static void dbsv_savepointj(CApi a, int h, int op, String name) throws IOException, DRVException {
        agent(a).dbsv_savepointj(h, op, name);
    }

    static void dbsv_setcursorname(CApi a, int h, String name) throws IOException, DRVException {
        agent(a).dbsv_setcursorname(h, name);
    }

    static void dbsv_setdrvparameter(CApi a, int h, int par, Object[] data) throws IOException, DRVException {
        agent(a).dbsv_setdrvparameter(h, par, data);
    }

    static short[] dbsv_setpos(CApi a, int h, int row, short op, short step, Dataset data, short[] rowset)
        throws IOException, DRVException {
        return agent(a).dbsv_setpos(h, row, op, step, data, rowset);
    }

    static void dbsv_specialcolumns(CApi a, int h, DDSpecialColumns par) throws IOException, DRVException {
        agent(a).dbsv_specialcolumns(h, par);
    }

    static void dbsv_statistics(CApi a, int h, DDStatistics par) throws IOException, DRVException {
        agent(a).dbsv_statistics(h, par);
    }

    static void dbsv_tableprivileges(CApi a, int h, DDTablePrivileges par) throws IOException, DRVException {
        agent(a).dbsv_tableprivileges(h, par);
    }

    static void dbsv_tables(CApi a, int h, DDTables par) throws IOException, DRVException {
        agent(a).dbsv_tables(h, par);
    }

    static void dbsv_typeinfo(CApi a, int h, short type) throws IOException, DRVException {
        agent(a).dbsv_typeinfo(h, type);
    }

    static int dbsv_xaclose(CApi a, int h, String info, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xaclose(h, info, rmid, flags);
    }

    static int dbsv_xacommit(CApi a, int h, XID xid, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xacommit(h, xid, rmid, flags);
    }

    static int dbsv_xaend(CApi a, int h, XID xid, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xaend(h, xid, rmid, flags);
    }

    static int dbsv_xaforget(CApi a, int h, XID xid, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xaforget(h, xid, rmid, flags);
    }

    static int dbsv_xaopen(CApi a, int h, int mode, String info, int rmid, int flags)
        throws IOException, DRVException {
        return agent(a).dbsv_xaopen(h, mode, info, rmid, flags);
    }

    static int dbsv_xaprepare(CApi a, int h, XID xid, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xaprepare(h, xid, rmid, flags);
    }

    static Xarcvrres dbsv_xarecover(CApi a, int h, int count, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xarecover(h, count, rmid, flags);
    }

    static int dbsv_xarollback(CApi a, int h, XID xid, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xarollback(h, xid, rmid, flags);
    }

    static int dbsv_xastart(CApi a, int h, XID xid, int rmid, int flags) throws IOException, DRVException {
        return agent(a).dbsv_xastart(h, xid, rmid, flags);
    }
}
