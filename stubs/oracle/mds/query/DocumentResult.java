// Stand-in for the metadata store library, which cannot be had (see README): one document a query found.
package oracle.mds.query;

import oracle.mds.naming.DocumentName;

public final class DocumentResult {

    private final DocumentName mDocumentName;

    DocumentResult(DocumentName documentName) {
        mDocumentName = documentName;
    }

    public DocumentName getDocumentName() {
        return mDocumentName;
    }
}
