/*
 * Client-side stubs for a remote database driver protocol over the connection that OPLRPCClient
 * manages. Each public dbsv_ method writes a call header with a fixed procedure number, marshals
 * its arguments into xdrOut, waits for the reply with GetReply and unmarshals the result from
 * xdrIn. Most replies start with a driver result code, and a nonzero code goes to CheckError,
 * which can ask the server for error details and offer the error to the application event
 * listeners before throwing. The streams are shared per connection, so the stub methods are
 * synchronized and each one finishes a whole request/reply exchange before another can start.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;

import openlink.sql.AppEventListener;

/**
 * Implements Api by sending every call as one remote procedure call on the inherited xdrOut/xdrIn
 * stream pair. Calls from several threads on one instance are serialized by the object monitor.
 */
class RPCApi extends OPLRPCClient implements Api
{
	/**
	 * The fixed numbers 300272 and 2 are passed unchanged to the OPLRPCClient constructor,
	 * together with the host, port and SSL options. The constructor can fail with IOException
	 * before any stub is usable.
	 */
	RPCApi (String hostname, int port, boolean allowSSL, String sslHostName) throws IOException
	{
		super (hostname, port, 300272, 2, allowSSL, sslHostName);
	}

	/**
	 * Turns a nonzero result code into an exception. When event support is on, it first fetches
	 * the server's error details for handle h, then lets Check4AgentEvent decide the outcome. A
	 * nonzero code from Check4AgentEvent is thrown with those details. Zero means the event path
	 * absorbed the error, and the caller carries on as if the call had succeeded. When event
	 * support is off, the original code is always thrown without details.
	 */
	private void CheckError (int h, int error) throws DRVException
	{
		if (isEventSupported)
		{
		ErrInfo errinfo = null;
		int ret;

			// dbsv_errinfo makes another RPC on the same streams while the caller still holds this
			// object's monitor. That is possible because Java monitors are reentrant. It is also
			// why every caller reads its whole reply before it calls CheckError.
			try
			{
				errinfo = dbsv_errinfo (h);
			}
			catch (Exception e)
			{
			}

			ret = OPLUtility.Check4AgentEvent (error, errinfo, conn, listeners);
			if (ret != 0)
				throw new DRVException (ret, errinfo);
		}
		else
			throw new DRVException (error);
	}

	/*
	**	Check error for possible event.
	*/
	private int ConvertError (int h, int error)
	{
		if (isEventSupported)
		{
		ErrInfo errinfo = null;

			try
			{
				errinfo = dbsv_errinfo (h);
			}
			catch (Exception e)
			{
			}

			return OPLUtility.Check4AgentEvent (error, errinfo, conn, listeners);
		}
		else
			return error;
	}
	
	/*
	**	Turns the connection into SSL mode.
	**	From this point on everything is SSL encrypted.
	*/
	public void SetupSSL () throws IOException
	{
	// The parameter array uses the layout put_Paramval expects: a Short discriminator in slot 0
	// and the value in slot 1. Discriminator 0 means no value follows, so slot 1 stays null.
	Object param[] = new Object[1];

		param[0] = new Short ((short)0);

		try
		{
			// Handle 0 is used because this applies to the connection, not to a statement. The
			// fixed parameter id is sent as it stands.
			dbsv_setdrvparameter (0, 268632066, param);
		}
		catch (DRVException ex)
		{
			// The driver error is rethrown as an IOException, so callers of SetupSSL only deal
			// with I/O failures.
			throw new IOException (ex.getMessage ());
		}

		// The handshake starts only after the server has accepted the parameter call. A failure
		// above skips it and leaves the connection in its previous mode.
		StartSSLHandshake ();
	}

	public void addAppEventListener (AppEventListener l)
	{
		// The lock is on the Vector itself, not on this object, so listeners can be added while a
		// stub call is in progress.
		synchronized (listeners)
		{
			listeners.add (l);
		}
	}

	public synchronized void dbsv_bind (int h, Bindesc[] param) throws IOException,DRVException
	{
		CallHdr (19);
		// A null param array is sent as count 0, the same as an empty array, so the server cannot
		// tell the two apart.
		xdrOut.putInt (h);		// SQL Handle

		if (param != null)
		{
			xdrOut.putInt (param.length);
			for (int i = 0; i < param.length; i++)
				Bindesc._put (param[i], xdrOut);
		}
		else
			xdrOut.putInt (0);

		// Reply fields must be read in the exact order the server writes them. Here the only field
		// is the result code.
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	/**
	 * A method body with no statements, so no request is sent and nothing can fail.
	 */
	public void dbsv_cancel (int h) throws IOException, DRVException
	{
	}

	public synchronized void dbsv_close (int h) throws IOException, DRVException
	{
		CallHdr (21);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_columnprivileges (int h, DDColumnPrivileges rs) throws IOException,DRVException
	{
		CallHdr (30);
		xdrOut.putInt (h);		// SQL Handle
		// An optional structure is encoded as a presence flag: 1 followed by the structure, or 0
		// alone when it is null. The same convention appears in every catalog call below.
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDColumnPrivileges._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_columns (int h, DDColumns rs) throws IOException,DRVException
	{
		CallHdr (31);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDColumns._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_commit (int h) throws IOException, DRVException
	{
		CallHdr (22);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized int dbsv_cursor (int h) throws IOException,DRVException
	{
		CallHdr (8);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// The return value is read before the code is checked. A failing call therefore still
		// consumes the whole reply, and CheckError may return normally when the error is absorbed,
		// in which case that value is returned.
		int ret = xdrIn.getInt ();

		if (drvResult != 0)
			CheckError (h, drvResult);
		return ret;
	}

	public synchronized Coldesc[] dbsv_describecolumns (int h) throws IOException,DRVException
	{
		CallHdr (16);
		xdrOut.putInt (h);	// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// The array size comes from the count the server sends. Exactly that many Coldesc records
		// are decoded, so a count of 0 yields an empty array, not null.
		Coldesc colDesc[] = new Coldesc[xdrIn.getInt ()];
		for (int i = 0; i < colDesc.length; i++)
			colDesc[i] = Coldesc._get (xdrIn);  // Coldesc

		if (drvResult != 0)
			CheckError (h, drvResult);
		return colDesc;
	}

	public synchronized Coldesc[] dbsv_describeparams (int h) throws IOException,DRVException
	{
		CallHdr (17);
		xdrOut.putInt (h);	// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		Coldesc colDesc[] = new Coldesc[xdrIn.getInt ()];
		for (int i = 0; i < colDesc.length; i++)
			colDesc[i] = Coldesc._get (xdrIn);  // Coldesc

		if (drvResult != 0)
			CheckError (h, drvResult);
		return colDesc;
	}

	public synchronized void dbsv_endcursor (int h) throws IOException, DRVException
	{
		CallHdr (9);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized ErrInfo dbsv_errinfo (int h) throws IOException, DRVException
	{
		CallHdr (3);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// This is the call CheckError and ConvertError use to collect error details. Its own
		// nonzero code also goes through CheckError.
		ErrInfo ret = ErrInfo._get (xdrIn);		// SQL Return Value

		if (drvResult != 0)
			CheckError (h, drvResult);
		return ret;
	}

	public synchronized void dbsv_execute (int h) throws IOException, DRVException
	{
		CallHdr (14);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_execute2 (int h, String proc, Dataset pout, Bindesc bind[]) throws IOException,DRVException
	{
		CallHdr (44);
		xdrOut.putInt (h);		// SQL Handle
		// putString is used here, unlike the put_string calls with an explicit maximum length in
		// dbsv_prepare and others. The wire format must match what the server expects for
		// procedure 44.
		xdrOut.putString (proc);

		if (pout != null)
		{
			xdrOut.putInt (1);	// pout follows
			Dataset._put (pout, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No pout

		// A null bind array is sent as length 0, like an empty one. Each Bindesc is written in
		// array order.
		if (bind != null)
		{
			xdrOut.putInt (bind.length);
			for (int i = 0; i < bind.length; i++)
				Bindesc._put (bind[i], xdrOut);
		}
		else
			xdrOut.putInt (0);

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized Executebatchres dbsv_executebatchj (int h, Batch[] batch) throws IOException,DRVException
	{
		CallHdr (50);
		xdrOut.putInt (h);

		if (batch != null)
		{
			xdrOut.putInt (batch.length);
			for (int i = 0; i < batch.length; i++)
				Batch._put (batch[i], xdrOut);
		}
		else
			xdrOut.putInt (0);

		GetReply ();

		// This reply has no leading result code. The batch status sits inside Executebatchres and
		// is converted in place by ConvertError, so the call never throws for a driver error;
		// callers must test batchError.
		Executebatchres ret = Executebatchres._get (xdrIn);
		ret.batchError = ConvertError (h, ret.batchError);

		return ret;
	}

	public synchronized Executejres dbsv_executej (int h, String proc, Dataset pout, Bindesc[] bind, int options) throws IOException,DRVException
	{
		CallHdr (45);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putString (proc);
		if (pout != null)
		{
			xdrOut.putInt (1);	// pout follows
			Dataset._put (pout, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No pout

		if (bind != null)
		{
			xdrOut.putInt (bind.length);
			for (int i = 0; i < bind.length; i++)
				Bindesc._put (bind[i], xdrOut);
		}
		else
			xdrOut.putInt (0);

		// The options word is written after the bind list, matching the order the server reads for
		// procedure 45.
		xdrOut.putInt (options);
		GetReply ();

		Executejres ret = Executejres._get (xdrIn);
		// The status is rewritten in place. A nonzero sts after this line is the error the caller
		// must handle, because nothing is thrown for it.
		ret.sts = ConvertError (h, ret.sts);
		return ret;
	}

	public synchronized Xfetchres dbsv_extendedfetch (int h, int row, Coldesc coldesc[]) throws IOException,DRVException
	{
		CallHdr (26);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putInt (row);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// The caller's column descriptors are needed to decode the row data, so they must describe
		// the current result set, typically as returned by dbsv_describecolumns.
		Xfetchres ret = Xfetchres._get (xdrIn, coldesc);
		if (drvResult != 0)
		CheckError (h, drvResult);

		return ret;
	}

	public synchronized Xfetchres dbsv_extendedfetch2 (int h, int row, int fetchtype, Coldesc coldesc[]) throws IOException,DRVException
	{
		CallHdr (42);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putInt (row);
		xdrOut.putInt (fetchtype);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// Same reply layout as dbsv_extendedfetch. The extra fetchtype sent above tells the server
		// how to interpret row.
		Xfetchres ret = Xfetchres._get(xdrIn, coldesc);
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized Xfetchres dbsv_extendedfetch2j (int h, int row, int fetchtype, Coldesc coldesc[]) throws IOException,DRVException
	{
		CallHdr (48);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putInt (row);
		xdrOut.putInt (fetchtype);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		Xfetchres ret = Xfetchres._get (xdrIn, coldesc);
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized Dataset dbsv_fetch (int h, short rowCount, Coldesc coldesc[]) throws IOException,DRVException
	{
		CallHdr (20);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putShort (rowCount);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// The fetched rows are decoded with the caller's column descriptors before the code is
		// checked, so the stream is fully consumed even on error.
		Dataset ret = Dataset._get (xdrIn, coldesc);
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized Fetchprocjres dbsv_fetchprocj (int h) throws IOException,DRVException
	{
		CallHdr (47);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		Fetchprocjres ret = Fetchprocjres._get (xdrIn);
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized void dbsv_foreignkeys (int h, DDForeignKeys rs) throws IOException,DRVException
	{
		CallHdr (32);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDForeignKeys._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized String dbsv_getcursorname (int h) throws IOException, DRVException
	{
		CallHdr (10);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// Integer.MAX_VALUE as the limit means the cursor name length is not capped on the client
		// side.
		String ret = xdrIn.get_string (Integer.MAX_VALUE);
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	/**
	 * Arguments are sent in this order: column number, cTydRaw, cLen. The reply is a Getdatares
	 * structure preceded by the result code.
	 */
	public synchronized Getdatares dbsv_getdata (int h, int colNr,
		int cTydRaw, int cLen) throws IOException, DRVException
	{
		CallHdr (28);
		xdrOut.putInt (h);			// SQL Handle
		xdrOut.putInt (colNr);
		xdrOut.putInt (cTydRaw);
		xdrOut.putInt (cLen);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		Getdatares ret = Getdatares._get (xdrIn);	// Return struct
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized Getdatares dbsv_getdataj (int h, int colNr,
		int cTydRaw, int cLen) throws IOException, DRVException
	{
		CallHdr (49);
		xdrOut.putInt (h);			// SQL Handle
		xdrOut.putInt (colNr);
		xdrOut.putInt (cTydRaw);
		xdrOut.putInt (cLen);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		Getdatares ret = Getdatares._get (xdrIn);	// Return struct
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized Object[] dbsv_getdrvparameter (int h, int what) throws IOException, DRVException
	{
		CallHdr (1);
		xdrOut.putInt (h);
		xdrOut.putInt (what);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// The value comes back as the two-slot discriminated array built by get_Paramval. A
		// discriminator outside 0 to 2 raises IOException before the result code is even checked.
		Object ret[] = get_Paramval (xdrIn);	// Return struct
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized void dbsv_moreresults (int h) throws IOException, DRVException
	{
		CallHdr (25);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized String dbsv_nativesql (int h, String query) throws IOException, DRVException
	{
		CallHdr (18);
		xdrOut.putInt (h);
		// The translated text is read back with no length cap, the same way as the cursor name.
		xdrOut.put_string (query, Integer.MAX_VALUE);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		String ret = xdrIn.get_string (Integer.MAX_VALUE);
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized void dbsv_parameters (int h, Dataset param) throws IOException,DRVException
	{
		CallHdr (13);
		xdrOut.putInt (h);		// SQL Handle
		if (param != null)
		{
			xdrOut.putInt (1);	// param follows
			Dataset._put (param, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No param

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_prepare (int h, String query) throws IOException, DRVException
	{
		CallHdr (12);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.put_string (query, Integer.MAX_VALUE);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized int dbsv_preparej (int h, String query, int concurrency, int options) throws IOException, DRVException
	{
		CallHdr (46);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putString (query);
		xdrOut.putInt (concurrency);
		xdrOut.putInt (options);

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// An extra integer follows the result code and is returned to the caller once the code has
		// been checked.
		int ret = xdrIn.getInt ();		// SQL Return Value
		if (drvResult != 0)
			CheckError (h, drvResult);

		return ret;
	}

	public synchronized void dbsv_primarykeys (int h, DDPrimaryKeys rs) throws IOException,DRVException
	{
		CallHdr (33);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDPrimaryKeys._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_procedurecolumns (int h, DDProcedureColumns rs) throws IOException,DRVException
	{
		CallHdr (34);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDProcedureColumns._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_procedures (int h, DDProcedures rs) throws IOException,DRVException
	{
		CallHdr(35);
		xdrOut.putInt(h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDProcedures._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError(h, drvResult);
	}

	public synchronized void dbsv_rollback (int h) throws IOException, DRVException
	{
		CallHdr (23);
		xdrOut.putInt (h);		// SQL Handle
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError(h, drvResult);
	}

	public synchronized void dbsv_savepointj (int h, int what, String name) throws IOException, DRVException
	{
		CallHdr (51);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putInt (what);
		// what selects the savepoint operation, and name is sent with putString after it.
		xdrOut.putString (name);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_setcursorname (int h, String cursorName) throws IOException, DRVException
	{
		CallHdr (11);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.put_string (cursorName, Integer.MAX_VALUE);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_setdrvparameter (int h, int what, Object args[]) throws IOException, DRVException
	{
		CallHdr (2);
		xdrOut.putInt (h);
		xdrOut.putInt (what);
		// args must be non-null and use the put_Paramval layout. Slot 0 must hold a Short,
		// otherwise a runtime exception is raised after the header has already been written.
		put_Paramval (args, xdrOut);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h,drvResult);
	}

	/**
	 * Sends position, operation, lock, optional row data and an optional column number array. It
	 * returns the short array the server replies with, whose length comes from the server and not
	 * from colNumbers.
	 */
	public synchronized short[] dbsv_setpos (int h, int pos, short op, short lock, Dataset data, short colNumbers[]) throws IOException,DRVException
	{
		CallHdr (27);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putInt (pos);
		xdrOut.putShort (op);
		xdrOut.putShort (lock);

		if (data != null)
		{
			xdrOut.putInt (1);	// data follows
			Dataset._put (data, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No data

		// Each column number is written as a short after the int length. A null array is sent as length
		// 0.
		if (colNumbers != null)
		{
			xdrOut.putInt (colNumbers.length);
			for (int i = 0; i < colNumbers.length; i++)
				xdrOut.putShort (colNumbers[i]);
		}
		else
			xdrOut.putInt (0);

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code
		// The reply array is decoded before CheckError, so the whole reply is consumed even when
		// an exception follows.
		short ret[] = new short[xdrIn.getInt ()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = xdrIn.getShort ();

		if (drvResult != 0)
			CheckError (h, drvResult);
		return ret;
	}

	public synchronized void dbsv_specialcolumns (int h, DDSpecialColumns rs) throws IOException,DRVException
	{
		CallHdr (36);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDSpecialColumns._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError (h, drvResult);
	}

	public synchronized void dbsv_statistics (int h, DDStatistics rs) throws IOException,DRVException
	{
		CallHdr (37);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDStatistics._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError(h, drvResult);
	}

	public synchronized void dbsv_tableprivileges (int h, DDTablePrivileges rs) throws IOException,DRVException
	{
		CallHdr (38);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDTablePrivileges._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError(h, drvResult);
	}

	public synchronized void dbsv_tables (int h, DDTables rs) throws IOException,DRVException
	{
		CallHdr (39);
		xdrOut.putInt (h);		// SQL Handle
		if (rs != null)
		{
			xdrOut.putInt (1);	// rs follows
			DDTables._put (rs, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No rs

		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError(h, drvResult);
	}

	public synchronized void dbsv_typeinfo (int h, short sqltype) throws IOException,DRVException
	{
		CallHdr (40);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putShort (sqltype);
		GetReply ();

		int drvResult = xdrIn.getInt ();		// SQL Result Code

		if (drvResult != 0)
			CheckError(h, drvResult);
	}

	/**
	 * The XA calls below never go through CheckError. Each reply is a single int that is returned
	 * raw, so the caller must interpret it.
	 */
	public synchronized int dbsv_xaclose (int h, String xa, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (56);
		// The handle here is marked as a DBC, and rmid is written after the xa string, as in
		// dbsv_xaopen.
		xdrOut.putInt (h);		// DBC
		xdrOut.putString (xa);
		xdrOut.putInt(rmid);
		xdrOut.putInt(flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	public synchronized int dbsv_xacommit (int h, XID id, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (57);
		xdrOut.putInt (h);		// SQL Handle
		// A null XID is encoded as flag 0 with no identifier, the same presence convention used
		// for catalog structures.
		if (id != null)
		{
			xdrOut.putInt (1);	// id follows
			XID._put (id, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No id

		xdrOut.putInt (rmid);
		xdrOut.putInt (flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	public synchronized int dbsv_xaend (int h, XID id, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (59);
		xdrOut.putInt (h);		// SQL Handle
		if (id != null)
		{
			xdrOut.putInt (1);	// id follows
			XID._put (id, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No id

		xdrOut.putInt (rmid);
		xdrOut.putInt (flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	public synchronized int dbsv_xaforget (int h, XID id, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (60);
		xdrOut.putInt (h);		// SQL Handle
		if (id != null)
		{
			xdrOut.putInt (1);	// id follows
			XID._put (id, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No id

		xdrOut.putInt (rmid);
		xdrOut.putInt (flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	public synchronized int dbsv_xaopen (int h, int mode, String xa, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (61);
		xdrOut.putInt (h);		// DBC
		xdrOut.putInt (mode);
		xdrOut.putString (xa);
		xdrOut.putInt(rmid);
		xdrOut.putInt(flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	public synchronized int dbsv_xaprepare (int h, XID id, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (62);
		xdrOut.putInt (h);		// SQL Handle
		if (id != null)
		{
			xdrOut.putInt (1);	// id follows
			XID._put (id, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No id

		xdrOut.putInt (rmid);
		xdrOut.putInt (flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	public synchronized Xarcvrres dbsv_xarecover (int h, int nXids, int rm, int flags) throws IOException, DRVException
	{
		CallHdr (63);
		xdrOut.putInt (h);		// SQL Handle
		xdrOut.putInt(nXids);
		xdrOut.putInt(rm);
		xdrOut.putInt(flags);

		// The reply is decoded straight into Xarcvrres, which holds whatever status and XIDs the
		// server sent. No separate code is checked.
		GetReply ();

		return Xarcvrres._get (xdrIn);		// SQL Return Value 
	}

	public synchronized int dbsv_xarollback (int h, XID id, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (64);
		xdrOut.putInt (h);		// SQL Handle
		if (id != null)
		{
			xdrOut.putInt (1);	// id follows
			XID._put (id, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No id

		xdrOut.putInt (rmid);
		xdrOut.putInt (flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	public synchronized int dbsv_xastart (int h, XID id, int rmid, int flags) throws IOException, DRVException
	{
		CallHdr (65);
		xdrOut.putInt (h);		// SQL Handle
		if (id != null)
		{
			xdrOut.putInt (1);	// id follows
			XID._put (id, xdrOut);
		}
		else
			xdrOut.putInt (0);  // No id

		xdrOut.putInt (rmid);
		xdrOut.putInt (flags);

		GetReply ();

		return xdrIn.getInt ();			// SQL Return Value 
	}

	/**
	 * Decodes a discriminated value into a two-slot array. Slot 0 always holds the discriminator
	 * as a Short. Tag 0 leaves slot 1 null, tag 1 stores a String and tag 2 stores an Integer. For
	 * example, tag 2 followed by the int 5 gives {Short 2, Integer 5}.
	 */
	private static Object[] get_Paramval (OPLRPCInputStream in) throws IOException
	{
	Object		ParamValm[] = new Object[2];
	short		idisc;

		idisc = in.getShort ();
		ParamValm[0] = new Short (idisc);

		switch (idisc)
		{
		case 0:
			break;
		case 1:
			ParamValm[1] = in.getString ();
			break;
		case 2:
			ParamValm[1] = new Integer (in.getInt ());
			break;
		default:
			// Any other tag cannot be decoded, because the size of the value that follows is
			// unknown. The exception carries no message.
			throw new IOException ();
		}

		return ParamValm;
	}

	/**
	 * Mirror of get_Paramval. The tag in slot 0 chooses how slot 1 is written: nothing, a String
	 * or an int. A slot 1 of the wrong type causes a ClassCastException.
	 */
	private static void put_Paramval (Object[] ParamValm, OPLRPCOutputStream out) throws IOException
	{
		// The Short is unboxed to write the tag before the switch reads the same tag again to
		// choose the value encoding.
		out.putShort ((Short)ParamValm[0]);
		switch (((Short)ParamValm[0]).shortValue ())
		{
		case 0:
			break;
		case 1:
			out.putString ((String)ParamValm[1]);
			break;
		case 2:
			out.putInt ( ((Integer)ParamValm[1]).intValue ());
			break;
		default:
			throw new IOException ();
		}
	}

	/**
	 * Returns the number of listeners left after removal, read under the same lock, so a caller
	 * can tell when none remain. Removing a listener that is not registered leaves the count
	 * unchanged.
	 */
	public int removeAppEventListener (AppEventListener l)
	{
	int ret;

		synchronized (listeners)
		{
			listeners.remove (l);
			ret = listeners.size ();
		}

		return ret;
	}

	/**
	 * Until this is called, isEventSupported is false and conn is null. Every nonzero result code
	 * is then thrown directly and no event check runs.
	 */
	public void setConnection (Connection c, boolean isEventSupported)
	{
		this.conn = c;
		this.isEventSupported = isEventSupported;
	}

	/**
	 * Passed to Check4AgentEvent when an error is offered to the listeners.
	 */
	private Connection		conn;
	/**
	 * Chooses between the event-aware path and the plain exception path in CheckError and
	 * ConvertError.
	 */
	private boolean			isEventSupported;
	/**
	 * Shared with Check4AgentEvent during error handling. Changes to it are made while locking the
	 * Vector.
	 */
	private Vector			listeners = new Vector ();
}
