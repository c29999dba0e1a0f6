/*
 * Holds a block of rows for the RPC protocol in one flat byte buffer and moves it to and from the
 * stream. Each row is row_width bytes, and each column in a row is one indicator byte followed by
 * xdr_width payload bytes at the column's offset; long values are kept apart in longdata at index
 * row * nCols + column. _get builds a dataset column by column through _getCol, while _put writes
 * one through _putCol, and the get_Col_* helpers report the types and widths that will be sent for
 * row 0. close hands the buffer back to BufferCache, and a separate one-byte-per-row layout serves
 * as a row status dataset.
 */
package openlink.jdbc2;

import java.io.IOException;
import java.sql.SQLException;

class Dataset
{

    /**
     * Values of the per-cell indicator byte. Only IND_NORMAL cells carry payload on the wire.
     * _getCol turns IND_DEFERRED_FETCH into IND_NORMAL plus a stream factory in longdata, and
     * getVar accepts only IND_NULL, IND_NORMAL and IND_TRUNCATED.
     */
    protected static final byte IND_ROW_IGNORE	  = (byte)-4;
    protected static final byte IND_DEFERRED_FETCH = (byte)-3;
    protected static final byte IND_DATA_AT_EXEC   = (byte)-2;
    protected static final byte IND_NULL           = (byte)-1;
    protected static final byte IND_NORMAL         = (byte)0;
    protected static final byte IND_TRUNCATED      = (byte)1;
    protected static final byte IND_CVTERR         = (byte)2;

    /**
     * Column count: 1 for a row status dataset, otherwise the number of descriptors.
     */
    protected short nCols;
    protected int nRows;
    /**
     * Bytes per row, the sum of xdr_width + 1 over all columns; for example, widths 4 and 10 give
     * 5 + 11 = 16.
     */
    protected int row_width;
    /**
     * Row-major cells from BufferCache. The descriptor constructor sizes it for nRows + 1 rows,
     * and the row status constructor for nRows.
     */
    protected byte[] data;
    /**
     * Column descriptors, whose offset fields the constructor overwrites; null in a row status
     * dataset.
     */
    protected Coldesc[] desc;
    /**
     * When non-null, only columns marked true are counted and written by _put and get_nSendCols.
     */
    protected boolean[] sendCols;
    /**
     * Set only by the one-column constructor. It makes _putCol, get_Col_cType and
     * get_Col_send_width work without a descriptor.
     */
    private boolean isRowStatusDataset = false;
    /**
     * Added to the declared width of character columns when sending, and passed to put_opaque0 and
     * OPLStreamSaver._put; getEmpty sets it.
     */
    protected int cn_hasParamOp;
    /**
     * Long values per cell (byte arrays, stream factories or stream savers) at row * nCols +
     * column. It is allocated only when some column is long data and stays null otherwise.
     */
    protected Object[] longdata;

    private byte tmp0[] = new byte[4];

    /**
     * Builds the row status layout: one indicator byte per row and no descriptors, so row i's
     * status is data[i].
     */
    private Dataset(int nr)
    {
        row_width = 1;

        data = BufferCache.getBuffer(row_width * (nr));

        nCols = 1;
        nRows = nr;

        isRowStatusDataset = true;

    }

    /**
     * Gives each descriptor its byte offset within a row, in array order, and sizes the buffer one
     * row larger than nr. Example: widths 4 and 10 give offsets 0 and 5 and row_width 16, so nr =
     * 3 allocates 16 * 4 = 64 bytes.
     */
    protected Dataset(int nr, Coldesc[] ndesc)
    {
        int offset = 0;
        boolean anyLongData = false;
        int i;

        desc = ndesc;

        for (i=0; i<desc.length; i++)
        {
            desc[i].offset = offset;
            offset += (desc[i].xdr_width+1);

            // One long column is enough to need longdata for the whole dataset.
            if (!anyLongData && isLongData(desc[i]))
                anyLongData = true;
        }

        row_width = offset;

        // The spare row keeps row index nRows inside the buffer; getVar's bounds check admits that
        // index.
        data = BufferCache.getBuffer(row_width * (nr + 1) );

        nCols = (short)ndesc.length;
        nRows = nr;

        // Sized nCols * nRows, so the spare row has no long slots.
        if (anyLongData)
            longdata = new Object[nCols * nRows];
    }

    /**
     * Reads a column count and a row count, then every column's cells, and returns a dataset laid
     * out by cdesc. It returns null when either count is zero or the column count differs from
     * cdesc.length. It throws IOException on a negative row count, or when the buffer would need
     * more than Integer.MAX_VALUE bytes.
     */
    protected static Dataset _get(OPLRPCInputStream istk, Coldesc[] cdesc) throws IOException
    {
        short idbnCols;
        int idbnRows;
        Dataset ret;
        int i;


        idbnCols = istk.getShort();
        idbnRows = istk.getInt();

        if ((idbnCols == 0) || (idbnRows == 0) ||
            (cdesc.length != idbnCols))
            return null;

        if (idbnRows < 0)
            throw new IOException (OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));

        // The size is computed as a long so a large row count cannot wrap before the check. For
        // example, row width 1000 with 3,000,000 rows needs 3,000,001,000 bytes, which exceeds
        // Integer.MAX_VALUE and is rejected.
        long width = 0;
        for (i=0; i < cdesc.length; i++)
            width += (cdesc[i].xdr_width + 1);
        if (width * ((long) idbnRows + 1) > Integer.MAX_VALUE)
            throw new IOException (OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));

        ret = new Dataset (idbnRows, cdesc);

        // Columns arrive one after another, each holding all its rows, so the buffer is filled
        // column by column rather than row by row.
        for (i=0; i< idbnCols; i++)
        {
            ret._getCol (istk, cdesc[i], i);
        }

        return ret;
    }


    /**
     * Reads one column for all rows: a fetch type, an unused width, then per row an indicator byte
     * and, for IND_NORMAL, a payload whose format depends on the fetch type. Fixed and variable
     * cells go into data at the column's offset, and long values go into longdata.
     */
    private void _getCol(OPLRPCInputStream istk, Coldesc cdesc, int col_index) throws IOException
    {
        int i;
        int midb_fetchType;
        int xdr_width, offset;
        int cnt;

        midb_fetchType = istk.getInt();
        // column width sent by the server is not used
        istk.getInt();

        xdr_width = cdesc.xdr_width;
        offset = cdesc.offset;

        // A long wire type for a column that isLongData does not treat as long is taken as the
        // descriptor's own type, so the check below passes and the payload is parsed as that type.
        // Any other type mismatch fails deserialization.
        switch (midb_fetchType)
        {
            case Coldesc.CTYPE_LCHR:
            case Coldesc.CTYPE_LBIN:
            case Coldesc.CTYPE_WLCHR:
                if (! isLongData (cdesc))
                    midb_fetchType = cdesc.fetchType;
                break;
        }


        if (midb_fetchType != cdesc.fetchType)
            throw new IOException (OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));


        for (i=0; i< nRows; i++)
        {
            // k starts at row i's indicator byte; after k++ it points at the payload.
            int k = row_width * i + offset;

            byte midb_isNull;
            midb_isNull = istk.getByte();
            data[k] = midb_isNull;
            k++;

            if (midb_isNull != IND_NORMAL)
            {
                // A deferred cell carries no payload here. It is marked normal and gets an
                // OPLInputStreamFactory holding the type, column and row, and only the three long
                // types may be deferred. Null and other indicators just keep their indicator byte
                // and skip the payload.
                if (midb_isNull == IND_DEFERRED_FETCH)
                {
                    switch (midb_fetchType)
                    {
                        case Coldesc.CTYPE_LCHR:
                        case Coldesc.CTYPE_LBIN:
                        case Coldesc.CTYPE_WLCHR:
                            data [k-1] = IND_NORMAL;
                            longdata [i * nCols + col_index] =
                                new OPLInputStreamFactory(midb_fetchType, col_index, i);
                            break;
                        default:
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Deferred_fetch_is_supported_only_for_));
                    }
                }

                continue;
            }

            switch (midb_fetchType)
            {
                case Coldesc.CTYPE_CHR:
                case Coldesc.CTYPE_BIN:
                    istk.get_opaque (data, k, xdr_width);
                    break;
                // Fixed-size cells copy exactly xdr_width bytes, the same as CTYPE_CHR and
                // CTYPE_BIN.
                case Coldesc.CTYPE_BIT1:
                case Coldesc.CTYPE_SGN8:
                case Coldesc.CTYPE_SGN16:
                case Coldesc.CTYPE_SGN32:
                case Coldesc.CTYPE_UNS8:
                case Coldesc.CTYPE_UNS16:
                case Coldesc.CTYPE_UNS32:
                case Coldesc.CTYPE_FLT32:
                case Coldesc.CTYPE_FLT64:
                case Coldesc.CTYPE_DATE:
                case Coldesc.CTYPE_TIME:
                case Coldesc.CTYPE_TIMESTAMP:
                    istk.get_opaque (data, k, xdr_width);
                    break;

                // Long values carry a 4-byte length, checked to be non-negative, followed by that
                // many bytes copied into a new array.
                case Coldesc.CTYPE_LBIN:
                {
                    int sz = checkSize (istk.getInt(), Integer.MAX_VALUE);
                    byte dta[] = new byte [sz];
                    istk.get_opaque(dta, 0, sz);
                    longdata[i * nCols + col_index] = dta;
                }	break;

                case Coldesc.CTYPE_LCHR:
                {
                    int sz = checkSize (istk.getInt(), Integer.MAX_VALUE);
                    byte dta[] = new byte [sz];
                    istk.get_opaque(dta, 0, sz);
                    longdata[i * nCols + col_index] = dta;
                }	break;

                // Variable cells keep their 4-byte length in the buffer, followed by the bytes.
                // The length may not exceed xdr_width - 4: with xdr_width 20, up to 16 bytes fit
                // and a length of 17 throws.
                case Coldesc.CTYPE_VCHR:
                case Coldesc.CTYPE_VCHR8:
                case Coldesc.CTYPE_VCHR16:
                case Coldesc.CTYPE_VCHR32:
                case Coldesc.CTYPE_VBIN8:
                case Coldesc.CTYPE_VBIN16:
                case Coldesc.CTYPE_VBIN32:
                {
                    istk.get_opaque (data, k, 4);
                    cnt = checkSize (getCellLen (k), xdr_width - 4);
                    istk.get_opaque (data, k + 4, cnt);
                }	break;

                case Coldesc.CTYPE_WCHR:
                {
                    istk.get_opaque (data, k, 4);
                    cnt = checkSize (getCellLen (k), xdr_width - 4);
                    istk.get_opaque (data, k + 4, cnt);
                }	break;

                // Wide variable cells begin with an extra integer that is read and dropped before
                // the same length-prefixed layout.
                case Coldesc.CTYPE_WVCHR:
                case Coldesc.CTYPE_WVCHR32:
                {
                    istk.getInt();
                    istk.get_opaque (data, k, 4);
                    cnt = checkSize (getCellLen (k), xdr_width - 4);
                    istk.get_opaque (data, k + 4, cnt);
                }	break;
                // The wide long form also skips one integer before its length and bytes.
                case Coldesc.CTYPE_WLCHR:
                {
                    	istk.getInt();
                    	int sz = checkSize (istk.getInt(), Integer.MAX_VALUE);
                    	byte dta[] = new byte [sz];
                	istk.get_opaque (dta, 0, sz);
	   		longdata[i * nCols + col_index] = dta;
                }	break;

                default:
                    throw new IOException(OPLMessage.getMessage(OPLMessage.err_Unknown_type_));
            }
        }
    }

    /**
     * Writes the number of columns to send and the row count, then each sent column through
     * _putCol. If either count is zero, only the two counts are written. Without sendCols every
     * column is sent, and desc may be null, as in a row status dataset.
     */
    protected static void _put(Dataset dst, OPLRPCOutputStream ostk) throws IOException
    {
        short nCols = dst.nCols;
        boolean[] sendCols = dst.sendCols;
        int i;

        // Example: sendCols {true, false, true} sends 2 as the column count and skips column 1
        // below.
        if (sendCols != null)
        {
            nCols = 0;
            for (i = 0; i < dst.nCols; i++)
            {
                if (sendCols[i])
                    nCols++;
            }
        }

        ostk.putShort (nCols);
        ostk.putInt (dst.nRows);
        if ((nCols == 0) || (dst.nRows == 0))
        {
            return;
        }

        for (i=0; i<dst.nCols; i++)
        {
            if (sendCols == null)
                dst._putCol (ostk, dst.desc == null ? null : dst.desc[i], i);
            else
                if (sendCols[i])
                    dst._putCol (ostk, dst.desc[i], i);
        }
    }

    /**
     * Writes one column as: fetch type, declared width from get_WidthCol, indicator byte, then the
     * payload only when the indicator is IND_NORMAL. Variable and long types are sent as their
     * plain character, binary or wide character type, with widths computed from the actual
     * content.
     */
    private void _putCol (OPLRPCOutputStream ostk, Coldesc cdesc, int col_index) throws IOException
    {
        int i;
        int fetchType;
        int xdr_width, cnt, offset;
        byte isNull;


	// A row status dataset has no descriptor. Its single column is read from offset 0 as fetch
	// type 0 with xdr_width 0, so no payload bytes are copied.
	if (isRowStatusDataset)
        {
            fetchType = 0;
            offset = 0;
            xdr_width = 0;
        }
        else
	{
	    fetchType = cdesc.fetchType;
	    offset = cdesc.offset;
	    xdr_width = cdesc.xdr_width;
	}

        // Only datasets of zero or one row can be written; more rows throw IOException.
        if (nRows > 1)
            throw new IOException(OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));

        for (i=0; i< nRows; i++)
        {
            int k = row_width * i + offset;
            isNull = data[k];
            k++;

            switch (fetchType)
            {
                case Coldesc.CTYPE_VOID:
                case Coldesc.CTYPE_BIT1:
                case Coldesc.CTYPE_SGN8:
                case Coldesc.CTYPE_SGN16:
                case Coldesc.CTYPE_SGN32:
                case Coldesc.CTYPE_UNS8:
                case Coldesc.CTYPE_UNS16:
                case Coldesc.CTYPE_UNS32:
                case Coldesc.CTYPE_FLT32:
                case Coldesc.CTYPE_FLT64:
                case Coldesc.CTYPE_DATE:
                case Coldesc.CTYPE_TIME:
                case Coldesc.CTYPE_TIMESTAMP:
                {
                    ostk.putInt (fetchType);
                    ostk.putInt (get_WidthCol (fetchType, 0));
                    ostk.putByte (isNull);
                    if (isNull == IND_NORMAL)
                        ostk.put_opaque(data, k,  xdr_width);
                }	break;

                // A null character cell still declares width 1 plus cn_hasParamOp, while a null
                // binary cell declares 0.
                case Coldesc.CTYPE_CHR:
                    ostk.putInt (fetchType);
                    ostk.putInt (get_WidthCol (fetchType,
                                               ((isNull == IND_NORMAL) ? cdesc.xdr_width : 1) + cn_hasParamOp));
                    ostk.putByte (isNull);
                    if (isNull == IND_NORMAL)
                        ostk.put_opaque0(data, k, xdr_width, cn_hasParamOp);

                    break;

                case Coldesc.CTYPE_BIN:
                    ostk.putInt (fetchType);
                    ostk.putInt (get_WidthCol (fetchType,
                                               (isNull == IND_NORMAL) ? cdesc.xdr_width : 0));
                    ostk.putByte (isNull);
                    if (isNull == IND_NORMAL)
                        ostk.put_opaque(data, k, xdr_width);

                    break;

                // Long character and binary values are sent as CTYPE_CHR and CTYPE_BIN. A normal
                // cell must have its value in longdata, or IOException is thrown.
                case Coldesc.CTYPE_LCHR:
                case Coldesc.CTYPE_LBIN:
                    ostk.putInt (fetchType == Coldesc.CTYPE_LCHR ? Coldesc.CTYPE_CHR : Coldesc.CTYPE_BIN);
                    if (isNull == IND_NORMAL)
                    {
                        Object _data = longdata [i * nCols + col_index];
                        if ( _data == null)
                            throw new IOException (OPLMessage.getMessage(OPLMessage.err_Error_in_storage_of_long_datatype));

                        if (_data instanceof byte[])
                        {
                            int len = ((byte[]) _data).length;
                            if (fetchType == Coldesc.CTYPE_LBIN)
                            {
                                ostk.putInt (get_WidthCol  (Coldesc.CTYPE_BIN, len));
                                ostk.putByte (isNull);
                                ostk.put_opaque((byte[]) _data, 0, len);
                            }
                            else
                            {
                                ostk.putInt (get_WidthCol  (Coldesc.CTYPE_CHR, len + cn_hasParamOp));
                                ostk.putByte (isNull);
                                ostk.put_opaque0((byte[]) _data, 0, len, cn_hasParamOp);
                            }
                        }
                        else
                        if (_data instanceof OPLStreamSaver)
                        {
                            OPLStreamSaver os = (OPLStreamSaver) _data;

                            os._put (ostk, cn_hasParamOp);
                        }
                    }
                    else
                    {
                        // A null long cell declares the character width for 1, whatever its type.
                        ostk.putInt (get_WidthCol  (Coldesc.CTYPE_CHR, 1));
                        ostk.putByte (isNull);
                    }

                    break;

                // The cell's 4-byte length sets how many bytes after it are sent. For example, a
                // stored length of 5 sends 5 bytes from k + 4 and declares get_WidthCol(CTYPE_CHR,
                // 5 + cn_hasParamOp).
                case Coldesc.CTYPE_VCHR:
                case Coldesc.CTYPE_VCHR8:
                case Coldesc.CTYPE_VCHR16:
                case Coldesc.CTYPE_VCHR32:
                {
                    ostk.putInt (Coldesc.CTYPE_CHR);
                    cnt = (isNull == IND_NORMAL) ?
                        getCellLen (k) : 1;
                    ostk.putInt (get_WidthCol (Coldesc.CTYPE_CHR, cnt+cn_hasParamOp));
                    ostk.putByte (isNull);
                    if (isNull == IND_NORMAL)
                        ostk.put_opaque0 (data, k+4, cnt, cn_hasParamOp);
                }  break;

                case Coldesc.CTYPE_VBIN8:
                case Coldesc.CTYPE_VBIN16:
                case Coldesc.CTYPE_VBIN32:
                {
                    ostk.putInt (Coldesc.CTYPE_BIN);
                    cnt = (isNull == IND_NORMAL) ? getCellLen (k) : 0;
                    ostk.putInt (get_WidthCol (Coldesc.CTYPE_BIN, cnt));
                    ostk.putByte (isNull);
                    if (isNull == IND_NORMAL)
                        ostk.put_opaque (data, k+4, cnt);
                }  break;

                // Wide cells declare the descriptor's fetchLength and send the 4-byte length
                // together with the bytes, hence cnt + 4 bytes starting at k.
                case Coldesc.CTYPE_WCHR:
                case Coldesc.CTYPE_WVCHR:
                case Coldesc.CTYPE_WVCHR32:
                {
                    ostk.putInt (Coldesc.CTYPE_WCHR);
                    ostk.putInt (get_WidthCol (Coldesc.CTYPE_WCHR, (isNull == IND_NORMAL ? cdesc.fetchLength : 1)+cn_hasParamOp));
                    ostk.putByte (isNull);
                    if (isNull == IND_NORMAL)
                    {
                        cnt = getCellLen (k);
                        ostk.put_opaque (data, k, cnt+4);
                    }
                }	break;

                // Wide long values are sent as CTYPE_WCHR. The width is OPLDataConvert.utf8_length
                // over the bytes plus cn_hasParamOp, followed by the byte length and the bytes. A
                // stream saver here is rejected with IOException.
                case Coldesc.CTYPE_WLCHR:
                    ostk.putInt (Coldesc.CTYPE_WCHR);
                    if (isNull == IND_NORMAL)
                    {
                        Object _data = longdata [i * nCols + col_index];
                        if (_data == null)
                            throw new IOException(OPLMessage.getMessage(OPLMessage.err_Error_in_storage_of_long_datatype));
                        if (_data instanceof byte[])
                        {
                            ostk.putInt (get_WidthCol (Coldesc.CTYPE_WCHR,
                                                       OPLDataConvert.utf8_length( (byte[])_data, 0, ((byte[]) _data).length)+cn_hasParamOp));
                            ostk.putByte (isNull);
                            ostk.putInt (((byte[]) _data).length);
                            ostk.put_opaque((byte[]) _data, 0, ((byte[]) _data).length);
                        }
			else
                        if (_data instanceof OPLStreamSaver)
                        	throw new IOException(OPLMessage.getMessage(OPLMessage.err_Error_in_storage_of_long_datatype));
                    }
                    else
                    {
                        ostk.putInt (get_WidthCol  (Coldesc.CTYPE_WCHR, 1));
                        ostk.putByte (isNull);
                    }

                    break;
               default:
                    throw new IOException(OPLMessage.getMessage(OPLMessage.err_Unknown_type_));

            }
        }
    }

    /**
     * Returns the buffer to BufferCache and drops references. The null check on data means a
     * second call, for example from finalize, does not hand the buffer back twice. longdata
     * entries are cleared, but the array itself is kept.
     */
    protected void close()
    {
        if (data != null)
        {
            BufferCache.putBuffer (data);
            data = null;
        }

        desc = null;
        sendCols = null;

        if (longdata != null)
        {
            int i;

            for (i=0; i<longdata.length; i++)
            {
                longdata[i] = null;
            }
        }
    }

    /**
     * Releases the buffer at collection time if close was not called earlier.
     */
    public synchronized void finalize()
        throws Throwable
    {
        close();
    }

    /**
     * Returns sz when 0 <= sz <= max and otherwise fails deserialization. This guards both new
     * array sizes and copies into fixed-width cells.
     */
    private static int checkSize(int sz, int max) throws IOException
    {
        if (sz < 0 || sz > max)
            throw new IOException (OPLMessage.getMessage(OPLMessage.err_RPC_deserialization_error));
        return sz;
    }

    /**
     * Reads a big-endian 4-byte integer from data; bytes 00 00 01 02 give 258. A set high bit
     * yields a negative value, which checkSize rejects.
     */
    private int getCellLen(int offset)
    {
        int sz1 = (data[offset++] & 0xFF) << 24;
        int sz2 = (data[offset++] & 0xFF) << 16;
        int sz3 = (data[offset++] & 0xFF) <<  8;
        int sz4 = data[offset] & 0xFF;
        sz1 |= sz2;
        sz1 |= sz3;
        sz1 |= sz4;

        return (sz1);
    }

    /**
     * Builds a dataset for the given descriptors with every indicator in rows 0 to nRows - 1 set
     * to IND_NULL, and records cn_hasParamOp for sending. The spare row is not initialised.
     */
    protected static Dataset getEmpty(int nRows, Coldesc[] desc, int cn_hasParamOp)
    {
        int i;
        int offset;
        Dataset ds = null;
        byte[] data;
        int row_width;

        ds = new Dataset (nRows, desc);
        ds.cn_hasParamOp = cn_hasParamOp;

        row_width = ds.row_width;
        data = ds.data;

        // offset advances by row_width per row, and each column's indicator sits at offset +
        // desc[k].offset.
        for (offset = i = 0; i < nRows; i++, offset += row_width)
        {
            int k;

            for (k = 0;  k < desc.length; k++)
                data [offset + desc[k].offset] = IND_NULL;
        }

        return ds;
    }

    /**
     * Builds a one-byte-per-row status dataset with every status initialised to IND_NULL.
     */
    protected static Dataset getRowStatusDataset(int nRows)
    {
        int i;
        int offset;
        Dataset ds = null;
        byte[] data;
        int row_width;

        ds = new Dataset (nRows);

        row_width = ds.row_width;
        data = ds.data;

        for (offset = i = 0; i < nRows; i++, offset += row_width)
        {
            data [offset] = IND_NULL;
        }

        return ds;
    }

    /**
     * Wraps one cell in an OPLVar, passing the byte offset of its indicator and its longdata
     * index. Negative indexes throw IndexOutOfBoundsException, and a currentRow equal to nRows is
     * admitted, reaching the spare row. Any indicator other than null, normal or truncated throws
     * the exception from OPLMessage.makeException.
     */
    protected OPLVar getVar(Api api, int hstmt,
                            int currentRow, int currentColumn, OPLConnection oplconn)
        throws SQLException
    {
        int offset, col_offset;

        if ((currentRow < 0) || (currentColumn < 0) || (currentRow > nRows)
            || (currentColumn > nCols))
        {
            throw new IndexOutOfBoundsException ();
        }

        // Example: row 2 with row_width 16 and column offset 5 gives offset 37; with 2 columns,
        // column 1 gives col_offset 5.
        offset = currentRow * row_width + desc[currentColumn].offset;

        col_offset = currentRow * nCols + currentColumn;
        switch (data[offset])
        {
            case IND_NULL:
            case IND_NORMAL:
            case IND_TRUNCATED:
                break;
            default:
                throw OPLMessage.makeException(OPLMessage.err_Unsupported_type_of_indicator);
        }

        return new OPLVar (this, api, hstmt,
                           desc[currentColumn].fetchType,
                           desc[currentColumn].xdr_width,
                           offset, col_offset,
                           desc[currentColumn].fetchLength,
                           oplconn);
    }

    /**
     * Maps a column's fetch type to the type code reported for it. Fixed types, CTYPE_CHR,
     * CTYPE_BIN and CTYPE_WCHR report their own fetch type, while the variable and long character,
     * binary and wide families collapse to 1, 14 and 24. A row status dataset or an unlisted type
     * gives 0.
     */
    protected int get_Col_cType (int col)
    {
        if (isRowStatusDataset) return 0;

        switch (desc[col].fetchType)
        {
            case Coldesc.CTYPE_VOID:
            case Coldesc.CTYPE_CHR:
            case Coldesc.CTYPE_BIT1:
            case Coldesc.CTYPE_SGN8:
            case Coldesc.CTYPE_SGN16:
            case Coldesc.CTYPE_SGN32:
            case Coldesc.CTYPE_UNS8:
            case Coldesc.CTYPE_UNS16:
            case Coldesc.CTYPE_UNS32:
            case Coldesc.CTYPE_FLT32:
            case Coldesc.CTYPE_FLT64:
            case Coldesc.CTYPE_DATE:
            case Coldesc.CTYPE_TIME:
            case Coldesc.CTYPE_TIMESTAMP:
            case Coldesc.CTYPE_BIN:
            case Coldesc.CTYPE_WCHR:
                return desc[col].fetchType;
            case Coldesc.CTYPE_LCHR:
            case Coldesc.CTYPE_VCHR:
            case Coldesc.CTYPE_VCHR8:
            case Coldesc.CTYPE_VCHR16:
            case Coldesc.CTYPE_VCHR32:
                return 1;
            case Coldesc.CTYPE_LBIN:
            case Coldesc.CTYPE_VBIN8:
            case Coldesc.CTYPE_VBIN16:
            case Coldesc.CTYPE_VBIN32:
                return 14;
            case Coldesc.CTYPE_WVCHR:
            case Coldesc.CTYPE_WLCHR:
            case Coldesc.CTYPE_WVCHR32:
                return 24;

        }
        return 0;
    }

    protected int get_Col_fetchType (int col)
    {
        return desc[col].fetchType;
    }

    protected int get_Col_offset (int col)
    {
        return desc[col].offset;
    }

    /**
     * Computes the declared width of a column from row 0 only, since neither offset nor the
     * longdata index has a row term; this agrees with _putCol, which writes at most one row. It
     * returns -1 when a long value is missing, when a wide long value is a stream saver, or for an
     * unlisted type.
     */
    protected int get_Col_send_width(int col)
        throws IOException
    {
        int offset;
        int xdr_width;
        byte isNull;
        int cnt;

        if (isRowStatusDataset)
        {
            offset = 0;
            xdr_width = 0;
            // a row status has no descriptor: it is sent as fetch type 0
            return get_WidthCol (Coldesc.CTYPE_VOID, 0);
        }
        else
        {
            offset = desc[col].offset;
            xdr_width = desc[col].xdr_width;
        }

        // offset moves past the indicator, so it now addresses the payload, and for variable types
        // that payload's 4-byte length.
        isNull = data[offset++];

        switch (desc[col].fetchType)
        {

            case Coldesc.CTYPE_VOID:
            case Coldesc.CTYPE_BIT1:
            case Coldesc.CTYPE_SGN8:
            case Coldesc.CTYPE_SGN16:
            case Coldesc.CTYPE_SGN32:
            case Coldesc.CTYPE_UNS8:
            case Coldesc.CTYPE_UNS16:
            case Coldesc.CTYPE_UNS32:
            case Coldesc.CTYPE_FLT32:
            case Coldesc.CTYPE_FLT64:
            case Coldesc.CTYPE_DATE:
            case Coldesc.CTYPE_TIME:
            case Coldesc.CTYPE_TIMESTAMP:
                return get_WidthCol (desc[col].fetchType, 0);

            case Coldesc.CTYPE_CHR:
                return get_WidthCol (desc[col].fetchType,
                                     ((isNull == IND_NORMAL) ? desc[col].xdr_width : 1) + cn_hasParamOp);

            case Coldesc.CTYPE_BIN:
                return get_WidthCol (desc[col].fetchType,
                                     (isNull == IND_NORMAL) ? desc[col].xdr_width : 0);

            // Both long forms are sized as CTYPE_CHR here; only the character form adds
            // cn_hasParamOp.
            case Coldesc.CTYPE_LCHR:
            case Coldesc.CTYPE_LBIN:
                if (isNull == IND_NORMAL)
                {
                    int len;
                    Object _data = longdata [col];
                    if (_data == null)
                        return -1;

                    len = 0;
                    if (_data instanceof byte[])
                        len = ((byte[])_data).length;
                    else
                    if (_data instanceof OPLStreamSaver)
                        len = ((OPLStreamSaver) _data).get_widthCol();

                    if (desc[col].fetchType == Coldesc.CTYPE_LBIN)
                        return get_WidthCol (Coldesc.CTYPE_CHR, len);

                    return get_WidthCol (Coldesc.CTYPE_CHR, len + cn_hasParamOp);
                }
                else
                    return get_WidthCol (Coldesc.CTYPE_CHR, 1);

            case Coldesc.CTYPE_VCHR:
            case Coldesc.CTYPE_VCHR8:
            case Coldesc.CTYPE_VCHR16:
            case Coldesc.CTYPE_VCHR32:
            {
                cnt = isNull == IND_NORMAL ? getCellLen (offset) : 1;
                return get_WidthCol (Coldesc.CTYPE_CHR, cnt + cn_hasParamOp);
            }
            case Coldesc.CTYPE_VBIN8:
            case Coldesc.CTYPE_VBIN16:
            case Coldesc.CTYPE_VBIN32:
            {
                cnt = isNull == IND_NORMAL ? getCellLen (offset) : 0;
                return get_WidthCol (Coldesc.CTYPE_BIN, cnt);
            }
	    // cnt is measured from the cell's length prefix and used only for a normal cell; a null
	    // cell declares 1 plus cn_hasParamOp.
	    case Coldesc.CTYPE_WCHR:
	    case Coldesc.CTYPE_WVCHR:
	    case Coldesc.CTYPE_WVCHR32:
	    {
                cnt = OPLDataConvert.utf8_length (data, offset+4, getCellLen(offset));
                return get_WidthCol (Coldesc.CTYPE_CHR,  (isNull == IND_NORMAL ? cnt : 1)+cn_hasParamOp);
	    }
	    case Coldesc.CTYPE_WLCHR:
                if (isNull == IND_NORMAL)
                {
                    int len;
                    Object _data = longdata [col];
                    if (_data == null)
                        return -1;

                    len = 0;
                    if (_data instanceof byte[])
                        len =  OPLDataConvert.
                         utf8_length((byte[])_data, 0, ((byte[]) _data).length);
                    else
                    if (_data instanceof OPLStreamSaver)
                        return -1;

                    return get_WidthCol (Coldesc.CTYPE_WCHR, len + cn_hasParamOp);
                }
                else
                    return get_WidthCol (Coldesc.CTYPE_WCHR, 1);

        }
        return -1;
    }

    /**
     * Gives a column's cell width. Ordinary types return xdr_width. Long types return the length
     * of row 0's byte array in longdata, the saver's reported width, or 1 when nothing usable is
     * stored.
     */
    protected int get_Col_xdr_width(int col)
        throws IOException
    {

        switch (desc[col].fetchType)
        {
            case Coldesc.CTYPE_LCHR:
            case Coldesc.CTYPE_LBIN:
            case Coldesc.CTYPE_WLCHR:
            {
                int len = 1;
                Object _data = longdata [col];
                if (_data == null)
                    return len;
                if (_data instanceof byte[])
                    return ((byte[])_data).length;
                else
                if (_data instanceof OPLStreamSaver)
                    return ((OPLStreamSaver)_data).get_widthCol();

                return 1;
            }

            default:
                return desc[col].xdr_width;
        }
    }

    /**
     * Returns the width declared on the wire for a type with content length cbl. Fixed types
     * ignore cbl, variable types add their length prefix, and unlisted types take cbl as is. The
     * result is rounded up to a multiple of rwidth: CTYPE_VCHR16 with cbl 5 gives width 7, rounded
     * to 8, and CTYPE_DATE stays at 6.
     */
    protected static int get_WidthCol(int midb_type, int cbl)
    {
        int rwidth, width, l;

        switch (midb_type)
        {
            case Coldesc.CTYPE_VOID:
                rwidth = 1;
                width = 1;
                break;
            case Coldesc.CTYPE_BIT1:
                rwidth = 1;
                width = 1;
                break;
            case Coldesc.CTYPE_SGN8:
                rwidth = 1;
                width = 1;
                break;
            case Coldesc.CTYPE_SGN16:
                rwidth = 2;
                width = 2;
                break;
            case Coldesc.CTYPE_SGN32:
                rwidth = 4;
                width = 4;
                break;
            case Coldesc.CTYPE_UNS8:
                rwidth = 1;
                width = 1;
                break;
            case Coldesc.CTYPE_UNS16:
                rwidth = 2;
                width = 2;
                break;
            case Coldesc.CTYPE_UNS32:
                rwidth = 4;
                width = 4;
                break;
            case Coldesc.CTYPE_FLT32:
                rwidth = 4;
                width = 4;
                break;
            case Coldesc.CTYPE_FLT64:
                rwidth = 8;
                width = 8;
                break;
            case Coldesc.CTYPE_DATE:
                rwidth = 2;
                width = 6;
                break;
            case Coldesc.CTYPE_TIME:
                rwidth = 2;
                width = 6;
                break;
            case Coldesc.CTYPE_TIMESTAMP:
                rwidth = 4;
                width = 16;
                break;
            case Coldesc.CTYPE_LCHR:
                rwidth = 4;
                width = 8;
                break;
            case Coldesc.CTYPE_LBIN:
                rwidth = 4;
                width = 8;
                break;
            case Coldesc.CTYPE_VCHR:
                rwidth = 1;
                width = cbl+1;
                break;
            case Coldesc.CTYPE_VCHR8:
                rwidth = 1;
                width = cbl+1;
                break;
            case Coldesc.CTYPE_VCHR16:
                rwidth = 2;
                width = cbl+2;
                break;
            case Coldesc.CTYPE_VCHR32:
                rwidth = 4;
                width = cbl+4;
                break;
            case Coldesc.CTYPE_VBIN8:
                rwidth = 1;
                width = cbl+1;
                break;
            case Coldesc.CTYPE_VBIN16:
                rwidth = 2;
                width = cbl+2;
                break;
            case Coldesc.CTYPE_VBIN32:
                rwidth = 4;
                width = cbl+4;
                break;
            case Coldesc.CTYPE_WVCHR:
                rwidth = 1;
                width = cbl+1;
                break;
            case Coldesc.CTYPE_WLCHR:
                rwidth = 4;
                width = 8;
                break;
            default:
                rwidth = 1;
                width = cbl;
                break;
        }
        // (width + rwidth - 1) / rwidth * rwidth rounds up; with rwidth 1 the width is unchanged.
        l = (width + rwidth - 1); l = (l/rwidth)*rwidth;
        return l;
    }

    /**
     * Counts the columns _put would send: the marked ones when sendCols is set, otherwise all
     * nCols.
     */
    protected int get_nSendCols()
    {
        int ncl = 0;
        if (sendCols != null)
        {
            for (int i = 0; i < nCols; i++)
            {
                if (sendCols[i])
                    ncl++;
            }
            return ncl;
        }

        return nCols;
    }

    /**
     * A column is long data when its sqlType is one of the three codes listed or its fetch type is
     * one of the three long fetch types. The constructor uses this to decide whether to allocate
     * longdata, and _getCol uses it to accept long wire types.
     */
    protected static boolean isLongData (Coldesc desc)
    {
        switch (desc.sqlType)
        {
            case -10:
	    case -4:
	    case -1:
                return true;
        }

        switch (desc.fetchType)
        {
            case Coldesc.CTYPE_LCHR:
            case Coldesc.CTYPE_LBIN:
            case Coldesc.CTYPE_WLCHR:
                return true;
        }

        return false;
    }
}
