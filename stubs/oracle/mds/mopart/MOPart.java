// Stand-in for the metadata store library, which cannot be had (see README): a part of a document.
package oracle.mds.mopart;

import oracle.mds.persistence.PDocument;

public final class MOPart {

    private final PDocument mPDocument;

    public MOPart(PDocument pDocument) {
        mPDocument = pDocument;
    }

    public PDocument getPDocument() {
        return mPDocument;
    }
}
