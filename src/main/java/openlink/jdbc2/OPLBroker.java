/*
 * Acts as a proxy to a broker over RPC. Map sends the connection credentials and options, then
 * stores the returned port, hdbc and hmap in fields. Unmap sends hmap back, so it depends on an
 * earlier Map. SetupSSL issues its own call and then starts a handshake on the same connection.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
*	Map Broker interface proxy.
*/
public class OPLBroker extends OPLRPCClient {

	public int hdbc;
	public int hmap;
	public int port;
	public String charSet;

	public OPLBroker (String host, int port, boolean debug, String charSet) 
		throws IOException {
		super(host, port, 0x000494F0, 0x00000001, debug, charSet);
		this.charSet = charSet;
	}

	public void Map (String dsn, String uid, String pwd,
			   String aux, String tok, String opt, boolean proceed, String cipher) throws IOException {

		CallHdr(1);
		// dsn, aux, the literal "jdbc" and cipher are written with a null charset, while the
		// credential strings use charSet.
		xdrOut.putString(dsn, null);  // NOT charSet
		xdrOut.putString(uid, charSet);
		xdrOut.putString(pwd, charSet);
		xdrOut.putString(aux, null);
		xdrOut.putString(tok, charSet);
		xdrOut.putString(opt, charSet);
		xdrOut.putBoolean(proceed);
		xdrOut.putInt(0);
		xdrOut.putString("jdbc", null);
		xdrOut.putString(cipher, null);
		xdrOut.putString(null, null);
		xdrOut.putInt(0x0001AEB8);
		GetReply();
		int sts = xdrIn.getInt();
		String msg = xdrIn.getString(null);
		// The reply fields are all read before sts is checked, so the reply is fully consumed even
		// on failure, and these fields then still hold the failed reply's values.
		port = xdrIn.getInt();
		hdbc = xdrIn.getInt();
		hmap = xdrIn.getInt();
		xdrIn.getBoolean();
		// A nonzero status becomes an IOException joining the server message with the resource
		// text for "drv.err." followed by the status.
		if (sts != 0)
			throw new IOException(msg+" : "+
				OPLMessage.getResourceString("drv.err."+sts));
	}

	public void SetupSSL () throws IOException {
		CallHdr(7);
		GetReply();
		int sts = xdrIn.getInt();
		if (sts != 0)
			throw new IOException(OPLMessage.getMessage(OPLMessage.err_The_requested_database_agent_doesn_t_support_SSL));
		try {
			StartSSLHandshake();
		} catch (LinkageError ex) {
			throw new IOException(
				OPLMessage.getMessage(OPLMessage.err_Please_install_JSSE)+"\n"+ex.toString());
		} catch (Exception ex) {
			throw new IOException(ex.toString());
		}
	}

	public void Unmap () throws IOException {
		CallHdr(2);
		xdrOut.putInt(hmap);
		GetReply();
		// The returned int is read and discarded, and hmap keeps its old value.
		xdrIn.getInt();
	}
}
