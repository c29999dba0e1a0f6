/*
 * Declares a driver statement that extends java.sql.Statement with cursor settings (concurrency,
 * cursor type, keyset and rowset sizes, bookmark use) and access to the RowSet it produces.
 */
package openlink.sql;

import java.sql.SQLException;

/**
 * A Statement is the Statement of a JDBC driver and has additional UDC methods
 *
 * @see 		Statement
 */
public interface Statement extends java.sql.Statement
{
  /**
   * Concurrency codes numbered 1 to 4; concurrency is passed as a plain int, so nothing here
   * limits it to these values.
   */
  static final public int SQL_CONCUR_READ_ONLY = 1;
  static final public int SQL_CONCUR_LOCK = 2;
  static final public int SQL_CONCUR_ROWVER = 3;
  static final public int SQL_CONCUR_VALUES = 4;

  /**
   * Cursor type codes numbered 0 to 3, likewise taken and returned as plain ints.
   */
  static final public int SQL_CURSOR_FORWARD_ONLY = 0;
  static final public int SQL_CURSOR_KEYSET_DRIVEN = 1;
  static final public int SQL_CURSOR_DYNAMIC = 2;
  static final public int SQL_CURSOR_STATIC = 3;

  public RowSet getRowSet()
    throws SQLException;

  public int getConcurrency()
    throws SQLException;

  public int getCursorType()
    throws SQLException;

  public int getKeySetSize()
    throws SQLException;

  public int getRowSetSize()
    throws SQLException;

  public void setConcurrency(int concurrency)
    throws SQLException;

  public void setCursorType(int cursorType)
    throws SQLException;

  public void setKeySetSize(int rows)
    throws SQLException;

  public void setRowSetSize(int rows)
    throws SQLException;

  public void useBookmarks(boolean use)
    throws SQLException;
}
