// Stand-in for the metadata store library, which cannot be had (see README): makes queries.
package oracle.mds.query;

import oracle.mds.core.MDSSession;

public final class QueryFactory {

    private QueryFactory() {
    }

    public static DocumentQuery createDocumentQuery(MDSSession session, Condition condition) {
        return new DocumentQuery(session.getMDSInstance(), condition);
    }
}
