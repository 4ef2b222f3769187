package oracle.vb.internal.persistence;

import java.util.List;

import oracle.vb.internal.exception.VBExtMgrException;

/**
 * Abstract class to provide service to persist and retrieve extension
 * resources.
 */
public abstract class ResourceStoreAccess extends StoreAccess {

    /**
     * Add the resources for an extension. Typically, this method is used
     * to persist the resources packaged with the extension i.e. images,
     * css, js, 3rd party libs etc. into store.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application.
     * @param extensionId ID of the extension.
     * @param extensionVersion Version of the extension.
     * @param extensionResource A collection containing a container object
     * per resource. The container provides the path and contents of the
     * resource.
     * @throws VBExtMgrException if there was a problem with adding the 
     * extension resources.
     */
    public abstract void addExtensionResources(String registryNamespace,
                                               String webAppName,
                                               String extensionId,
                                               String extensionVersion,
                                               List<ExtensionResourceContent> extensionResource)
        throws VBExtMgrException;

    /**
     * Remove the resources of an extension.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application.
     * @param extensionId ID of the extension.
     * @param extensionVersion Version of the extension.
     * @throws VBExtMgrException if there was a problem with removing the 
     * extension resources.
     */
    public abstract void removeExtensionResources(String registryNamespace,
                                           String webAppName,
                                           String extensionId,
                                           String extensionVersion)
        throws VBExtMgrException;

    /**
     * Retrieves specified resource of an extension.
     * @param registryNamespace Namespace for the application's metadata.
     * @param webAppName Name of the application.
     * @param extensionId ID of the extension.
     * @param extensionVersion Version of the extension.
     * @param extensionResourceRelativeURL Path of the resource relative to
     * the extension.
     * @param eTagInHTTPRequest the entity value of the extension resource in
     * the HTTPRequest
     * @return the ExtensionResourceContent of the resource
     * @throws VBExtMgrException is there is a problem with retrieving the
     * resource
     * @throws ResourceNotModifiedException if the entity value of the resource got
     * from the store matches the value in the HTTPRequest
     *
     */
    public abstract ExtensionResourceContent
                   getExtensionResource(String registryNamespace,
                                        String webAppName,
                                        String extensionId,
                                        String extensionVersion,
                                        String extensionResourceRelativeURL,
                                        String eTagInHTTPRequest)
        throws VBExtMgrException;
}
