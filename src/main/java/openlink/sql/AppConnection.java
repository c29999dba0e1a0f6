package openlink.sql;

import java.sql.SQLException;

/**
 * An AppConnection is a Connection to which the application can add listeners
 * for the events that the database agent reports
 *
 * @see 		AppEventListener
 */
public interface AppConnection extends java.sql.Connection
{
  public void addAppEventListener(AppEventListener l)
    throws SQLException;

  public void removeAppEventListener(AppEventListener l)
    throws SQLException;
}
