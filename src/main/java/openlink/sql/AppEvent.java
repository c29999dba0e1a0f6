package openlink.sql;

import java.sql.Connection;

/**
 * An event that the database agent reported on a connection
 *
 * @see 		AppEventListener
 */
public class AppEvent
{
  private Connection connection;
  private int type;

  /**
   * Constructor
   *
   * @param connection the connection the event happened on
   * @param type the type of the event
   */
  public AppEvent(Connection connection, int type)
  {
    this.connection = connection;
    this.type = type;
  }

  public Connection getConnection()
  {
    return connection;
  }

  public int getType()
  {
    return type;
  }
}
