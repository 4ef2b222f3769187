// Stand-in for the metadata store library, which cannot be had (see README): the store's folder could not be read or written.
package oracle.mds.persistence;

import java.io.IOException;

import oracle.mds.exception.MDSException;

public class MDSIOException extends MDSException {

    public MDSIOException(IOException cause) {
        super(cause.toString());
        initCause(cause);
    }
}
