package oracle.vb.internal.extmgr.v1;

import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import oracle.vb.internal.extmgr.registry.ManifestCacheCollection;
import oracle.vb.internal.extmgr.registry.RegistryManager;
import oracle.vb.internal.extmgr.registry.ResponsePayload;
import oracle.vb.internal.persistence.mds.MDSDBStoreUtils;
import oracle.vb.internal.utils.ExtensionManagerUtils;
import oracle.vb.internal.utils.ResourceHelper;

/**
 * This class acts as a REST endpoint for managing (list, install and delete) extensions. 
 */
@Path("v1/applications/{applicationName}/extensions")
public class Extensions {

    @Context
    UriInfo mUriInfo;

    @Context
    ServletContext mContext;

    @Context
    ServletConfig mServletConfig;

    /**
     * Creates a new instance of Extensions
     */
    public Extensions() {
        super();
    }

    /**
     * This method returns the list of all extensions installed in the given 
     * application. Representation of the extension includes information that the 
     * client needs to show information about each extension to its end-users.
     * @param applicationName Name of the application in which this extension is installed
     * @return list of extensions installed in the given application
     * @throws Exception  exception raised while listing extensions
     */
    @GET 
    @Produces({MediaType.APPLICATION_JSON, "application/problem+json"})
    public Response getExtensions(@PathParam("applicationName") String applicationName)
        throws Exception {
        // One or more mandatory arguments are null.
        if (applicationName == null || applicationName.isEmpty()) {
          return ExtensionManagerUtils.generateErrorMsgForInvalidApplicationName();
        }
        RegistryManager registryManager = new RegistryManager();
        ResponsePayload responsePayload = registryManager.listExtensions(ExtensionManagerUtils.getRegistryNamespace(mServletConfig), 
                                                                         applicationName); 
        // Every non-success result becomes a generic 500, so the payload's own detail is not
        // returned.
        if (responsePayload.getResult() != ResponsePayload.Result.SUCCEEDED) {
            return ExtensionManagerUtils.generateErrorMsgForInternalServerError();
        }
        if (ExtensionManagerUtils.willTrace()) {
          ExtensionManagerUtils.trace("MDSInstance : getExtensions() " + MDSDBStoreUtils.getMDSSession().getMDSInstance().toString());
        }

        return Response.ok()
                       .entity(responsePayload.getPayload())
                       .type(MediaType.APPLICATION_JSON_TYPE)
                       .build();
    }

    /**
     * This method uploads an extension. Uploading an extension is the process
     * of uploading extension resources and collecting appropriate data from 
     * them to be stored in Extension Registry. The result of this method is a representation 
     * of uploaded extension including extension id and extension version.
     * Extension id and version will be used as a unique key to identify the extension 
     * and version in Extension registry.
     * @param content extension content including extension resource files and manifest.json 
     *                of extension profile   
     * @param applicationName name of the application in which this extension will be installed
     * @return representation of uploaded extension including extension id and extension version.
     * @throws Exception exception thrown while installing an extension
     */
    @POST 
    @Consumes("*/*")
    @Produces({MediaType.APPLICATION_JSON, "application/problem+json"})
    public Response installExtension(InputStream content, @PathParam("applicationName") String applicationName)
        throws Exception {
        // return BAD_REQUEST when POST request does not contain any content.
        if (content == null) {
            String errorMsg = ResourceHelper.getMessage("ARTIFACT_UNAVAILABLE", new Object[]{"manifest.json"});
            String errorMsgAsJSON = ExtensionManagerUtils.buildErrorMessageAsJSON(errorMsg);
            return Response.status(Response.Status.BAD_REQUEST)
                           .entity(errorMsgAsJSON)
                           .type("application/problem+json")
                           .build();
        }
        if (applicationName == null || applicationName.isEmpty()) {
          return ExtensionManagerUtils.generateErrorMsgForInvalidApplicationName();
        }
        RegistryManager registryManager = new RegistryManager();
        ResponsePayload responsePayload = registryManager.installExtension(ExtensionManagerUtils.getRegistryNamespace(mServletConfig), 
                                                                           applicationName,
                                                                           content);
        if (responsePayload.getResult().equals(ResponsePayload.Result.CONFLICT)) {
            // extension already exists.
            return Response.status(Response.Status.CONFLICT)
                           .entity(responsePayload.getPayload())
                           .type("application/problem+json")
                           .build();
        } else if (responsePayload.getResult().equals(ResponsePayload.Result.BAD_REQUEST)) {
            // invalid extension content.
            return Response.status(Response.Status.BAD_REQUEST)
                           .entity(responsePayload.getPayload())
                           .type("application/problem+json")
                           .build();

        } else if (responsePayload.getResult() != ResponsePayload.Result.SUCCEEDED) {
            return ExtensionManagerUtils.generateErrorMsgForInternalServerError();
        }
        // Installing changes which extensions are active, so the cached UI manifests for this
        // application are dropped before returning.
        ManifestCacheCollection.clear(applicationName);        
        if (ExtensionManagerUtils.willTrace()) {
          ExtensionManagerUtils.trace("MDSInstance : installExtension()" + MDSDBStoreUtils.getMDSSession().getMDSInstance().toString());
        }
        // The Location header is the collection URI of this request, not a URI for the new
        // extension version.
        return Response.created(mUriInfo.getAbsolutePath())
                       .entity(responsePayload.getPayload())
                       .type(MediaType.APPLICATION_JSON)
                       .build();
    }
    
    /**
     * This method delete a specific version of a given extension. 
     * If the extension does not exist OR if no version of this extension 
     * exists, method responds with a 404 HTTP error.
     * @param extensionPath extension Id and version with format of <extensionId>/<extensionVersion>, 
     *                      for example ("POAPProcurement/1.0.5")
     * @param applicationName name of the application from where this extension needs to be removed.
     * @return A response with one of the followings:
     * (1) If the extension is found and deleted successfully, returns NoContent Response (204) as defined by REST API
     * (2) If the extension is NOT found response is an error object with a 404 HTTP status code.
     * (3) If the extension path is invalid response is an error object with a 400 HTTP status code.
     * (4) If internal server error occurs response is an error object with a 500 HTTP status code.
     * @throws Exception
     */
    @DELETE
    @Path("{extensionPath: .+}")
    @Produces({MediaType.APPLICATION_JSON, "application/problem+json"})
    public Response deleteExtensionVersion(@PathParam("extensionPath") String extensionPath, 
                                           @PathParam("applicationName") String applicationName) 
        throws Exception {
      
      if (applicationName == null || applicationName.isEmpty()) {
        return ExtensionManagerUtils.generateErrorMsgForInvalidApplicationName();
      }
      RegistryManager registryManager = new RegistryManager();
      ResponsePayload responsePayload = registryManager.deleteExtension(ExtensionManagerUtils.getRegistryNamespace(mServletConfig), 
                                                                        applicationName, extensionPath);
      
      // Results are checked in order: missing gives 404, a malformed path gives 400, and any other
      // non-success gives 500.
      if (responsePayload.getResult().equals(ResponsePayload.Result.UNAVAILABLE)) {
        // There is no extension/version registered for given extension id/version.
        return Response.status(Response.Status.NOT_FOUND)
                       .entity(responsePayload.getPayload())
                       .type("application/problem+json")
                       .build();
      } else if (responsePayload.getResult().equals(ResponsePayload.Result.BAD_REQUEST)) {
        // problem in extension path
        return Response.status(Response.Status.BAD_REQUEST)
                       .entity(responsePayload.getPayload())
                       .type("application/problem+json")
                       .build();
      } else if (responsePayload.getResult() != ResponsePayload.Result.SUCCEEDED) {
        return ExtensionManagerUtils.generateErrorMsgForInternalServerError();
      }      
      
      // Only a successful delete clears the manifest cache; on every error path the cache stays as
      // it was.
      ManifestCacheCollection.clear(applicationName);
      if (ExtensionManagerUtils.willTrace()) {
        ExtensionManagerUtils.trace("MDSInstance : deleteExtensionVersion() " + MDSDBStoreUtils.getMDSSession().getMDSInstance().toString());
      }
      
      return Response.noContent().build();
    }
}
