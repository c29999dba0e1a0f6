package openlink.jdbc2;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint set by OPLConnection.setSavepoint. The agent knows a savepoint by its name;
 * an unnamed savepoint is given one made from its id.
 */
class OPLSavepoint implements Savepoint {

    private int id;
    private String name;

    protected OPLSavepoint(int id, String name) {
        this.id = id;
        this.name = (name != null) ? name : "OPLSP" + id;
    }

    public int getSavepointId() throws SQLException {
        return id;
    }

    public String getSavepointName() throws SQLException {
        return name;
    }
}
