package oracle.vb.internal.extmgr.v1;

import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import oracle.vb.internal.extmgr.registry.ManifestCache;
import oracle.vb.internal.extmgr.registry.ManifestCacheCollection;
import oracle.vb.internal.extmgr.registry.RegistryManager;
import oracle.vb.internal.extmgr.registry.ResponsePayload;
import oracle.vb.internal.persistence.mds.MDSDBStoreUtils;
import oracle.vb.internal.utils.ExtensionManagerUtils;
import oracle.vb.internal.utils.ResourceHelper;

/**
 * This class is a REST endpoint for getting UI manifests from active extensions.
 */
@Path("v1/applications/{applicationName}/ui-manifest")
public class RuntimeUIManifest {

    @Context
    UriInfo mUriInfo;

    @Context
    ServletContext mContext;

    @Context
    ServletConfig mServletConfig;    

    /**
     * Creates a new instance of RuntimeUIManifest
     */
    public RuntimeUIManifest() {
        super();
    }

    /**
     * Returns a response of extension run-time UI manifest of the extensions
     * registered for the given application. This manifest can be rendered by a client.
     * The response is served from an in-memory cache while the registry has not
     * been updated, and carries an entity tag for conditional requests.
     * @param request the HTTP request, used to evaluate preconditions against the cached entity tag
     * @param applicationName name of the application for which we need to return UI manifest from registered extensions
     * @param preferExtensionVersion 
     *        extension version preference to be used for resolving an extension's preferred version;
     *        when given, it must start with '$'
     * @return JSON representation of extension run-time UI manifest
     * @throws Exception exception while fetching run-time UI manifest
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON, "application/problem+json"})
    public Response getRuntimeUIManifest(@Context Request request, @PathParam("applicationName") String applicationName,
                                         @QueryParam("preferExtensionVersion") String preferExtensionVersion)
        throws Exception {
        // The version preference is checked first, so a bad value gives 400 even when the
        // application name is also missing.
        if ((preferExtensionVersion != null) && !(preferExtensionVersion.startsWith("$"))) {
            String errorMsg = ResourceHelper.getMessage("INVALID_PREFER_EXTN_VER", new Object[]{preferExtensionVersion});
            String errorMsgAsJSON = ExtensionManagerUtils.buildErrorMessageAsJSON(errorMsg);
            return Response.status(Response.Status.BAD_REQUEST)
                           .entity(errorMsgAsJSON)
                           .type("application/problem+json")
                           .build();
        }

        // One or more mandatory arguments are null.
        if (applicationName == null || applicationName.isEmpty()) {
            return  ExtensionManagerUtils.generateErrorMsgForInvalidApplicationName();
        }
        
        RegistryManager registryManager = new RegistryManager();
        
        String registryNamespace = ExtensionManagerUtils.getRegistryNamespace(mServletConfig);
        
        long lastUpdateDateTimeStampFromRegistry = registryManager.getLastUpdateDateTimeStamp(registryNamespace, applicationName);
        
        // A timestamp of -1 skips the cache both here and on the store below, so every such
        // request rebuilds the manifest.
        if (lastUpdateDateTimeStampFromRegistry > -1L)
		{
		  // Cache entries are keyed by application and preference, so each '$' preference has its
		  // own manifest and entity tag.
		  ManifestCache manifestCache = ManifestCacheCollection.get(applicationName, preferExtensionVersion);
		  // A cached manifest is served only when its stored timestamp equals the registry's
		  // current one; any update invalidates it.
		  if ((manifestCache != null) && (manifestCache.getLastUpdateDateTimeStamp() == lastUpdateDateTimeStampFromRegistry))
		  {
			  // A non-null builder means the client's precondition already matches this tag, so a
			  // 304 is sent without a body.
			  Response.ResponseBuilder responseBuilder = request.evaluatePreconditions(manifestCache.getEntityTag());

			  if (responseBuilder != null)
			  {
				  if (ExtensionManagerUtils.willTrace()) {
					  ExtensionManagerUtils.trace("MDSInstance : getRuntimeUIManifest() NOT_MODIFIED(304) " + MDSDBStoreUtils.getMDSSession().getMDSInstance().toString());
				  }

				  return responseBuilder.build();
			  }
			  else
			  {
				  if (ExtensionManagerUtils.willTrace()) {
					  ExtensionManagerUtils.trace("MDSInstance : getRuntimeUIManifest() cache exists " + MDSDBStoreUtils.getMDSSession().getMDSInstance().toString());
				  }

				  return Response.ok()
						  .tag(manifestCache.getEntityTag())
						  .entity(manifestCache.getManifest())
						  .type(MediaType.APPLICATION_JSON)
						  .build();
			  }
		  }
		}
        
        // drop the stale in-memory cache.
		ManifestCacheCollection.clear(applicationName);		
        
        String baseUrlPrefix = mUriInfo.getBaseUri().toString();
        baseUrlPrefix = baseUrlPrefix.substring(0, baseUrlPrefix.lastIndexOf("/"));
        baseUrlPrefix = baseUrlPrefix.substring(0, baseUrlPrefix.lastIndexOf("/"));
        baseUrlPrefix = baseUrlPrefix + ExtensionManagerUtils.getExtMgrHttpServerContextRoot(mServletConfig);
        baseUrlPrefix = baseUrlPrefix + "/" + applicationName + "/";   
            
        /**
         * Get run-time UI manifest of registered extensions for the given application Name
         */
        ResponsePayload responsePayload = registryManager.getRuntimeUIManifest(registryNamespace, applicationName, preferExtensionVersion, baseUrlPrefix);        
        if (responsePayload.getResult() != ResponsePayload.Result.SUCCEEDED) {
			  return ExtensionManagerUtils.generateErrorMsgForInternalServerError();
		  }
        
        /**
         * Create ETag - uri path and date stamp are used to compute the hash value.
         */
        String eTagHashValue = String.valueOf(mUriInfo.getPath().hashCode() ^ new Date().hashCode());      
        StringBuilder eTagAsString = new StringBuilder("ui-manifest");
        eTagAsString.append(':').append(eTagHashValue);
		EntityTag entityTag = new EntityTag(eTagAsString.toString());
		
		if (lastUpdateDateTimeStampFromRegistry > -1L)
		{
		  ManifestCache manifestCache = new ManifestCache(applicationName, preferExtensionVersion, responsePayload.getPayload(), entityTag, lastUpdateDateTimeStampFromRegistry);
		  ManifestCacheCollection.put(applicationName, manifestCache);
		}

        if (ExtensionManagerUtils.willTrace()) {
            ExtensionManagerUtils.trace("MDSInstance : getRuntimeUIManifest() response created and cached : " + MDSDBStoreUtils.getMDSSession().getMDSInstance().toString());  
        }
        
        return Response.ok()
                .tag(entityTag)
                .entity(responsePayload.getPayload())
                .type(MediaType.APPLICATION_JSON)
                .build();

    }
}
