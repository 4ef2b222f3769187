// Stand-in for the metadata store library, which cannot be had (see README): the name of a stored document.
package oracle.mds.naming;

public final class DocumentName {

    private final String mAbsoluteName;

    public DocumentName(String absoluteName) {
        mAbsoluteName = absoluteName;
    }

    public String getAbsoluteName() {
        return mAbsoluteName;
    }
}
