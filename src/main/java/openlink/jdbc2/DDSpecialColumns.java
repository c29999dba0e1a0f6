/*
 * Holds a table's qualifier, owner and name plus three short options for a special-columns
 * request; _put writes the strings first, then the shorts.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDSpecialColumns call in RPC mode.
 */

class DDSpecialColumns {
    String tableQualifier; // qualifierType
    String tableOwner; // ownerType
    String tableName; // tableNameType
    short colType; // DDcolType
    short scope; // DDscope
    short nullable; // DDnullable

    protected static void _put (DDSpecialColumns o, OPLRPCOutputStream stream)
        throws IOException {
        stream.putString(o.tableQualifier);
        stream.putString(o.tableOwner);
        stream.putString(o.tableName);
        // The option values go out as 16-bit fields after the names, in order colType, scope,
        // nullable.
        stream.putShort(o.colType);
        stream.putShort(o.scope);
        stream.putShort(o.nullable);
    }
}
