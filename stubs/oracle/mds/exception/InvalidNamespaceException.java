// Stand-in for the metadata store library, which cannot be had (see README): a namespace that is not an absolute path.
package oracle.mds.exception;

public class InvalidNamespaceException extends MDSException {

    public InvalidNamespaceException(String message) {
        super(message);
    }
}
