package oracle.vb.internal.extmgr.registry;

import java.util.HashMap;
import java.util.Map;

import oracle.vb.internal.VBExtMgrConstants;
import oracle.vb.internal.utils.ExtensionManagerUtils;

/**
 * Manifest Cache Collection. An Entry can be put using put(),
 * retrieved using get() and the entire cache
 * can be removed from an application refresh
 * using clear()
 */
public final class ManifestCacheCollection {

    /*
     * private constructor
     */
    private ManifestCacheCollection() {
    }

    /**
     * Clear the manifest cache collection when application
     * gets refreshed
     * @param applicationName Application Name
     */
    public static synchronized void clear(String applicationName) {
        // Removes every version entry for the application at once; clearing an unknown name does
        // nothing.
        mCollection.remove(applicationName);
        if (ExtensionManagerUtils.willTrace()) {
            ExtensionManagerUtils.trace("Cleared manifest cache collection for application-name : " +
                                        applicationName);
        }
    }

    /**
     * Put an entry into the manifest cache collection
     * @param applicationName  Application Name
     * @param manifestCache ManifestCache element
     */
    public static synchronized void put(String applicationName,
                                        ManifestCache manifestCache) {

        Map<String, ManifestCache> collection =
            mCollection.get(applicationName);

        // Inner map is created lazily on first put for an application.
        if (collection == null) {
            collection = new HashMap<String, ManifestCache>();
            mCollection.put(applicationName, collection);
        }

        // A null preferred version is stored under HIGHEST_SEMVER, matching the key get() uses for
        // null.
        String preferExtensionVersion = VBExtMgrConstants.HIGHEST_SEMVER;
        if (manifestCache.getPreferExtensionVersion() != null) {
            preferExtensionVersion =
                    manifestCache.getPreferExtensionVersion();
        }

        // Replaces any earlier entry for the same application and version, so the latest put wins.
        collection.put(preferExtensionVersion, manifestCache);

        if (ExtensionManagerUtils.willTrace()) {
            ExtensionManagerUtils.trace("Track manifest-cache for application-name : " +
                                        applicationName + " : and version-pick : " +
                                        preferExtensionVersion + "\n" +
                                        "Manifest - " + "\n" +
                                        manifestCache.toString());
        }
    }

    /**
     * Get the manifest cache for the application name and
     * and preferExtensionVersion
     * @param applicationName Application Name
     * @param preferExtensionVersion Prefer Extension Version
     * @return ManifestCache element
     */
    public static synchronized ManifestCache get(String applicationName,
                                                 String preferExtensionVersion) {

        Map<String, ManifestCache> collection =
            mCollection.get(applicationName);

        // Null means the application was never cached or was cleared; callers must rebuild the
        // manifest.
        if (collection == null) {
            if (ExtensionManagerUtils.willTrace()) {
                ExtensionManagerUtils.trace("No manifest-cache collection available" +
                                            "for  application-name : " +
                                            applicationName);
            }
            return null;
        }

        String versionPick = VBExtMgrConstants.HIGHEST_SEMVER;
        if (preferExtensionVersion != null) {
            versionPick = preferExtensionVersion;
        }

        ManifestCache retrievedManifest = collection.get(versionPick);

        String retrievedManifestContents = null;
        if (retrievedManifest != null) {
            // Built only for the trace message, though toString runs even when tracing is off.
            retrievedManifestContents = retrievedManifest.toString();
        }

        if (ExtensionManagerUtils.willTrace()) {
            ExtensionManagerUtils.trace("Retrieve manifest-cache for application-name : " +
                                        applicationName + " : and preferExtensionVersion : " +
                                        preferExtensionVersion +
                                        "\n" +
                                        "Retrieved Manifest - " +
                                        "\n" +
                                        retrievedManifestContents +
                                        "\n");
        }
        return retrievedManifest;
    }

    /**
     * Collection of Maps GLobal level
     */
    private static Map<String, Map<String, ManifestCache>> mCollection =
        new HashMap<String, Map<String, ManifestCache>>();
}
