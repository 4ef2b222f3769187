// Stand-in for the metadata store library, which cannot be had (see README): no document of that name.
package oracle.mds.core;

import oracle.mds.exception.MDSException;

public class MetadataNotFoundException extends MDSException {

    public MetadataNotFoundException(String message) {
        super(message);
    }
}
