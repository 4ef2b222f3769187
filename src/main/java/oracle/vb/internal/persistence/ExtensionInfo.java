package oracle.vb.internal.persistence;

/**
 * Encapsulates the information of the extensionId and the version of the extension
 *
 */
public final class ExtensionInfo {
   /*
    * the ID of the extension
    */
    private String mExtensionId;
    /*
     * the version of the extension
     */
    private String mExtensionVersion;

    /**
     * Constructor to set the values of the extension ID and extension version
     * @param extensionId
     * @param extensionVersion
     */
    public ExtensionInfo(String extensionId, String extensionVersion) {
        // Values are stored as given, with no null or format checks.
        mExtensionId = extensionId;
        mExtensionVersion = extensionVersion;
    }

    /**
     * Returns the ID of the extension
     * @return the extension ID
     */
    public String getExtensionId() {
        // For registry entries this is the path segment two levels above manifest.json.
        return mExtensionId;
    }

    /**
     * Returns the version of the extension
     * @return the version of the extension
     */
    public String getExtensionVersion() {
        return mExtensionVersion;
    }
}
