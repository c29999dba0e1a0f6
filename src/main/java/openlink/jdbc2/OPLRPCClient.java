/*
 * Request-reply RPC client over one TCP socket, with output and input streams that encode and
 * decode integers. ClientConnect, or the constructor that calls it, must run before any call. Each
 * call writes a header with CallHdr, the caller appends arguments, and GetReply flushes the
 * request and checks the reply header against the current xid. StartSSLHandshake swaps the socket
 * for a wrapped one and rebuilds both streams.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.net.Socket;

class OPLRPCClient
{
  protected Socket sock;
  protected OPLRPCOutputStream xdrOut;
  protected OPLRPCInputStream xdrIn;
  protected String charSet;
  protected String host;
  protected int port;

  /**
   * Transaction id incremented for each call and expected back as the first word of the matching
   * reply.
   */
  protected int xid;
  protected int prog, vers;

  /**
   * Leaves sock and the streams null; ClientConnect must be called before any call is made.
   */
  public OPLRPCClient ()
  {
    super ();
  }

  public OPLRPCClient (
                       String host,
                       int port, int prog, int vers,
                       boolean isServer, String charSet)
    throws IOException
  {
    ClientConnect (host, port, prog, vers, isServer, charSet);
  }

  protected void CallHdr (int func)
    throws IOException
  {
    // Any unread rest of the previous reply is skipped first, so its leftover words are not taken
    // as part of the next reply.
    xdrIn.skipRecord ();
    // Header order: new xid, two fixed words 0 and 2, program, version, procedure number, then
    // four zero words.
    xdrOut.putInt (++xid);
    xdrOut.putInt (0);
    xdrOut.putInt (2);
    xdrOut.putInt (prog);
    xdrOut.putInt (vers);
    xdrOut.putInt (func);
    xdrOut.putInt (0); xdrOut.putInt (0);
    xdrOut.putInt (0); xdrOut.putInt (0);
  }

  public void ClientConnect (
                             String host,
                             int port, int prog, int vers,
                             boolean isServer, String charSet)
  throws IOException
  {
    sock = new Socket (host, port);
    // Both streams use 16384-byte buffers and the caller's character set; only the output stream
    // gets the isServer flag.
    xdrOut = new OPLRPCOutputStream (sock.getOutputStream(), 16384, isServer, charSet);
    xdrIn = new OPLRPCInputStream (sock.getInputStream(), 16384, charSet);
    this.prog = prog;
    this.vers = vers;
    this.charSet = charSet;
    this.host = host;
    this.port = port;
  }

  public void Close ()
  {
    // A second Close returns here at once; errors from closing the socket are ignored.
    if (sock == null)
      return;

    try {
      sock.close();
    } catch (Exception e) {}
    sock = null;
    xdrIn = null;
    xdrOut = null;
  }

  protected void GetReply ()
    throws IOException
  {
    // Flushing sends the buffered call before the reply is read.
    xdrOut.flush();
    // The checks short-circuit, so after the first mismatch the rest of the reply is skipped and
    // an IOException with message 58 is thrown.
    if (xdrIn.getInt () != xid ||
        xdrIn.getInt () != 1 /* Reply */||
        xdrIn.getInt () != 0 /* Accepted */||
        xdrIn.getInt () != 0 /* Auth Null */||
        xdrIn.getInt () != 0 /* verif flavor */||
        xdrIn.getInt () != 0 /* verif len */)
      {
        xdrIn.skipRecord ();
        throw new IOException (OPLMessage.getMessage (OPLMessage.err_RPC_protocol_error));
      }
  }

  protected void StartSSLHandshake ()
    throws IOException
  {
    sock = SSLHelper.StartSSL (sock, host, port);

    // The streams are rebuilt over the new socket, always with isServer false, since the old
    // streams still wrap the plain socket.
    xdrOut = new OPLRPCOutputStream (sock.getOutputStream(), 16384, false, charSet);
    xdrIn = new OPLRPCInputStream (sock.getInputStream(), 16384, charSet);
  }


}
