/*
 * Reads and writes a rowset as an int row count followed, when it is nonzero, by a Dataset and
 * then one status int per row; _get and _put use this same order. A zero count carries nothing
 * more, and it comes back with both fields null.
 */
package openlink.jdbc2;

import java.io.IOException;

class Rowsetscrs {
  int[] rowStatus;
  Dataset ds;

// _get:
// ------------------------------------------------------------------------- //
  protected static Rowsetscrs _get(OPLRPCInputStream in, Coldesc[] colDesc) throws IOException {
    Rowsetscrs rowSet = new Rowsetscrs();

    int rows = in.getInt();
    if(rows < 0)
      throw new IOException("Invalid row count: " + rows);
    // Zero rows means no Dataset follows, so neither field is read.
    if(rows != 0) {
      rowSet.ds = Dataset._get(in, colDesc);
      rowSet.rowStatus = new int[rows];
      for(int i = 0; i < rows; i++) rowSet.rowStatus[i] = in.getInt();
    } else {
      rowSet.rowStatus = null;
      rowSet.ds = null;
    }
    return rowSet;
  }

// _put:
// ------------------------------------------------------------------------- // 
  protected static void _put(Rowsetscrs rowSet, OPLRPCOutputStream out) throws IOException {
    // A null rowSet or a null or empty status array is sent as count 0, and ds is then not written
    // even if it is set.
    if(rowSet == null || rowSet.rowStatus == null || rowSet.rowStatus.length == 0) {
      out.putInt(0);
      return;
    } else {
      out.putInt(rowSet.rowStatus.length);
    }

    // The Dataset goes before the status ints, the order _get reads them in.
    Dataset._put(rowSet.ds, out);

    for(int i = 0; i < rowSet.rowStatus.length; i++)
      out.putInt(rowSet.rowStatus[i]);
  }

}
