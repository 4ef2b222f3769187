package oracle.vb.internal.persistence;

import java.io.InputStream;
import java.util.List;

import oracle.vb.internal.exception.VBExtMgrException;

/**
 * Abstract class to provide services to persist and retrieve the extension
 * metadata.
 */
public abstract class RegistryStoreAccess extends StoreAccess {


    /**
     * Persist the manifest for an extension. Register an extension by
     * persisting its manifest.
     * @param registryNamespace Namespace for the application's metadata
     * @param webAppName Name of the application.
     * @param extensionId ID of the extension.
     * @param extensionVersion Version of the extension.
     * @param extensionManifestContent manifest of the extension.
     * @throws VBExtMgrException if there was a problem registering the 
     * extension.
     */
    public abstract void registerExtension(String registryNamespace,
                                           String webAppName,
                                           String extensionId,
                                           String extensionVersion,
                                           InputStream extensionManifestContent)
        throws VBExtMgrException;

    /**
     * Remove the persisted manifest for an extension. De-register the
     * extension by removing its manifest.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application.
     * @param extensionId ID of the extension.
     * @param extensionVersion Version of the extension.
     * @throws VBExtMgrException if there was a problem deregistering the 
     * extension.
     */
    public abstract void deregisterExtension(String registryNamespace,
                                             String webAppName,
                                             String extensionId,
                                             String extensionVersion)
        throws VBExtMgrException;

    /**
     * Retrieves the persisted manifest of an extension.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application where the extension is
     * deployed.
     * @param extensionId ID of the extension.
     * @param extensionVersion Version of the extension.
     * @return InputStream of the manifest.
     * @throws VBExtMgrException if there was a problem retrieving the 
     * extension manifest.
     */
    public abstract InputStream getExtensionManifest(String registryNamespace,
                                                   String webAppName,
                                                   String extensionId,
                                                   String extensionVersion)
        throws VBExtMgrException;

    /**
     * Check if the extension with the corresponding id and version is
     * already persisted in the store.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application where the extension is
     * deployed.
     * @param extensionId ID of the extension.
     * @param extensionVersion Version of the extension.
     * @return ExtensionAvailability.EXISTS if the extension exists
     * else returns ExtensionAvailability.NOT_AVAILABLE
     * @throws VBExtMgrException if an error occurred when attempting to find out
     * if the extension identified by <br>registryNamespace/webAppName/extensionId/extensionVersion
     * has been registered or not
     */
    public abstract ExtensionAvailability
                                  isExtensionRegistered(String registryNamespace,
                                                        String webAppName,
                                                        String extensionId,
                                                        String extensionVersion)
        throws VBExtMgrException;


    /**
     * Fetch the contents of the manifests for all the extensions registered.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application where the extensions are
     * deployed.
     * @return List of InputStreams which contain the contents of the manifests
     * of all the extensions deployed
     * @throws VBExtMgrException if any problem happens when
     * retrieving the manifest of all extensions.
     */
    public abstract List<InputStream>
          getManifestContentOfAllExtensions(String registryNamespace,
                                            String webAppName)
          throws VBExtMgrException;

    /**
     * Gets a list of pairs of extensionId and version of all the deployed
     * extensions.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application where the deployed extensions.
     * are present
     * @return List of ExtensionInfo pairs which contain the extension
     * ID and extension version for all the extensions registered,
     * if no extension is registered, an empty List is returned.
     * @throws VBExtMgrException if any problem happens when
     * retrieving the extension ID and extension version for all extensions.
     */
    public abstract List<ExtensionInfo>
          getIdAndVersionOfAllExtensions(String registryNamespace,
                                        String webAppName)
          throws VBExtMgrException;

    /**
     * Get the time-stamp information for the last update of the
     * extension registry.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application
     * @return a long representing the last update date and time stamp
     * in milliseconds of the extension registry.
     * @throws VBExtMgrException if any problem happens when retrieving
     * the last modified time stamp of the extension registry
     */
    public abstract long getLastUpdateDateTimeStamp(String registryNamespace,
                                                    String webAppName)
        throws VBExtMgrException;

}
