/*
 * Rebuilds a data source from a JNDI Reference of the kind written by OPLDataSource.getReference.
 * getObjectInstance picks the concrete class from the reference's class name and creates it with
 * its defaults. It then applies each address that is present through the matching setter, parsing
 * numbers and booleans from their text. Pool and XA settings are applied only to the matching
 * classes, and fill() is called last on pool instances, after all of their settings.
 */
package openlink.javax;

import java.util.Hashtable;

public class OPLDataSourceFactory
    implements javax.naming.spi.ObjectFactory
{
    public OPLDataSourceFactory ()
    {
	super();
    }

    public Object
    getObjectInstance (Object obj,
		       javax.naming.Name name,
		       javax.naming.Context context,
		       Hashtable env)
	throws Exception
    {
	Object dataSource = null;
	// obj must be a Reference; any other object fails this cast with ClassCastException instead of
	// producing null.
	javax.naming.Reference ref = (javax.naming.Reference) obj;
	String className = ref.getClassName();

	// Exact name match: any class name not listed here, subclasses included, gets null, which
	// tells JNDI that this factory cannot build the object.
	if (className.equals("openlink.javax.OPLDataSource"))
	    dataSource = new OPLDataSource();
	else if (className.equals("openlink.javax.OPLConnectionPoolDataSource"))
	    dataSource = new OPLConnectionPoolDataSource();
	else if (className.equals("openlink.javax.OPLXADataSource"))
	    dataSource = new OPLXADataSource();
	else
	    return null;
	if (dataSource != null)
	{
	    javax.naming.StringRefAddr addr;

	    // Missing addresses leave the constructor defaults in place. Each address is cast to
	    // StringRefAddr, so another RefAddr type stored under one of these names throws
	    // ClassCastException.
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_dataSourceName)) != null)
		((OPLDataSource)dataSource).setDataSourceName(((String)addr.getContent()));
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_description)) != null)
		((OPLDataSource)dataSource).setDescription((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_serverName)) != null)
		((OPLDataSource)dataSource).setServerName((String)addr.getContent());
	    // Integer.parseInt throws NumberFormatException on text such as "50a", and the exception
	    // propagates out of getObjectInstance.
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_portNumber)) != null)
		((OPLDataSource)dataSource).setPortNumber(Integer.parseInt((String)addr.getContent()));
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_databaseName)) != null)
		((OPLDataSource)dataSource).setDatabaseName((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_user)) != null)
		((OPLDataSource)dataSource).setUser((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_password)) != null)
		((OPLDataSource)dataSource).setPassword((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_svt)) != null)
		((OPLDataSource)dataSource).setSVT((String)addr.getContent());
	    // Boolean.parseBoolean gives true only for "true" in any letter case; anything else,
	    // including "Y", becomes false.
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_readOnly)) != null)
		((OPLDataSource)dataSource).setReadOnly(Boolean.parseBoolean((String)addr.getContent()));
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_dbOptions)) != null)
		((OPLDataSource)dataSource).setDbOptions((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_fbs)) != null)
		((OPLDataSource)dataSource).setFBS((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_charSet)) != null)
		((OPLDataSource)dataSource).setCharSet((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_cursorModel)) != null)
		((OPLDataSource)dataSource).setCursorModel((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_concurrencyType)) != null)
		((OPLDataSource)dataSource).setConcurrencyType((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_encrypted)) != null)
		((OPLDataSource)dataSource).setEncrypted(Boolean.parseBoolean((String)addr.getContent()));
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_unicode)) != null)
		((OPLDataSource)dataSource).setUnicode(Boolean.parseBoolean((String)addr.getContent()));
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_application)) != null)
		((OPLDataSource)dataSource).setApplication((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_dlf)) != null)
		((OPLDataSource)dataSource).setDeferLongFetch(Boolean.parseBoolean((String)addr.getContent()));
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_url)) != null)
		((OPLDataSource)dataSource).setURL((String)addr.getContent());
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_mase)) != null)
		((OPLDataSource)dataSource).setMultipleActiveStmtsEmul(Boolean.parseBoolean((String)addr.getContent()));
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_usessl)) != null)
		((OPLDataSource)dataSource).setUseSSL(Boolean.parseBoolean((String)addr.getContent()));
	    // setLoginTimeout is declared to throw SQLException, which passes on through this method's
	    // throws Exception.
	    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLDataSource.n_loginTimeout)) != null)
		((OPLDataSource)dataSource).setLoginTimeout(Integer.parseInt((String)addr.getContent()));


	    // Every cast above requires each created class to be an OPLDataSource; pool settings are
	    // read only for OPLConnectionPoolDataSource instances.
	    if (dataSource instanceof OPLConnectionPoolDataSource)
	    {
		if ((addr = (javax.naming.StringRefAddr) ref.get(OPLConnectionPoolDataSource.n_maxStatements)) != null)
		    ((OPLConnectionPoolDataSource)dataSource).setMaxStatements(Integer.parseInt((String)addr.getContent()));
		if ((addr = (javax.naming.StringRefAddr) ref.get(OPLConnectionPoolDataSource.n_initialPoolSize)) != null)
		    ((OPLConnectionPoolDataSource)dataSource).setInitialPoolSize(Integer.parseInt((String)addr.getContent()));
		if ((addr = (javax.naming.StringRefAddr) ref.get(OPLConnectionPoolDataSource.n_minPoolSize)) != null)
		    ((OPLConnectionPoolDataSource)dataSource).setMinPoolSize(Integer.parseInt((String)addr.getContent()));
		if ((addr = (javax.naming.StringRefAddr) ref.get(OPLConnectionPoolDataSource.n_maxPoolSize)) != null)
		    ((OPLConnectionPoolDataSource)dataSource).setMaxPoolSize(Integer.parseInt((String)addr.getContent()));
		if ((addr = (javax.naming.StringRefAddr) ref.get(OPLConnectionPoolDataSource.n_maxIdleTime)) != null)
		    ((OPLConnectionPoolDataSource)dataSource).setMaxIdleTime(Integer.parseInt((String)addr.getContent()));
		if ((addr = (javax.naming.StringRefAddr) ref.get(OPLConnectionPoolDataSource.n_propertyCycle)) != null)
		    ((OPLConnectionPoolDataSource)dataSource).setPropertyCycle(Integer.parseInt((String)addr.getContent()));
		// xaInfo is read only when the instance also passed the OPLConnectionPoolDataSource test
		// above, since this check is nested inside that branch.
		if (dataSource instanceof OPLXADataSource)
		{
		    if ((addr = (javax.naming.StringRefAddr) ref.get(OPLXADataSource.n_xaInfo)) != null)
			((OPLXADataSource)dataSource).setXaInfo((String)addr.getContent());
		}
		((OPLConnectionPoolDataSource)dataSource).fill();
	    }
	}
	return dataSource;
    }
}
