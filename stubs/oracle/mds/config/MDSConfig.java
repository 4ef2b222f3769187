// Stand-in for the metadata store library, which cannot be had (see README): the store's configuration.
package oracle.mds.config;

public final class MDSConfig {

    private final PConfig mPConfig;

    public MDSConfig(PConfig pConfig) {
        mPConfig = pConfig;
    }

    public PConfig getPConfig() {
        return mPConfig;
    }
}
