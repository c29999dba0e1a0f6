/*
 * Holds the procedure qualifier, owner and name plus a column name filter for a procedure-columns
 * request; _put writes the four strings in field order.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDProcedureColumns call in RPC mode.
 */

class DDProcedureColumns {
    String procQualifier; // qualifierType
    String procOwner; // ownerType
    String procName; // procNameType
    String columnName; // columnNameType

    protected static void _put (DDProcedureColumns o, OPLRPCOutputStream stream)
        throws IOException {
        stream.putString(o.procQualifier);
        stream.putString(o.procOwner);
        stream.putString(o.procName);
        stream.putString(o.columnName);
    }
}
