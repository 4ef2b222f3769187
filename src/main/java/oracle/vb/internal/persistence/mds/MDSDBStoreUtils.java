package oracle.vb.internal.persistence.mds;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import oracle.adf.share.ADFContext;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.mds.config.NamespaceConfig;
import oracle.mds.config.PConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.SessionOptions;
import oracle.mds.core.StreamedObject;
import oracle.mds.exception.InvalidNamespaceException;
import oracle.mds.exception.MDSExceptionKey;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.mopart.MOPart;
import oracle.mds.naming.Namespace;
import oracle.mds.persistence.MetadataStoreCommunicator;
import oracle.mds.persistence.PDocument;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.QueryFactory;
import oracle.vb.internal.exception.VBExtMgrException;
import oracle.vb.internal.exception.VBExtMgrRuntimeException;
import oracle.vb.internal.utils.ExtensionManagerUtils;

/**
 * Utility class that contains reusable/useful DB or MDS specific util methods.
 * Also this class has MDS specific methods(like getting an MDSSession) which are not
 * trivial and have been put into this util class to avoid code duplication. 
 * 
 */
public final class MDSDBStoreUtils {
    
    /**
     * Obtains an MDSSession. The method uses the ADFContext to obtain the 
     * MDSInstance. ADFContext and MDSInstance instances need to already 
     * have been initialized before calling this method.
     * 
     * @return a new MDSSession
     */
    public static MDSSession getMDSSession() throws VBExtMgrRuntimeException {
        // Without a current ADFContext there is no MDSInstance to reach, so fail early with a
        // runtime error that wraps the MDS no-ADF-context key.
        if (!ADFContext.hasCurrent()) {
            Throwable cause = new MDSRuntimeException(MDSExceptionKey.REST_NO_ADF_CONTEXT, new Object[0]);
            throw new VBExtMgrRuntimeException(cause);
        }
        ADFContext ctx = ADFContext.getCurrent();
        MDSInstance inst = (MDSInstance) ctx.getMDSInstanceAsObject();
        // Each call creates a fresh session with all-null options; the caller owns it and decides
        // when it ends.
        return inst.createSession(new SessionOptions(null,null, null), null);
    }
    
    /**
     * Returns every document named manifest.json at or below the given path, one result per
     * extension found.
     */
    public static Iterator<DocumentResult> queryAllExtensions(MDSSession mdsSession, String path) 
                                                                throws VBExtMgrException {

        // The final true argument is passed through to the name condition unchanged; the query
        // matches on the fixed file name manifest.json.
        Condition cond = 
                ConditionFactory.createNameCondition(path, "manifest.json", true);
        DocumentQuery query = QueryFactory.createDocumentQuery(mdsSession, cond);
        return query.execute();
    }
    
    /**
     * Generates and returns the <code>Entity tag</code> from the given 
     * <code>StreamedObject</code>.
     * 
     * @param streamedObject
     * @return String
     */
    public static String getEntityTag (StreamedObject streamedObject) {
        // The tag is cached on the streamed object under EXT-MGR-ETAG, so it is computed only once
        // per object and later calls return the cached value.
        String eTag = (String) streamedObject.getClientObject("EXT-MGR-ETAG");
        if (eTag == null) {
            StringBuilder buf = new StringBuilder();
            List<MOPart> moParts = streamedObject.getParts();
            // Only the first part is used; an object with no parts makes get(0) throw
            // IndexOutOfBoundsException.
            MOPart moPart = moParts.get(0);
            buf.append("vxresource");
            appendPDocInfo(buf, moPart);
            // The result has the form "vxresource:<versionId>", or "vxresource:null" when the part
            // has no persisted document.
            eTag = buf.toString();
            streamedObject.setClientObject("EXT-MGR-ETAG", eTag);
        }
        return eTag;
    }
    
    // Store communicator of the namespace config that includes the registry
    // namespace; looked up once and then used to signal changes.
    @CodeSharingSafe("MutableStaticField")
    private static MetadataStoreCommunicator sStoreComm = null;
    /**
     * Synchronized because the lazily resolved static communicator is both read and written here.
     */
    public static synchronized void notifyPolling(MDSSession mdsSession, String namespaceAsString) 
                                                                            throws VBExtMgrException {
        // The lookup runs only until a communicator is found; once set, the first namespace passed
        // in decides it for every later call.
        if (sStoreComm == null) {
            Namespace namespace = null;
            try {
                namespace = Namespace.create(namespaceAsString);
            } catch (InvalidNamespaceException exception) {
                 throw new VBExtMgrException(exception);
            }
            NamespaceConfig nsConfig = null;
            NamespaceConfig matchedNSConfig = null;
            PConfig pConfig = mdsSession.getMDSInstance().getMDSConfig().getPConfig();
            // Without a persistence config there is nothing to signal, so return quietly and leave
            // the cache unset.
            if (pConfig == null) {
                return;
            }
            // Explicit namespace configs are searched first; the first whose namespace includes
            // the registry namespace wins.
            Iterator<NamespaceConfig> it = pConfig.getNamespaceConfig().iterator();
            while (it.hasNext()) {
                nsConfig = it.next();
                if (nsConfig.getNamespace().includes(namespace)) {
                    matchedNSConfig = nsConfig;
                    break;
                }
            }
            if (matchedNSConfig == null) {
                // Fall back to the default namespace configs only when no explicit config matched.
                it = pConfig.getDefaultNamespaceConfig().iterator();
                while (it.hasNext()) {
                    nsConfig = it.next();
                    if (nsConfig.getNamespace().includes(namespace)) {
                        matchedNSConfig = nsConfig;
                        break;
                    }
                }
            }
            // If nothing matched, the cache stays null and the next call repeats the whole search.
            if (matchedNSConfig != null) {
                sStoreComm = matchedNSConfig.getMetadataStore().getMetadataStoreCommunicator();
            }
        }
        // With no communicator this does nothing at all, including no trace output.
        if (sStoreComm != null) {
            sStoreComm.signalChanges();
            if (ExtensionManagerUtils.willTrace()) {
                ExtensionManagerUtils.trace("MDSDBStoreUtils::notifyPolling() invoked!");
            }
        }

    }
    
    /**
     * Updates or stores the <code>lastupdate.json</code> under the given 
     * visualextension path.
     * 
     * This methods stores the <code>lastupdate.json</code> provided it did 
     * not exist. Otherwise updates it. It then also stores the current time 
     * stamp as value to the property - <code>UpdateDateTimeStamp</code> in 
     * the <code>lastupdate.json</code>.
     * 
     * @param mdsSession
     * @param visualExtensionPathToApplication
     * @throws VBExtMgrException
     */
    public static void storeVXRegistryLastUpdateDateTimeStamp(
                                                    MDSSession mdsSession, 
                                                    String visualExtensionPathToApplication)
                                                    throws VBExtMgrException {

        String lastUpdateJSON = visualExtensionPathToApplication + "/" + 
                                            "lastupdate.json";
        // Delete-then-create stands in for an update; a missing file is the normal first-time case
        // and is ignored.
        try {
            StreamedObject lastUpdateJSONSO = 
                mdsSession.getStreamedObject(lastUpdateJSON);
            mdsSession.deleteStreamedObject(lastUpdateJSONSO.getReference());
        } catch (Exception e) {
            // Any failure other than "not found" aborts before the new timestamp is written.
            if ( ! (e instanceof MetadataNotFoundException)) {
                throw new VBExtMgrException(e);
            }
        }
        byte[] bytearrayLastUpdateJSON = 
            ExtensionManagerUtils.buildLastUpdateDateTimeStampAsJSON();
        InputStream lastUpdateJSONAsIS = 
            new ByteArrayInputStream(bytearrayLastUpdateJSON);
        try {
            // Runs after the delete, so if this fails the file is gone until the next successful
            // store.
            mdsSession.createStreamedObject(lastUpdateJSON, lastUpdateJSONAsIS);
        } catch (Exception e) {
            throw new VBExtMgrException(e);
        }
    }
    
    /**
     * Returns the last update time stamp from the given visual extension path.
     * 
     * @param mdsSession
     * @param visualExtensionPathToApplication
     * @return long
     * @throws VBExtMgrException
     */
    public static long getVXRegistryLastUpdateDateTimeStamp(
                                        MDSSession mdsSession, 
                                        String visualExtensionPathToApplication)
    throws VBExtMgrException {

        // -1 means no timestamp is stored yet; a stored file whose value is empty or not text also
        // yields -1.
        long lastUpdateDateTimeStamp = -1;
        String lastUpdateJSON = null;

        try {
            lastUpdateJSON = visualExtensionPathToApplication + "/" + 
                                    "lastupdate.json";
            StreamedObject lastUpdateJSONSO = 
                                mdsSession.getStreamedObject(lastUpdateJSON);
            InputStream lastUpdateJSONSOAsIS = lastUpdateJSONSO.getContents();
            lastUpdateDateTimeStamp = 
                                ExtensionManagerUtils.getLastUpdateDateTimeStampFromJSON(lastUpdateJSONSOAsIS);
        } catch (Exception e) {
            // Only "not found" is tolerated; read and parse errors are rethrown wrapped.
            if (e instanceof MetadataNotFoundException) {
                // no time stamp stored yet, -1 is returned
            }
            else {
                throw new VBExtMgrException(e);
            }
        }
        return lastUpdateDateTimeStamp;
    }
        
    /**
     * Appends ":" followed by the document version id, or ":null" when the part has no persisted
     * document.
     */
    private static void appendPDocInfo(StringBuilder buf, MOPart part) {
        PDocument pDoc = part.getPDocument();
        if (pDoc == null) {
            buf.append(':').append("null");
        } else {
            buf.append(':').append(pDoc.getVersionId());
        }
    }

    // Private constructor so that no-one can instantiate it. It is 'final' as well.
    private MDSDBStoreUtils() {
    }
}
