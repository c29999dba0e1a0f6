/*
 * Holds a transaction branch identifier: a format ID plus a global transaction array and a branch
 * qualifier array. _get and _put carry it on the RPC streams as three ints followed by a fixed
 * 128-byte area. That area holds the gtrid bytes, then the bqual bytes, then zero padding, so
 * every XID takes the same number of bytes.
 */
package openlink.jdbc2;

import java.io.IOException;

public class XID
{
  public int formatID;
  public byte[] gtrid;
  public byte[] bqual;

  public XID()
  {
    this.formatID = -1;
  }

  protected static XID _get(OPLRPCInputStream opl_is) throws IOException
  {
    XID xid = new XID();
    xid.formatID = opl_is.getInt();

    int gtrid_len = opl_is.getInt();
    int bqual_len = opl_is.getInt();
    int avail_lb = 128;

    // Rejects a length over 128 on its own or in total, with negative lengths counted as zero;
    // gtrid 100 with bqual 40 fails, while 100 with 28 passes.
    if (gtrid_len > avail_lb || bqual_len > avail_lb ||
        Math.max(gtrid_len, 0) + Math.max(bqual_len, 0) > avail_lb)
      throw new IOException("Invalid XID length");

    if (gtrid_len > 0)
    {
      xid.gtrid = new byte[gtrid_len];
      for (int i=0; i < gtrid_len; i++)
        xid.gtrid[i] = opl_is.getByte();
      avail_lb -= gtrid_len;
    }

    if (bqual_len > 0)
    {
      xid.bqual = new byte[bqual_len];
      for (int i=0; i < bqual_len; i++)
        xid.bqual[i] = opl_is.getByte();
      avail_lb -= bqual_len;
    }

    // Consumes the rest of the 128-byte area so the stream ends up after this XID; lengths 10 and
    // 0 skip 118 bytes.
    for (int i=0; i < avail_lb; i++)
      opl_is.getByte();

    return xid;
  }

  protected static void _put(XID xid, OPLRPCOutputStream opl_os) throws IOException
  {
    opl_os.putInt(xid.formatID);

    if (xid.gtrid != null)
      opl_os.putInt(xid.gtrid.length);
    else
      opl_os.putInt(0);

    if (xid.bqual != null)
      opl_os.putInt(xid.bqual.length);
    else
      opl_os.putInt(0);

    int avail_lb = 128;

    if (xid.gtrid != null)
    {
      for (int i=0; i < xid.gtrid.length; i++)
        opl_os.putByte(xid.gtrid[i]);
      avail_lb -= xid.gtrid.length;
    }

    if (xid.bqual != null)
    {
      for (int i=0; i < xid.bqual.length; i++)
        opl_os.putByte(xid.bqual[i]);
      avail_lb -= xid.bqual.length;
    }

    for (int i=0; i < avail_lb; i++)
      opl_os.putByte((byte) 0);
  }

  public boolean equals(XID with)
  {
    byte[] who_g = with.gtrid;
    byte[] who_b = with.bqual;

    if (with.formatID != this.formatID)
      return false;

    // Arrays are compared only when both sides have them, so a null array on either side matches
    // anything.
    if (who_g != null && this.gtrid != null && who_g.length != this.gtrid.length)
      return false;

    if (who_b != null && this.bqual != null && who_b.length != this.bqual.length)
      return false;

    if (who_g != null && this.gtrid != null)
      for (int i=0; i < this.gtrid.length; i++)
        if (who_g[i] != this.gtrid[i]) return false;

    if (who_b != null && this.bqual != null)
    {
      for (int i=0; i < this.bqual.length; i++)
        if (who_b[i] != this.bqual[i]) return false;
      return true;
    }

    return true;
  }

}
