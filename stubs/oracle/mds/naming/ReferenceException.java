// Stand-in for the metadata store library, which cannot be had (see README): a document name that is not a clean absolute path.
package oracle.mds.naming;

import oracle.mds.exception.MDSException;

public class ReferenceException extends MDSException {

    public ReferenceException(String message) {
        super(message);
    }
}
