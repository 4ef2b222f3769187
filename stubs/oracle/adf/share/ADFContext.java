// Stand-in for the application framework's context, which cannot be had: one process-wide context
// whose metadata store is the folder-backed MDSInstance of stubs/oracle/mds.
package oracle.adf.share;

import java.nio.file.Paths;

import oracle.mds.core.MDSInstance;

public final class ADFContext {

    /** Folder of the store; set it with -Dmds.store.dir=... before the first request. */
    public static final String STORE_DIR_PROPERTY = "mds.store.dir";

    private static ADFContext sCurrent;

    private final MDSInstance mMDSInstance;

    private ADFContext(MDSInstance mdsInstance) {
        mMDSInstance = mdsInstance;
    }

    public static boolean hasCurrent() {
        return getCurrent() != null;
    }

    public static synchronized ADFContext getCurrent() {
        if (sCurrent == null) {
            String dir = System.getProperty(STORE_DIR_PROPERTY, "target/mds-store");
            sCurrent = new ADFContext(new MDSInstance(Paths.get(dir).toAbsolutePath()));
        }
        return sCurrent;
    }

    public Object getMDSInstanceAsObject() {
        return mMDSInstance;
    }
}
