// Stand-in for the metadata store library, which cannot be had (see README): unchecked store error.
package oracle.mds.exception;

import java.util.Arrays;

public class MDSRuntimeException extends RuntimeException {

    private final MDSExceptionKey mKey;

    public MDSRuntimeException(MDSExceptionKey key, Object[] args) {
        super(key + " " + Arrays.toString(args));
        mKey = key;
    }

    public MDSRuntimeException(Throwable cause) {
        super(cause);
        mKey = null;
    }

    /** The key's name, or null for a wrapped cause. */
    public String getErrorID() {
        return mKey == null ? null : mKey.name();
    }
}
