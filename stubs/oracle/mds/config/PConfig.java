// Stand-in for the metadata store library, which cannot be had (see README): the namespace configs of the store.
package oracle.mds.config;

import java.util.Collections;
import java.util.List;

public final class PConfig {

    private final List<NamespaceConfig> mNamespaceConfigs;

    public PConfig(List<NamespaceConfig> namespaceConfigs) {
        mNamespaceConfigs = namespaceConfigs;
    }

    public List<NamespaceConfig> getNamespaceConfig() {
        return mNamespaceConfigs;
    }

    public List<NamespaceConfig> getDefaultNamespaceConfig() {
        return Collections.emptyList();
    }
}
