/*
 * Opens and closes the link between the driver and a database agent, picking one of two routes
 * from the DBMS name. Names listed in domain_list lead to an in-process native bridge: a JNI
 * library chosen from the name is loaded once per JVM and connected through CApi. Any other name
 * goes through a network broker, whose Map call yields the port for an RPCApi agent, with SSL
 * optional. Every open link is stored in a static table keyed by its agent, and disconnectAgent
 * uses that key to undo the matching route.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Holds one agent connection together with the broker used to set it up, when there is one, and
 * the connection handle returned by the connect call.
 */
public class OPLClientConn
{
  /**
   * Maps each Api agent to its OPLClientConn, so that disconnectAgent can find the connection from
   * the agent alone.
   */
  private static Hashtable conns = new Hashtable();
  /**
   * Records the names of native libraries already loaded, so that System.loadLibrary runs once per
   * name. Access is guarded by synchronizing on this table.
   */
  private static Hashtable loadedLibs = new Hashtable();

  /**
   * Static, so it is shared by all connections and overwritten by each broker connect.
   * disconnectAgent takes the map handle as an argument instead of reading this field.
   */
  protected static int hmap;
  protected OPLBroker broker;
  protected boolean isBridge;
  protected Api agent;
  private int refcount;
  protected int hConn;

  /**
   * Keys are upper-case DBMS names and values are the suffixes used to build native library names.
   * A name absent from this table selects the broker route.
   */
  protected static Hashtable domain_list = new Hashtable(50);

  static 
  {
    domain_list.put("ODBC",         "odbc");
    domain_list.put("UDBC",         "udbc");
    domain_list.put("ORACLE7",      "ora7");
    domain_list.put("ORACLE8",      "ora8");
    domain_list.put("INGRES6",      "ing6");
    domain_list.put("OPENINGRES1",  "oig1");
    domain_list.put("INGRESII",     "oig2");
    domain_list.put("PROGRESS8",    "pro8");
    domain_list.put("SYBASE11",     "syb11");
    domain_list.put("SYBASE10",     "syb10");
    domain_list.put("SYBASE4",      "syb4");
    domain_list.put("SQLSERVER6",   "sql6");
    domain_list.put("SQLSERVER7",   "sql7");
    domain_list.put("SQLSERVER2000","sql2k");
    domain_list.put("INFORMIX5",    "inf5");
    domain_list.put("INFORMIX7",    "inf7");
    domain_list.put("INFORMIX2000", "inf2k");
    domain_list.put("INFORMIX10",    "inf10");
    domain_list.put("DB2",          "db2");
  }

  /**
   * Takes the bridge route when the upper-cased dbms is in domain_list. Otherwise it uses the
   * broker on bkrport. Missing connection properties default to empty strings, and the application
   * name defaults to opljdbc2.
   */
  public static OPLClientConn connectAgent(String dbms,
                                           int bkrport,
                                           java.util.Properties props,
					   String charset,
					   boolean useCryptUI) throws java.io.IOException
  {
    OPLClientConn cconn;

    String capiString;
    // The resulting string is passed unchanged to the connect or Map call. It is empty when
    // useCryptUI is false.
    if(useCryptUI)
      {
	capiString = "W"+((char)0x7f)+((char)0x01)+((char)0x01);
      }
    else
      {
	capiString = "";
      }

    String uid  = props.getProperty("UID",      "");
    String pwd  = props.getProperty("PWD",      "");
    String svt  = props.getProperty("SVT",      "");
    String uda  = props.getProperty("DATABASE", "");
    String pda  = props.getProperty("OPTIONS",  "");
    String ro_s = props.getProperty("READONLY", "");
    boolean ro  = false;
    String appname = props.getProperty("APPLICATION", "opljdbc2");
    String libname = null;

    // Only the first character counts. "Y" and "yes" make the link read-only, while "true" or an
    // empty value leave it read-write.
    if (ro_s.length() > 0)
    {
      char ch = ro_s.charAt(0);
      ro = (ch=='Y' || ch=='y');
    }
    
    String dbms_t = dbms.toUpperCase();
    String libId  = (String)domain_list.get(dbms_t);

    if (libId != null)
    {
      // An explicit DRIVER property overrides the library name derived below.
      libname = props.getProperty("DRIVER");

      String vendor = System.getProperty("java.vendor");
      boolean isMS = vendor.startsWith("Microsoft");
      
      if (libname == null)
      {
	// Derived names, for example with dbms "oracle8": oplmsj2ora8 on a Microsoft VM, otherwise
	// oplj2ora8. For ODBC or UDBC the name becomes opljodbc2 or oplj2udbc... specifically
	// opljodbc2 for "odbc".
	if (isMS)
	    libname = new StringBuffer("oplmsj2").append(libId).toString();
	else if (!dbms_t.equals("ODBC") && !dbms_t.equals("UDBC"))
	  libname = new StringBuffer("oplj2").append(libId).toString();
	else
	  libname = new StringBuffer("oplj").append(libId).append("2").toString();
      }

      synchronized (loadedLibs)
      {
	if (loadedLibs.get(libname) == null)
	{
	  // Marked as loaded only after loadLibrary returns. If loading fails, the error propagates
	  // and a later call will try again.
	  System.loadLibrary(libname);
	  loadedLibs.put(libname, "");
	}
      }

      cconn = new OPLClientConn();

      CApi bridge = new CApi(charset);
      cconn.agent = bridge;
      cconn.isBridge = true;

      try
      {
	cconn.hConn = bridge.dbsv_connect(svt, uda, pda, capiString, uid, pwd, ro, appname);
      }
      catch(DRVException e1)
      {
	// Connect failures are reported as IOException carrying the DRVException message.
	throw new java.io.IOException(e1.getMessage());
      }

      conns.put(cconn.agent, cconn);
      return cconn;
    }
    
    cconn = new OPLClientConn();

    // Now let's test broker connection
    boolean encryptData = OPLUtility.convString2Boolean(props.getProperty("ENCRYPTED"));
    // Opens the broker with the ENCRYPTED flag taken from the properties, before any SSL decision
    // is made.
    cconn.broker = new OPLBroker(dbms, bkrport, encryptData, charset);
    cconn.isBridge = false;
    boolean useSSL = OPLUtility.convString2Boolean(props.getProperty("USESSL"));
    // With SSL the agent connection is not encrypted separately
    if (useSSL)
      encryptData = false;

    // Try the broker connection
    OPLBroker broker = cconn.broker;
    
    // Ask for a remote agent
    try
      {
	if (svt==null)
	  throw new IOException(OPLMessage.getMessage(OPLMessage.err_ServerType_is_undefined));

        // SSL is set up on the broker before Map, so the mapping request already travels over SSL.
        if (useSSL)
          broker.SetupSSL();
	
	// Map call also returns port number to which we should connect
	// as well as broker connection handle
	broker.Map(svt, uda, pda, capiString, uid, pwd, ro, appname);
	
	// broker.port is the port returned by Map. The agent's own encryption is off whenever SSL is
	// used.
	RPCApi rpcAgent = new RPCApi(dbms, broker.port, encryptData, charset);
	cconn.agent = rpcAgent;
        if (useSSL)
          rpcAgent.SetupSSL();
      }
    catch (IOException e)
      {
	// Need to close the agent and broker connections
	if (cconn.agent != null)
	  ((OPLRPCClient)cconn.agent).Close();
	broker.Close();
	throw e;
      }

    // Remember map handle
    hmap = broker.hmap;

    // The connection handle comes from the broker, and both broker and agent stay open until
    // disconnectAgent is called.
    cconn.hConn = broker.hdbc;

    conns.put(cconn.agent, cconn);

    return cconn;
  }

  /**
   * Does nothing for an agent that is not in the table. Broker links are unmapped with the given
   * map handle, and then the RPC agent and the broker are closed. Bridge links end through
   * dbsv_endconnect.
   */
  public static void disconnectAgent(Api agent, int hmap)
  {
    OPLClientConn cconn = null;

    if (conns != null)
      {
	cconn = (OPLClientConn) conns.get(agent);
      }

    if (cconn != null)
      {
	if(!cconn.isBridge)
	  {
	    if (cconn.broker != null)
	      {
		cconn.broker.hmap = hmap;
		try
		  {
		    // A failed Unmap is ignored, so the RPC agent and the broker are still closed.
		    cconn.broker.Unmap();
		  }
		catch (IOException e)
		  {
		  }
		// Close RPC connection
		((OPLRPCClient)cconn.agent).Close();
		cconn.broker.Close();
	      }
	  }
	else
	  {
	    // Any exception from ending the native connection is swallowed, so the entry is still
	    // removed below.
	    try
	      { 
		((CApi)cconn.agent).dbsv_endconnect(cconn.hConn); 
	      }
	    catch(java.lang.Exception e)
	      { }
	  }

	// Removing the entry means a second disconnect for the same agent does nothing.
	conns.remove(agent);
      }
  }
}
