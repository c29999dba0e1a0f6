/*
 * Checked exception with an optional message and no other state.
 */
package openlink.jdbc2;

public class DataConvertException extends java.lang.Exception {
    public DataConvertException () {
        super();
    }

    public DataConvertException (String message) {
        super(message);
    }
}
