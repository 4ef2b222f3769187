/*
 * Keeps each extension's packaged resources as MDS streamed objects under
 * namespace/resources/webApp/id/version, one object per file at its relative path. Adding stages
 * every object in one session and flushes once. Removing queries the documents under the
 * extension's prefix and deletes each one before flushing. Reading looks up one object, compares
 * its entity tag with the tag from the request, and returns the stream together with that tag.
 */
package oracle.vb.internal.persistence.mds;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.StreamedObject;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.QueryFactory;
import oracle.vb.internal.exception.ResourceNotModifiedException;
import oracle.vb.internal.exception.VBExtMgrException;
import oracle.vb.internal.persistence.ExtensionResourceContent;
import oracle.vb.internal.persistence.ResourceStoreAccess;
import oracle.vb.internal.persistence.StoreType;

public final class MDSDBResourceStoreAccess extends ResourceStoreAccess {

    @Override
    public void addExtensionResources(String registryNamespace,
                              String webAppName,
                              String extensionId,
                              String extensionVersion,
                              List<ExtensionResourceContent> extensionResources)
        throws VBExtMgrException {

        // Example: "ns/resources/app/ext1/1.0"; each resource is stored at this prefix plus "/"
        // plus its path suffix, such as "ns/resources/app/ext1/1.0/js/main.js".
        String pathPrefix = buildPath(registryNamespace,
                                      webAppName,
                                      extensionId,
                                      extensionVersion);
        try{
            MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();

            for(Iterator<ExtensionResourceContent> it =
                      extensionResources.iterator(); it.hasNext();){

                ExtensionResourceContent resource = it.next();
                String soRef = pathPrefix +
                    "/" +
                    resource.getResourcePathSuffix();
                // Objects are only staged here; the single flush after the loop writes all of
                // them, so a failure on any one resource prevents the flush for the whole batch.
                mdsSession.createStreamedObject(soRef,
                                                resource.getResourceContent());
            }
            mdsSession.flushChanges();
        }catch(Exception exception) {
           // Any exception, including one from a null list, is wrapped as VBExtMgrException.
           throw new VBExtMgrException(exception);
        }
    }

    @Override
    public void removeExtensionResources(String registryNamespace,
                               String webAppName,
                               String extensionId,
                               String extensionVersion)
        throws VBExtMgrException {

        String pathPrefix = buildPath(registryNamespace,
                                      webAppName,
                                      extensionId,
                                      extensionVersion);
        try{
           MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();

            // The name condition is built from the extension prefix and the "%" pattern. Every
            // document the query returns is deleted, so callers do not need to know the file
            // names.
            Condition cond =
                ConditionFactory.createNameCondition(pathPrefix, "%", true);
            DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsSession, cond);
            Iterator<DocumentResult> iterator = docQuery.execute();

            while (iterator.hasNext()) {
                DocumentResult documentResult = iterator.next();
                DocumentName docName = documentResult.getDocumentName();
                StreamedObject so = mdsSession.getStreamedObject(docName.getAbsoluteName());

                // Delete it now
                mdsSession.deleteStreamedObject(so.getReference());
            }                    

            // A single flush commits every delete; if the query returns nothing, only an empty
            // flush runs.
            mdsSession.flushChanges();
        }catch(Exception exception){
           throw new VBExtMgrException(exception);
        }
    }

    @Override
    public ExtensionResourceContent
                           getExtensionResource(String registryNamespace,
                                                String webAppName,
                                                String extensionId,
                                                String extensionVersion,
                                                String extensionResourceRelativeURL,
                                                String eTagInHTTPRequest)
        throws VBExtMgrException {

        InputStream iStream;
        String  generatedETag;
        String resourceSORef;
        StreamedObject so;

        try{
            
            String pathPrefix = buildPath(registryNamespace,
                                          webAppName,
                                          extensionId,
                                          extensionVersion);

            resourceSORef = pathPrefix +
                "/" +
                extensionResourceRelativeURL;
            MDSSession mdsSession = MDSDBStoreUtils.getMDSSession();

            // Only versions starting with "$" trigger notifyPolling before the lookup. The null
            // check stops a null version from throwing here, although buildPath has already
            // written it as "null".
            if (extensionVersion != null && extensionVersion.startsWith("$")) {
                //Re-poll the store for versions starting with "$"
                MDSDBStoreUtils.
                    notifyPolling(mdsSession, registryNamespace);
            }         
          
            // A missing object raises MetadataNotFoundException, which is wrapped below.
            so = mdsSession.getStreamedObject(resourceSORef);
            //Validate the entity value
            generatedETag = validateEntityTag(so, eTagInHTTPRequest);
            
            // The content is opened only after the tag check, so a matching tag means no stream is
            // opened at all.
            iStream = so.getContents();
        }catch(MetadataNotFoundException mnfe){
           // Only these three checked MDS exceptions are wrapped; ResourceNotModifiedException and
           // other unchecked exceptions pass through unchanged.
           throw new VBExtMgrException(mnfe);
        }catch(ReferenceException exception){
            throw new VBExtMgrException(exception);
        }catch(MDSIOException exception){
            throw new VBExtMgrException(exception);
        }
        // The path in the result is the relative URL as given, not the full object reference.
        return new ExtensionResourceContent(extensionResourceRelativeURL,
                                            iStream,
                                            generatedETag);
    }

    @Override
    public StoreType getStoreType(){
        return StoreType.MDSDB_STORE;
    }

    /**
     * Produces "ns/resources/app/ext1/1.0"; here "resources" comes before the app name, the
     * reverse of the registry's "ns/metadata/app" layout.
     */
    private String buildPath(String registryNamespace,
                             String webAppName,
                             String extensionId,
                             String extensionVersion) {

        StringBuilder path = new StringBuilder();
        path.append(registryNamespace);
        path.append("/");
        path.append("resources");
        path.append("/");
        path.append(webAppName);
        path.append("/");
        path.append(extensionId);
        path.append("/");
        path.append(extensionVersion);

        return path.toString();
    }

    /**
     * This method does the following:
     * 1. Gets the entity-tag value of the StreamedObject
     * 2. Compares it with the eTag in HTTPRequest,
     *    if they are same it throws ResourceNotModifiedException
     *    else returns the eTag.
     * @param streamedObject: the StreamedObject
     * @param eTagInHTTPRequest: the entity value of the extension resource in
     * the HTTPRequest
     * @return the entity-tag value of the streamedObject
     */
    private String validateEntityTag(StreamedObject streamedObject, String eTagInHTTPRequest) {
        String eTag = MDSDBStoreUtils.getEntityTag(streamedObject);      
        // A null request tag never matches, so the content is returned. With request tag "abc" and
        // stored tag "abc" the exception is thrown instead; because it needs no throws clause, it
        // is unchecked.
        if (eTagInHTTPRequest != null && eTagInHTTPRequest.equals(eTag)) {
          throw new ResourceNotModifiedException();
        }
        return eTag;
    }

}
