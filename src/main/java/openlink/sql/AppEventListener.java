package openlink.sql;

/**
 * Listener for the events that the database agent reports on an AppConnection
 *
 * @see 		AppConnection
 */
public interface AppEventListener extends java.util.EventListener
{
  public void appEventHappened(AppEvent event);
}
