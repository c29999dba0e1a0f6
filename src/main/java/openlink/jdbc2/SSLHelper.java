/*
 * Wraps an already-connected socket in a client-mode SSL socket and completes the handshake before
 * returning it. Trust material comes from the path in openlink.truststore.path, or else from
 * .keystore in the user's home directory. That path is set as the process-wide
 * javax.net.ssl.trustStore property before the default factory is fetched.
 */
package openlink.jdbc2;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class SSLHelper
{
    protected static Socket  StartSSL(Socket  _sck, String _host, int _port)
	throws IOException
    {
      String home = System.getProperty("user.home");
      home += File.separator;

      String ksfilename = home+".keystore";

      String open_trust_store = System.getProperty("openlink.truststore.path");
      if (open_trust_store != null) {
        System.setProperty("javax.net.ssl.trustStore", open_trust_store);
      } else {
        System.setProperty("javax.net.ssl.trustStore", ksfilename);
      }

      SSLSocketFactory  _factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      // Passing true means closing the SSL socket also closes the socket it wraps.
      SSLSocket _sslsck = (SSLSocket)_factory.createSocket(_sck, _host, _port, true);
      _sslsck.setUseClientMode(true);
      // The certificate must name the host connected to, as for HTTPS.
      SSLParameters _params = _sslsck.getSSLParameters();
      _params.setEndpointIdentificationAlgorithm("HTTPS");
      _sslsck.setSSLParameters(_params);

      _sslsck.startHandshake();

        return _sslsck;
    }

}
