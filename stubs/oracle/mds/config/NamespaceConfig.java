// Stand-in for the metadata store library, which cannot be had (see README): a namespace and the store that keeps it.
package oracle.mds.config;

import oracle.mds.core.MDSInstance;
import oracle.mds.naming.Namespace;

public final class NamespaceConfig {

    private final Namespace mNamespace;

    private final MDSInstance mMetadataStore;

    public NamespaceConfig(Namespace namespace, MDSInstance metadataStore) {
        mNamespace = namespace;
        mMetadataStore = metadataStore;
    }

    public Namespace getNamespace() {
        return mNamespace;
    }

    public MDSInstance getMetadataStore() {
        return mMetadataStore;
    }
}
