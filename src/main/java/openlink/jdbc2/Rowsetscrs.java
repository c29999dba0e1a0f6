package openlink.jdbc2;

import java.io.IOException;

class Rowsetscrs {
  int[] rowStatus;
  Dataset ds;

// _get:
// ------------------------------------------------------------------------- //
  protected static Rowsetscrs _get(OPLRPCInputStream in, Coldesc[] colDesc) throws IOException {
    Rowsetscrs abc = new Rowsetscrs();

    int rows = in.getInt();
    if(rows < 0)
      throw new IOException("Invalid row count: " + rows);
    if(rows != 0) {
      abc.ds = Dataset._get(in, colDesc);
      abc.rowStatus = new int[rows];
      for(int i = 0; i < rows; i++) abc.rowStatus[i] = in.getInt();
    } else {
      abc.rowStatus = null;
      abc.ds = null;
    }
    return abc;
  }

// _put:
// ------------------------------------------------------------------------- // 
  protected static void _put(Rowsetscrs abc, OPLRPCOutputStream out) throws IOException {
    if(abc == null || abc.rowStatus == null || abc.rowStatus.length == 0) {
      out.putInt(0);
      return;
    } else {
      out.putInt(abc.rowStatus.length);
    }

    Dataset._put(abc.ds, out);

    for(int i = 0; i < abc.rowStatus.length; i++)
      out.putInt(abc.rowStatus[i]);
  }

}
