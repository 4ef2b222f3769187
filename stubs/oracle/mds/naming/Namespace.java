// Stand-in for the metadata store library, which cannot be had (see README): an absolute folder of document names.
package oracle.mds.naming;

import oracle.mds.exception.InvalidNamespaceException;

public final class Namespace {

    private final String mPath;

    public Namespace(String path) {
        mPath = path;
    }

    public static Namespace create(String path) throws InvalidNamespaceException {
        if (path == null || !path.startsWith("/")) {
            throw new InvalidNamespaceException("Not an absolute namespace: " + path);
        }
        return new Namespace(path);
    }

    /** True when the other namespace is this one or lies below it. */
    public boolean includes(Namespace other) {
        return mPath.equals("/") || other.mPath.equals(mPath) || other.mPath.startsWith(mPath + "/");
    }
}
