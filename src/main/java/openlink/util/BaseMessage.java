package openlink.util;

import java.sql.SQLException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the message classes: holds the resource bundle with the texts and turns any exception
 * into an SQLException.
 */
public class BaseMessage {
    /**
     * Prefix that a subclass puts before an error code to build the key of its text.
     */
    protected String msgPrefix;
    private ResourceBundle bundle;

    protected void init(String bundleName) {
        this.bundle = ResourceBundle.getBundle(bundleName);
    }

    /**
     * Returns the text under key; a key the bundle lacks comes back as it is.
     */
    protected String getBundle(String key) {
        try {
            return this.bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * An SQLException is returned as it is; any other exception is wrapped with its message and
     * kept as the cause.
     */
    public static SQLException makeException(Exception exception) {
        if (exception instanceof SQLException) return (SQLException) exception;
        return new SQLException(exception.getMessage(), "HY000", exception);
    }
}
