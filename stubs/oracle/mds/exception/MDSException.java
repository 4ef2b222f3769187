// Stand-in for the metadata store library, which cannot be had (see README): checked store error.
package oracle.mds.exception;

import java.util.Locale;

public class MDSException extends Exception {

    public MDSException(String message) {
        super(message);
    }

    /** The simple name of the exception's class, as this store has no numbered errors. */
    public String getErrorID() {
        return getClass().getSimpleName();
    }

    /** Messages exist in one language only. */
    public String getLocalizedMessage(Locale locale) {
        return getMessage();
    }
}
