/*
 * Checked exception carrying a driver error code and optional ErrInfo; its message always comes
 * from the resource lookup, not from the constructor's text.
 */
package openlink.jdbc2;

/**
 * DRVException carries an error code from the driver.  getMessage returns
 * the message for that code from the resource file.
 */
public class DRVException extends java.lang.Exception {
    public int errcode = 0;
    public ErrInfo errors = null;

    public DRVException () {
        super();
    }

    public DRVException (int err) {
        super("Error number = " + err);
        errcode = err;
    }

    public DRVException (int err, ErrInfo error) {
        super("Error number = " + err);
        errcode = err;
        errors = error;
    }

    public DRVException (String message) {
        super(message);
    }

    /**
     * Builds the key from errcode, so code 5 looks up "drv.err.5". The String and no-arg
     * constructors leave errcode 0, so they look up "drv.err.0" and their message text is never
     * returned.
     */
    public String getMessage () {
        return OPLMessage.getResourceString("drv.err." + errcode);
    }
}
