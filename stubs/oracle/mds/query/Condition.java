// Stand-in for the metadata store library, which cannot be had (see README): documents of one name (or "%" for
// any name) in a folder, or anywhere below it.
package oracle.mds.query;

public final class Condition {

    final String mPath;

    final String mName;

    final boolean mSubtree;

    Condition(String path, String name, boolean subtree) {
        mPath = path;
        mName = name;
        mSubtree = subtree;
    }
}
