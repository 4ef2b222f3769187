// Stand-in for the metadata store library, which cannot be had (see README): the stored form of a document.
package oracle.mds.persistence;

public final class PDocument {

    private final String mVersionId;

    public PDocument(String versionId) {
        mVersionId = versionId;
    }

    public String getVersionId() {
        return mVersionId;
    }
}
