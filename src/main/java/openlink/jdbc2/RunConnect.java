/*
 * Opens an OPLConnection from a URL and its properties, optionally bounded by a timeout in
 * seconds. connect takes the host and port from the merged properties. With no timeout it builds
 * the connection on the caller's thread. Otherwise it starts a RunConnect thread whose run builds
 * the connection and stores either it or a wrapped exception, and the caller waits on join. lck
 * guards the isExecuted flag that tells the caller whether run finished in time.
 */
package openlink.jdbc2;

import java.sql.SQLException;
import java.util.Properties;

import openlink.sql.DTXConnection;

public class RunConnect extends Thread
{
  private DTXConnection conn = null;
  private SQLException sql_ex = null;
  private boolean isExecuted;
  private Object lck = new Object();

  private String hostname;
  private int port;
  private Properties info;
  private String url;

  protected RunConnect(String hostname, int port, Properties info, String url)
  {
    this.hostname = hostname;
    this.port = port;
    this.info = info;
    this.url = url;
  }

  public static DTXConnection connect(String url, Properties info, int timeout)
    throws SQLException
  {
    int port;
    Properties props = OPLUtility.urlToInfo(url, info);

    try
    {
      port = Integer.parseInt(props.getProperty("_PORT"));
    }
    catch (NumberFormatException e)
    {
      // A missing or non-numeric _PORT property falls back to port 5000.
      port = 5000;
    }
    String hostname = props.getProperty("_HOST");
    if (timeout <= 0)
    {
      try
      {
        return new OPLConnection(hostname, port, props, url);
      }
      catch (Exception e)
      {
        throw OPLMessage.makeException(OPLMessage.err_Connection_failed, e);
      }
    }

    RunConnect run_connect = new RunConnect(hostname, port, props, url);
    run_connect.start();
    // Converts seconds to milliseconds in long arithmetic, so a timeout of 3 gives join(3000)
    // without int overflow.
    long millis = ((long)timeout) * 1000l;
    try
    {
      run_connect.join(millis);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    synchronized (run_connect.lck)
    {
      // If the flag is still false after join, run has not finished, so the thread is interrupted
      // and an error is raised instead of waiting longer.
      if (!run_connect.isExecuted)
      {
        run_connect.interrupt();
        throw OPLMessage.makeException(OPLMessage.err_Connection_failed_loginTimeout_has_expired);
      }
    }
    if (run_connect.sql_ex != null)
      throw run_connect.sql_ex;
    return run_connect.conn;
  }

  public void run()
  {
    try
    {
      conn = new OPLConnection(this.hostname, this.port, this.info, this.url);
      synchronized (lck)
      {
        isExecuted = true;
        // the caller gave up waiting and interrupted this thread: nobody will take the connection
        if (isInterrupted())
          conn.close();
      }
    }
    catch (Exception e)
    {
      synchronized (lck)
      {
        sql_ex = OPLMessage.makeException(OPLMessage.err_Connection_failed, e);
        isExecuted = true;
      }
    }
  }

}
