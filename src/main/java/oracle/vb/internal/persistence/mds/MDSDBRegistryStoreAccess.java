/*
 * Stores each extension manifest as an MDS streamed object at
 * namespace/metadata/webApp/extensions/id/version/manifest.json and answers registry queries from
 * those objects. Writes create or delete the manifest, refresh the registry's last-update
 * timestamp under the application path, then flush the session. Every read except
 * getIdAndVersionOfAllExtensions calls notifyPolling for the namespace first. The two listing
 * methods query all documents under the extensions folder: one returns the manifest streams, the
 * other parses id and version back out of each path. For that reason the layout built by the
 * private helpers must stay in step with the parsing.
 */
package oracle.vb.internal.persistence.mds;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.StreamedObject;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.query.DocumentResult;
import oracle.vb.internal.exception.VBExtMgrException;
import oracle.vb.internal.persistence.ExtensionAvailability;
import oracle.vb.internal.persistence.ExtensionInfo;
import oracle.vb.internal.persistence.RegistryStoreAccess;
import oracle.vb.internal.persistence.StoreType;

/**
 * Registry store that keeps the extension manifests as streamed objects
 * in the MDS database store.
 */
public final class MDSDBRegistryStoreAccess extends RegistryStoreAccess {

    @Override
    public void registerExtension(String registryNamespace,
                                  String webAppName,
                                  String extensionId,
                                  String extensionVersion,
                                  InputStream extensionManifestContent)
        throws VBExtMgrException{

        // For namespace "ns", app "app", id "ext1" and version "1.0" this is
        // "ns/metadata/app/extensions/ext1/1.0/manifest.json".
        String manifestSORef = buildManifestSORef(registryNamespace,
                                                  webAppName,
                                                  extensionId,
                                                  extensionVersion);
        try{
            
            // Creating the object, updating the timestamp and flushing all go through this one
            // session.
            MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();
            mdsSession.createStreamedObject(manifestSORef,
                                            extensionManifestContent);
            //Update the registry's last update time stamp
            MDSDBStoreUtils.
                storeVXRegistryLastUpdateDateTimeStamp(mdsSession,
                                                       buildApplicationPath(registryNamespace,
                                                                            webAppName));
            // Changes are written only here, after both the manifest and the timestamp are staged;
            // if an earlier step throws, this flush is not reached.
            mdsSession.flushChanges();
        }catch(Exception exception){
           // Any failure, checked or unchecked, reaches the caller as VBExtMgrException.
           throw new VBExtMgrException(exception);
        }
    }

    @Override
    public void deregisterExtension(String registryNamespace,
                                    String webAppName,
                                    String extensionId,
                                    String extensionVersion)
        throws VBExtMgrException{

        String manifestSORef = buildManifestSORef(registryNamespace,
                                                  webAppName,
                                                  extensionId,
                                                  extensionVersion);
        try{
            MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();

            // The lookup comes first, so a missing manifest fails here with an exception that is
            // wrapped below, before anything is deleted or the timestamp is touched.
            StreamedObject manifestSO = mdsSession.getStreamedObject(manifestSORef);
            mdsSession.deleteStreamedObject(manifestSO.getReference());

            //Update the registry's last update time stamp
            MDSDBStoreUtils.
                storeVXRegistryLastUpdateDateTimeStamp(mdsSession,
                                                       buildApplicationPath(registryNamespace,
                                                                            webAppName));
            // Commits the delete and the new timestamp together.
            mdsSession.flushChanges();
        }catch(Exception exception){
           throw new VBExtMgrException(exception);
        }
    }

    @Override
    public InputStream getExtensionManifest(String registryNamespace,
                                            String webAppName,
                                            String extensionId,
                                            String extensionVersion)
        throws VBExtMgrException {

        String manifestSORef = buildManifestSORef(registryNamespace,
                                                  webAppName,
                                                  extensionId,
                                                  extensionVersion);

        InputStream soInputStream;
        try{
            MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();

            // notifyPolling runs before the lookup, as in the other reads that poll.
            MDSDBStoreUtils.notifyPolling(mdsSession,
                                          registryNamespace);
            
            StreamedObject manifestSO = mdsSession.getStreamedObject(manifestSORef);
            // The stream is returned open to the caller; nothing in this method closes it.
            soInputStream = manifestSO.getContents();
        }catch(MetadataNotFoundException mnfe){
           // Both catch blocks wrap the same way, so to callers a missing manifest looks like any
           // other failure.
           throw new VBExtMgrException(mnfe);
        }catch(Exception throwable){
          throw new VBExtMgrException(throwable);
        }
        return soInputStream;
    }

    @Override
    public ExtensionAvailability isExtensionRegistered(String registryNamespace,
                                                       String webAppName,
                                                       String extensionId,
                                                       String extensionVersion)
    throws VBExtMgrException {

        // Starts as EXISTS and changes only when the lookup reports the object missing.
        ExtensionAvailability extensionExistence = ExtensionAvailability.EXISTS;
        String manifestSORef = buildManifestSORef(registryNamespace,
                                                  webAppName,
                                                  extensionId,
                                                  extensionVersion);
        try{
            MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();
            MDSDBStoreUtils.notifyPolling(mdsSession,
                                          registryNamespace);
            // The inner try treats not-found as an answer; any other failure falls to the outer
            // catch and becomes VBExtMgrException.
            try{
                mdsSession.getStreamedObject(manifestSORef);
            }catch(MetadataNotFoundException mnfe){
                //This means that the extension does not exist in the store
                extensionExistence = ExtensionAvailability.NOT_AVAILABLE;
            }
        }catch(Exception throwable){
           throw new VBExtMgrException(throwable);
        }
        return extensionExistence;
    }


     @Override
    public List<InputStream>
            getManifestContentOfAllExtensions(String registryNamespace,
                                              String webAppName)
            throws VBExtMgrException {

        String path = buildExtensionsPath(registryNamespace,
                                          webAppName);

        // Session setup, polling and the query sit outside any try here, so only the three
        // per-document MDS exceptions below are wrapped.
        MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();

        MDSDBStoreUtils.notifyPolling(mdsSession,
                                      registryNamespace);
        // The query covers every document under the extensions folder; each result is read again
        // as a streamed object by its absolute name.
        Iterator<DocumentResult>
            allExtensionManifests = MDSDBStoreUtils.queryAllExtensions(mdsSession,
                                                                       path);
        List<InputStream> manifestCollection = new ArrayList<InputStream>();
        while (allExtensionManifests.hasNext()) {
            DocumentResult documentResult = allExtensionManifests.next();
            DocumentName docName = documentResult.getDocumentName();
            try{
                StreamedObject manifestSO = mdsSession.getStreamedObject(docName.getAbsoluteName());
                InputStream soInputStream = manifestSO.getContents();
                // Streams are collected open, in query order; a failure on any one document ends
                // the whole call with VBExtMgrException.
                manifestCollection.add(soInputStream);
            }catch(ReferenceException referenceExcep){
                throw new VBExtMgrException(referenceExcep);
            }catch(MetadataNotFoundException metaException){
               throw new VBExtMgrException(metaException);
            }catch(MDSIOException ioException){
               throw new VBExtMgrException(ioException);
            }
        }
        // The list is empty when no manifest documents are found.
        return manifestCollection;
    }

     @Override
    public List<ExtensionInfo>
            getIdAndVersionOfAllExtensions(String registryNamespace,
                                              String webAppName)
            throws VBExtMgrException {

        String path = buildExtensionsPath(registryNamespace,
                                          webAppName);
        MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();
        Iterator<DocumentResult> allExtensionManifests = MDSDBStoreUtils.queryAllExtensions(mdsSession,
                                                                                            path);
        List<ExtensionInfo> allExtensionsIdAndVersion = new ArrayList<ExtensionInfo>();

        while (allExtensionManifests.hasNext()) {
            DocumentResult documentResult = allExtensionManifests.next();
            DocumentName manifestDocName = documentResult.getDocumentName();
            String absolutePathOfManifest = manifestDocName.getAbsoluteName();
            // Manifest paths end in .../<extensionId>/<extensionVersion>/manifest.json
            String[] parts = absolutePathOfManifest.split("/");
            // For ".../extensions/ext1/1.0/manifest.json" the split ends with "ext1", "1.0",
            // "manifest.json", so indexes length-3 and length-2 give "ext1" and "1.0".
            String extensionId = parts[parts.length - 3];
            String extensionVersion = parts[parts.length - 2];

            ExtensionInfo extensionInfo =
                new ExtensionInfo(extensionId, extensionVersion);

            allExtensionsIdAndVersion.add(extensionInfo);
          
        }
        // The list is empty when no documents match; its order follows the query iterator.
        return allExtensionsIdAndVersion;
    }

    @Override
    public long getLastUpdateDateTimeStamp(String registryNamespace,
                                           String webAppName)
        throws VBExtMgrException {

        MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();

        MDSDBStoreUtils.notifyPolling(mdsSession,
                                      registryNamespace);

        // The timestamp is read from the application path, the same path that register and
        // deregister update.
        return MDSDBStoreUtils.getVXRegistryLastUpdateDateTimeStamp(mdsSession,
                                                                 buildApplicationPath(registryNamespace,
                                                                                      webAppName));
    }

    @Override
    public StoreType getStoreType() {
        // Uses the same MDSDB_STORE constant as the resource store.
        return StoreType.MDSDB_STORE;
    }

    /**
     * Gives "ns/metadata/app" for namespace "ns" and app "app"; the timestamp is kept here and the
     * extensions folder sits below it.
     */
    private String buildApplicationPath(String registryNamespace,
                                    String webAppName){
        StringBuilder path = new StringBuilder();
        path.append(registryNamespace);
        path.append("/");
        path.append("metadata");
        path.append("/");
        path.append(webAppName);
        return path.toString();
    }

    /**
     * Appends "/extensions", giving for example "ns/metadata/app/extensions", the root that both
     * listing queries search.
     */
    private String buildExtensionsPath(String registryNamespace,
                                       String webAppName){
        String applicationPath = buildApplicationPath(registryNamespace,
                                                  webAppName);
        StringBuilder extensionPath = new StringBuilder();
        extensionPath.append(applicationPath);
        extensionPath.append("/");
        extensionPath.append("extensions");
        return extensionPath.toString();
    }

   /**
    * Id and version are appended as raw path segments; getIdAndVersionOfAllExtensions relies on
    * them being the third- and second-to-last segments.
    */
   private String buildManifestSORef(String registryNamespace,
                                      String webAppName,
                                      String extensionId,
                                      String extensionVersion){

        String path = buildExtensionsPath(registryNamespace,
                                          webAppName);

        StringBuilder manifestSORef = new StringBuilder();
        manifestSORef.append(path);
        manifestSORef.append("/");
        manifestSORef.append(extensionId);
        manifestSORef.append("/");
        manifestSORef.append(extensionVersion);
        manifestSORef.append("/");
        manifestSORef.append("manifest.json");
        return manifestSORef.toString();
    }   
}
