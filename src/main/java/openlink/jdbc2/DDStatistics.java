/*
 * Holds a table's qualifier, owner and name plus the unique and accuracy options for a statistics
 * request; _put writes the three strings, then the two shorts.
 */
package openlink.jdbc2;

import java.io.IOException;

/**
 * The purpose of this object is to pass parameters to and from the
 * DDStatistics call in RPC mode.
 */

class DDStatistics {
    String tableQualifier; // qualifierType
    String tableOwner; // ownerType
    String tableName; // tableNameType
    short unique; // DDUnique
    short accuracy; // DDAccuracy

    protected static void _put (DDStatistics o, OPLRPCOutputStream stream) throws IOException {
        stream.putString(o.tableQualifier);
        stream.putString(o.tableOwner);
        stream.putString(o.tableName);
        stream.putShort(o.unique);
        stream.putShort(o.accuracy);
    }
}
