/*
 * Declares a result-set type that extends java.sql.ResultSet with row-level operations addressed
 * by a row number (add, delete, lock, unlock, refresh, update, setRow), positioning moves, column
 * binding and bookmarks; it holds no code of its own, so every behavior comes from the
 * implementing driver.
 */
package openlink.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A RowSet is the RowSet of a JDBC driver and has additional UDC methods
 *
 * @see 		RowSet
 */
public interface RowSet extends ResultSet
{
  boolean add(int relativeRowPosition) throws SQLException;

  void bindColumn(int columnIndex, Object target) throws SQLException;

  boolean delete(int rowNumber) throws SQLException;

  boolean first() throws SQLException;

  int getBookmark() throws SQLException;

  int getRowNumber() throws SQLException;

  boolean last() throws SQLException;

  boolean lock(int rowNumber) throws SQLException;

  boolean moveAbsolute(int rowNumber) throws SQLException;

  boolean moveRelative(int relativeRowNumber) throws SQLException;

  /**
   * Redeclares ResultSet.next beside prior, first and last so that all the movement methods sit
   * together here.
   */
  boolean next() throws SQLException;

  boolean prior() throws SQLException;

  boolean refresh(int rowNumber) throws SQLException;

  boolean setBookmark(int displacement) throws SQLException;

  boolean setRow(int rowNumber) throws SQLException;

  boolean unlock(int rowNumber) throws SQLException;

  boolean update(int rowNumber) throws SQLException;

  boolean usingBookmarks() throws SQLException;
}
