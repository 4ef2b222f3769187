// Stand-in for the metadata store library, which cannot be had (see README): session options, of which this
// store uses none.
package oracle.mds.core;

public final class SessionOptions {

    public SessionOptions(Object first, Object second, Object third) {
    }
}
