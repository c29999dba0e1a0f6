/*
 * Holds the qualifier, owner and table name for a primary-keys request; _put writes the three
 * strings to the stream in that order.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDPrimaryKeys call in RPC mode.
 */

class DDPrimaryKeys {
    String tableQualifier; // qualifierType
    String tableOwner; // ownerType
    String tableName; // tableNameType

    protected static void _put (DDPrimaryKeys o, OPLRPCOutputStream stream)
        throws IOException {
        stream.putString(o.tableQualifier);
        stream.putString(o.tableOwner);
        stream.putString(o.tableName);
    }
}
