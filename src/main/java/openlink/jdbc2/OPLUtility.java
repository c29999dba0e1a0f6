/*
 * Static helpers for the driver, grouped around a few jobs. One group finds failover events in
 * server error messages and notifies listeners. Others map type codes between JDBC, ODBC and C
 * forms and read or write driver parameters on a statement through Api. dbsv_preparej and
 * dbsv_executej build on those parameter calls to prepare and run statements. The rest parse date
 * and time strings and turn a connection URL and a Properties object into the property set the
 * connection uses.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import openlink.sql.AppEvent;
import openlink.sql.AppEventListener;

/**
 * This class implements some utility functions used by the JDBC driver.
 * All functions are static and operate on input parameters.
 */
public class OPLUtility {

  /**
   * These are the two prefixes acceptsURL recognises; urlToInfo strips whichever one the URL
   * starts with before parsing.
   */
  public static final String openlinkPrefix = "jdbc:openlink://";
  public static final String ODBCPrefix = "jdbc:odbc:";

  private final static int ER_SUCCESS = 0;
  private final static int ER_GENERAL_ERROR = 15;

  /**
   * Codes for a completed or aborted failover, either passed in directly or found by
   * IdentifyEventByMsg.
   */
  private final static int ER_FAILOVER_SUCCESS = 170;
  private final static int ER_FAILOVER_ABORTED = 171;

  /**
   * Substrings searched for in the error messages.
   */
  private final static String EV_SUCCESS = "Failover completed.";
  private final static String EV_ABORTED = "Failover aborted.";

  /*
      Utility functions
  */

  protected static int Check4AgentEvent(int event, ErrInfo e
	, Connection cn, Vector listeners) {
      // If event is not already a failover code and e is given, a failover code found in e's
      // messages replaces event, and sendEvent records that it was found there. For example, event
      // 0 with a message containing "Failover completed." becomes 170, fires type 16 and returns
      // 15. Any other code is returned unchanged and fires nothing.
      int eventType = 0;
      boolean sendEvent = false;
      if (event != ER_FAILOVER_SUCCESS && event != ER_FAILOVER_ABORTED
	&& e != null) {
	sendEvent = true;
        // A zero (success) result leaves the incoming event as it was.
        if (IdentifyEventByMsg(e) != ER_SUCCESS) event = IdentifyEventByMsg(e);
      }
      switch (event) {
	case ER_FAILOVER_SUCCESS:
      	  eventType = 16;
	  // A success reported directly returns ER_SUCCESS, and one found in messages returns
	  // ER_GENERAL_ERROR.
	  event = (sendEvent) ? ER_GENERAL_ERROR : ER_SUCCESS;
	  break;
	case ER_FAILOVER_ABORTED:
      	  eventType = 17;
	  event = ER_GENERAL_ERROR;
	  break;
      }
      // Fire event
      switch (eventType) {
	case 16:
	case 17:
          if (listeners.size() > 0) {
            AppEvent ev_obj = new AppEvent(cn, eventType);
            Vector clone;
            // Listeners are copied under the Vector's lock and called outside it; an exception
            // from a listener stops the remaining notifications.
            synchronized (listeners) {
              clone = (Vector)listeners.clone();
            }
            Enumeration it = clone.elements();
            while (it.hasMoreElements()) {
              AppEventListener listener = (AppEventListener)it.nextElement();
                listener.appEventHappened(ev_obj);
            }
            clone.clear();
          }
	  break;
      }
      return event;
  }

  /**
   * The first message that contains either substring decides the result, and within one message
   * "completed" is checked before "aborted".
   */
  protected static int IdentifyEventByMsg(ErrInfo e) {
  int i;
    for (i=0; i<e.messages.length; ++i) {
      if (e.messages[i].indexOf(EV_SUCCESS) != -1) {
	return ER_FAILOVER_SUCCESS;
      }
      if (e.messages[i].indexOf(EV_ABORTED) != -1) {
	return ER_FAILOVER_ABORTED;
      }
    }
    return ER_SUCCESS;
  }

  /**
   * Only 9, 10 and 11 are mapped, the reverse of the same three cases in jdbcTypeToOdbc; every
   * other code passes through.
   */
  protected static int OdbcTypeToJdbc(int type) {
  int jdbcType;
      switch (type) {
	case 9:
	  jdbcType = java.sql.Types.DATE;
	  break;
	case 10:
	  jdbcType = java.sql.Types.TIME;
	  break;
	case 11:
	  jdbcType = java.sql.Types.TIMESTAMP;
	  break;
	default:
	  jdbcType = type;
      }
      return jdbcType;
  }

  /**
   * Only the prefix is checked, so url must be non-null.
   */
  protected static boolean acceptsURL(String url) throws SQLException {
    if (url.startsWith(openlinkPrefix)) {
	return true;
    }
    if (url.startsWith(ODBCPrefix)) {
	return true;
    }
    return false;
  }

  /**
   * Several inputs share one result (3 and 6 both give -6), and any unlisted code gives 99.
   */
  protected static int cType2SQLCType(int type) {
  int sqlType;
    switch(type) {
      case 1:
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
	sqlType = 1;
	break;
      case 2:
	sqlType = -7;
	break;
      case 3:
      case 6:
	sqlType = -6;
	break;
      case 4:
      case 7:
	sqlType = 5;
	break;
      case 5:
      case 8:
	sqlType = 4;
	break;
      case 9:
	sqlType = 7;
	break;
      case 10:
	sqlType = 8;
	break;
      case 11:
	sqlType = 9;
	break;
      case 12:
	sqlType = 10;
	break;
      case 13:
	sqlType = 11;
	break;
      case 14:
      case 16:
      case 21:
      case 22:
      case 23:
	sqlType = -2;
	break;
      case 24:
      case 25:
      case 26:
      case 27:
	sqlType = -8;
	break;
      default:
	sqlType = 99; // NOT SPECIFIED
    }
    return(sqlType);
  }

  /**
   * Only the first character counts: "Yes", "y" and "1" give true, while "true", null and "" give
   * false.
   */
  protected static boolean convString2Boolean(String s) {
    boolean b = false;
    if (s != null && s.length() > 0) {
      char c = s.charAt(0);
      if (c == 'Y' || c == 'y' || c == '1') {
        b = true;
      }
    }
    return b;
  }

  /**
   * On a cursor that is not forward-only it first asks for rowset size rs. It then runs the
   * statement either with one dbsv_execute2 call or with prepare, parameters, bind and execute,
   * each skipped when its input is absent. An execution DRVException is stored in sts instead of
   * thrown, and the column, parameter and row-count queries still run.
   */
  protected static Executejres dbsv_executej(Api api, OPLConnection rcn, int stmt, String s, Dataset ds, Bindesc[] bindesc, int rs, int cursorModel) throws IOException, DRVException, SQLException  {
    int failed = 0;
    int rsSet = rs;

    if (cursorModel != openlink.sql.Statement.SQL_CURSOR_FORWARD_ONLY) {
      try {
        setIntegerInfo(api, stmt, 0x32030009, rs);
      } catch (SQLException sqle) {
        if (sqle.getErrorCode() == 75) {
          // Cannot set rowset size
          rsSet = getIntegerInfo(api, stmt, 0x32030009);
        } else {
          throw sqle;
        }
      }
    }

    try {
      if (rcn.cn_hasExecute2) {
        api.dbsv_execute2(stmt, s, ds, bindesc);
      }
      else {
        if (s != null)
          api.dbsv_prepare(stmt, s);
        if (ds != null)
          api.dbsv_parameters(stmt, ds);
        if (bindesc != null && bindesc.length > 0)
          api.dbsv_bind(stmt, bindesc);
        api.dbsv_execute(stmt);
      }
    } catch (DRVException e) {
      // Only the error code is kept; the describe calls below still run on the statement.
      failed = e.errcode;
    }

    Executejres r = new Executejres();
    r.sts=failed;
    r.colDesc=api.dbsv_describecolumns(stmt);
    r.parDesc=api.dbsv_describeparams(stmt);
    r.rowsProcessed = getIntegerInfo(api, stmt, 0x32010000);
    // A negative row count is reported as 0.
    if (r.rowsProcessed < 0)
	r.rowsProcessed = 0;
    r.rowSetSize = rsSet;
    return r;
  }

  /**
   * Opens a cursor, sets rowset and bulk size only when rs is nonzero, and prepares s. On any
   * failure the cursor is closed before the error is rethrown, so no handle is returned half set
   * up. Error 75 becomes DRVException(75) and other SQLExceptions pass through.
   */
  protected static int dbsv_preparej(Api api, int hdbc, String s, int bs, int rs) throws IOException, DRVException, SQLException {
    int hstmt = api.dbsv_cursor(hdbc);

    if (rs != 0) {
      try { 
	setIntegerInfo(api, hstmt, 0x32030006, rs);
      } 
      catch (SQLException sqle) {
	 // Errors from closing are ignored so that the original error is the one the caller sees.
	 try { api.dbsv_endcursor(hstmt); } catch (Exception exc) { }
	 if (sqle.getErrorCode() == 75) {
	   // Cannot set Rowsetsize
	   throw new DRVException(75);
         }
	 else throw sqle;
      }
	
      try { 
	setIntegerInfo(api, hstmt, 0x32030007, bs);
      }
      catch (SQLException sqle) {
	 try { api.dbsv_endcursor(hstmt); } catch (Exception exc) { }
	 if (sqle.getErrorCode() == 75) {
	   // Cannot set Bulksize
	   throw new DRVException(75);
         }
	 else throw sqle;
      }
    }

    if (s != null) {
      try {
        api.dbsv_prepare(hstmt, s);
      }
      catch (DRVException e) {
        try { api.dbsv_endcursor(hstmt); } catch (Exception exc) { }
        throw e;
      }
    }
    return (hstmt);
  }

  /**
   * java.sql.Date.valueOf only handles strings in the yyyy-mm-dd format.
   * getDate() also tries the default date format of the locale.
   */
  protected static java.sql.Date getDate(String s) {
    java.sql.Date date = null;
    if (s == null) return null;

    try {
      // Date.valueOf throws IllegalArgumentException for anything outside yyyy-[m]m-[d]d, which
      // sends the string on to the locale fallback.
      date = java.sql.Date.valueOf(s);	// Try JDBC format first
    } catch (Exception e) {
      date = null;
    }

    if (date == null) {
      try {
	// DateFormat.getDateInstance uses the default style of the default locale, and the parsed
	// instant is kept in milliseconds as it stands.
	java.util.Date d = DateFormat.getDateInstance().parse(s); // Try the locale's default format
	date = new java.sql.Date(d.getTime()); 
      } catch (Exception e) {
	date = null;
      }
    }

    return date;
  }

  /**
   * Parses a string in the hh:mm:ss format; returns null if it cannot be parsed.
   */
  protected static java.sql.Time getTime(String s) {
    java.sql.Time time = null;
    if (s == null) return null;

    try {
      // Unlike getDate, there is no locale fallback here.
      time = java.sql.Time.valueOf(s);	// JDBC format
    } catch (Exception e) {
      time = null;
    }

    return time;
  }

  /**
   * Parses a string in the yyyy-mm-dd hh:mm:ss.fff format; returns null if it cannot be parsed.
   */
  protected static java.sql.Timestamp getTimestamp(String s) {
    java.sql.Timestamp timestamp = null;
    if (s == null) return null;

    try {
      // Timestamp.valueOf accepts an optional fraction of up to nine digits.
      timestamp = java.sql.Timestamp.valueOf(s);	// JDBC format
    } catch (Exception e) {
      timestamp = null;
    }

    return timestamp;
  }

  /**
   * Checks whether the string is in the yyyy-mm-dd format.
   */
  protected static boolean isDate(String s) {
    java.sql.Date date = null;
    try {
      // Any exception, including the one from a null s, gives false; isDate can be false for a
      // locale date that getDate still parses.
      date = java.sql.Date.valueOf(s);	// JDBC format
    } catch (Exception e) {
      date = null;
    }
    if(date != null)
      return true;
    return false;
  }

  /**
   * Checks whether the string is in the hh:mm:ss format.
   */
  protected static boolean isTime(String s) {
    java.sql.Time time = null;
    try {
      // A null or malformed s gives false.
      time = java.sql.Time.valueOf(s);	// JDBC format
    } catch (Exception e) {
      time = null;
    }
    if(time != null)
      return true;
    return false;
  }

  /**
   * Checks whether the string is in the yyyy-mm-dd hh:mm:ss.fff format.
   */
  protected static boolean isTimestamp(String s) {
    java.sql.Timestamp timestamp = null;

    try {
      // A date without a time part gives false here.
      timestamp = java.sql.Timestamp.valueOf(s);	// JDBC format
    } catch (Exception e) {
      timestamp = null;
    }

    if(timestamp != null)
      return true;
    return false;
  }

  /**
   * rcn is read only for CLOB, whose mapping depends on whether the connection supports Unicode;
   * every other code not listed passes through.
   */
  protected static int jdbcTypeToOdbc(OPLConnection rcn, int type) {
  int odbcType;
      switch(type) {
	case java.sql.Types.DATE:
	  odbcType = 9;
	  break;
	case java.sql.Types.TIME:
	  odbcType = 10;
	  break;
	case java.sql.Types.TIMESTAMP:
	  odbcType = 11;
	  break;
	case java.sql.Types.BLOB:
	  odbcType = -4; // LONGVARBINARY
	  break;
	case java.sql.Types.CLOB: /* JDBC2.0 */
	  if (rcn.cn_hasUnicode) {
	    odbcType = -10; // WLONGVARCHAR
	  }
	  else {
	    odbcType = -1; // LONGVARCHAR
	  }
	  break;
	default: /* JDBC2.0 - no change */
	  odbcType = type;
      }
      return (odbcType);
  }

  /**
   * NumberFormatException and NullPointerException from Double.valueOf reach the caller.
   */
  protected static double parseDouble(String s) {
  // Do not try to catch number format exceptions.
  // Just throw any exception caught to the caller.
    return Double.valueOf(s).doubleValue();
  }

  /**
   * Same as parseDouble but for float.
   */
  protected static float parseFloat(String s) {
  // Do not try to catch number format exceptions.
  // Just throw any exception caught to the caller.
    return Float.valueOf(s).floatValue();
  }

  /**
   * The value is sent as a tag/value pair; tag 2 is what getIntegerInfo checks before casting.
   * With a null api nothing is sent and no error is raised.
   */
  protected static void setIntegerInfo(Api api, int stmt, int info, int value) throws SQLException {
  Object[] obj = new Object[2];
  obj[0] = new Short( (short) 2);  // INT value
  obj[1] = new Integer(value);
    if (api != null) {
      try {
        api.dbsv_setdrvparameter(stmt, info, obj);
      } catch (DRVException e) {
	// DRVException is wrapped with this statement's context; any other exception goes through
	// BaseMessage.
	throw openlink.jdbc2.OPLMessage.makeException(api, stmt, 0, e);
      } catch (Exception e) {
	  throw openlink.util.BaseMessage.makeException(e);
      }
    }
  }

  protected static void setStringInfo(Api api, int stmt, int info, String value) throws SQLException {
  Object[] obj = new Object[2];
  // Tag 1 marks a string, matching the check in getStringInfo.
  obj[0] = new Short( (short) 1);  // String value
  obj[1] = value;
    if (api != null) {
      try {
        api.dbsv_setdrvparameter(stmt, info, obj);
      } catch (DRVException e) {
	throw openlink.jdbc2.OPLMessage.makeException(api, stmt, 0, e);
      } catch (Exception e) {
	  throw openlink.util.BaseMessage.makeException(e);
      }
    }
  }

  /**
   * Returns 0 when api is null; otherwise the reply must carry tag 2 and an Integer value, or an
   * SQLException is thrown.
   */
  protected static int getIntegerInfo(Api api, int stmt, int info) throws SQLException {
  Object[] obj;
    if (api != null) {
      try {
        obj = api.dbsv_getdrvparameter(stmt, info);
      } catch (DRVException e) {
	throw openlink.jdbc2.OPLMessage.makeException(api, stmt, 0, e);
      } catch (Exception e) {
	  throw openlink.util.BaseMessage.makeException(e);
      }
      if (((Short)obj[0]).intValue() != 2) {  // INT value
        throw openlink.jdbc2.OPLMessage.makeException(OPLMessage.err_Could_not_get_Int_info);
      }
      return ((Integer)obj[1]).intValue();
    }
    return 0;
  }

  /**
   * Returns null when api is null; a reply without tag 1 raises an SQLException.
   */
  protected static String getStringInfo(Api api, int stmt, int info) throws SQLException {
  Object[] obj;
    if (api != null) {
      try {
        obj = api.dbsv_getdrvparameter(stmt, info);
      } catch (DRVException e) {
	throw openlink.jdbc2.OPLMessage.makeException(api, stmt, 0, e);
      } catch (Exception e) {
	  throw openlink.util.BaseMessage.makeException(e);
      }
      if (((Short)obj[0]).intValue() != 1) {  // String value
        throw openlink.jdbc2.OPLMessage.makeException(OPLMessage.err_Could_not_get_String_info);
      }
      return (String)obj[1];
    }
    return null;
  }

  /**
   * The caller's info is changed: user (or username) is stored as UID and password as PWD. Every
   * info key is copied upper-cased into both fromUrl, which is returned, and toSvr, which is only
   * used to build OPTIONS when DRIVER is set.
   */
  protected static Properties urlToInfo(String url, Properties info) {
    StringBuffer buf;
    char c, cc, sep;
    int count, len;
    boolean odbc, first;
    StringTokenizer st;
    String svt, database, dsn, jdbcAgent;

    Properties fromUrl = new Properties();
    Properties toSvr= new Properties();

    // Rename the user and password properties in info to UID and PWD,
    // then copy all properties from info with upper-cased keys.
    String user=info.getProperty("user");
    if (user == null) {
      // "username" is used only when "user" is absent, and it is not removed, so it is copied as
      // USERNAME as well.
      user=info.getProperty("username");
    }
    if (user !=null) {
      info.remove("user");
      info.put("UID",user);
    }
    String pwd=info.getProperty("password");
    if (pwd !=null) {
      info.remove("password");
      info.put("PWD",pwd);
    }

    Enumeration enumu=info.propertyNames();
    String key, value;
    while (enumu.hasMoreElements()) {
      key=(String)enumu.nextElement();
      value=info.getProperty(key);
      fromUrl.put(key.toUpperCase(), value);
      toSvr.put(key.toUpperCase(), value);
    }

    // In ODBC mode _HOST is then overwritten with "ODBC" even if the caller set it.
    if (fromUrl.getProperty("_HOST") == null) {
      fromUrl.put("_HOST", "localhost"); // default
    }
    if (url.startsWith(openlinkPrefix)) {
      odbc = false;
      fromUrl.put("_PROTOCOL", "openlink");
      // The 5000 port default applies to openlink URLs only.
      if (fromUrl.getProperty("_PORT") == null) {
        fromUrl.put("_PORT", "5000"); // default
      }
    }
    else {
      odbc = true;
      fromUrl.put("_HOST", "ODBC");
    }

    // Only handle the part after the prefix; entries are separated
    // by ';' in ODBC URLs and by '/' otherwise
    String act_url = url.substring(odbc ? ODBCPrefix.length() : openlinkPrefix.length());
    sep = odbc ? ';' : '/';
    act_url = act_url + sep; // the last entry ends like the others: a lone first one is the DSN or host
    len = act_url.length();

    // Quote and brace characters are never added to the buffer. While c is set, '=' and the
    // separator are kept as text, and a quote inside braces neither opens nor closes anything.
    c = 0;	// current quoting character, 0 if not quoted
    key = null;
    first = true;
    buf=new StringBuffer();

    for (count = 0; count < len; count++) {
      cc = act_url.charAt(count);

      switch(cc) {
	case '"':
	case '\'':
	if (cc == c) { 
	  c = 0;
	}
	else if (c == 0){
	  c = cc;
	}
	break; 
        // An unquoted '=' ends the key, and the text after it becomes the value.
        case '=' :
	if (c == 0) {
          key = buf.toString().trim();
          buf.setLength(0);
        }
	else {
	  buf.append(cc); 
	} 
      	break; 
	case '{':
	  if (c == 0) {
	    c = cc;
	  }
        break;
	case '}' :
	  if (c == '{') {
	    c = 0;
	  }
	break;
        default:
	if (cc == sep && c == 0) {
          String toput = buf.toString().trim();
	  if (key == null) {
	    key = toput;
	    toput = "";
	  }
	  // Empty entries such as those between "//" are skipped and do not use up the first-entry
	  // slot.
	  if (key.length() > 0) {
	    if (first) {
	      first = false;
	      // The first entry's key, its text before any '=', is taken as the database (ODBC) or as
	      // host[:port].
	      if (odbc) {
	        fromUrl.put("DATABASE", key);
	      }
	      else {
	        // The first entry is host[:port]
	        st = new StringTokenizer(key, ":");
	        if (st.hasMoreTokens()) {
                  fromUrl.put("_HOST", st.nextToken());
	          if (st.hasMoreTokens()) fromUrl.put("_PORT", st.nextToken());
	        }
	      }
	    }
	    else {
              fromUrl.put(key.toUpperCase(), toput);
	      // Entries from ODBC URLs go into fromUrl only.
	      if (!odbc)
    	        toSvr.put(key.toUpperCase(),toput);
	    }
	  }
          key=null;
          buf.setLength(0);
	}
	else {
          buf.append(cc);
	}
        break;
      }
    }
    // Because a separator was appended, the buffer is empty here unless a quote or brace was left
    // open, in which case the rest of the URL is stored as one entry.
    String toput = buf.toString().trim();
    if (key == null) {
      key = toput;
      toput = "";
    }
    if (key.length() > 0) {
      fromUrl.put(key.toUpperCase(), toput);
      if (!odbc)
        toSvr.put(key.toUpperCase(), toput);
    }

    // ODBC URLs skip the server type and DATABASE defaults below.
    if (odbc) {
      return fromUrl;
    }

    svt = fromUrl.getProperty("SERVERTYPE");
    if (svt==null) {
      svt = fromUrl.getProperty("SVT");
    }
    dsn = fromUrl.getProperty("DSN");
    database = fromUrl.getProperty("DATABASE");
    jdbcAgent = fromUrl.getProperty("JDBCAGENT");
    // When DRIVER is present, every toSvr entry, from both info and the URL, is joined as
    // key=value; into OPTIONS in the Properties enumeration order. SVT is forced to ODBC and
    // DATABASE is dropped.
    if (fromUrl.getProperty("DRIVER") != null) {
      buf = new StringBuffer();
      enumu = toSvr.propertyNames();
      while (enumu.hasMoreElements()) {
        key=(String)enumu.nextElement();
        buf.append(key);
        buf.append('=');
        buf.append(toSvr.getProperty(key));
        buf.append(';');
        }
      fromUrl.remove("DATABASE");
      fromUrl.remove("OPTIONS");
      fromUrl.put("SVT","ODBC");
      fromUrl.put("OPTIONS", buf.toString());
      return fromUrl;
    }

    // Without an explicit server type, a DSN implies ODBC, or UDBC when JDBCAGENT is JUDBC.
    if (svt == null && dsn != null) {
      if (jdbcAgent != null && jdbcAgent.equalsIgnoreCase("JUDBC")) {
        svt = "UDBC";
      }
      else {
        svt = "ODBC";
      }
      fromUrl.put("SVT", svt);
    }
    // DATABASE falls back to DSN only for ODBC or UDBC server types, compared ignoring case.
    if (database == null && dsn != null 
	&& svt != null 
        && (svt.equalsIgnoreCase("ODBC") || svt.equalsIgnoreCase("UDBC"))
       ) {
       fromUrl.put("DATABASE", dsn);
    }

    return fromUrl;
  }
}
