package oracle.vb.internal.extmgr.resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.exception.MDSException;
import oracle.mds.naming.ReferenceException;
import oracle.vb.internal.VBExtMgrConstants;
import oracle.vb.internal.exception.ResourceNotModifiedException;
import oracle.vb.internal.exception.VBExtMgrException;
import oracle.vb.internal.persistence.ExtensionResourceContent;
import oracle.vb.internal.persistence.ResourceStoreAccess;
import oracle.vb.internal.persistence.ResourceStoreAccessFactory;
import oracle.vb.internal.persistence.mds.MDSDBStoreUtils;
import oracle.vb.internal.utils.ExtensionManagerUtils;
import oracle.vb.internal.utils.ResourceHelper;

/**
 * This class is responsible to install, delete and service the extension resources
 * based on extension resource packaging details.
 */
public final class ResourceManager {
       
    private static final String CSS_CONTENT_TYPE = "text/css";

    private static final String HTML_CONTENT_TYPE = "text/html";

    private static final String JS_CONTENT_TYPE = "application/javascript";

    private static final String JSON_CONTENT_TYPE = "application/json";

    private static final String XML_CONTENT_TYPE = "application/xml";

    private static final String CSS_FILE_EXTENSION = "css";

    private static final String HTML_FILE_EXTENSION = "html";

    private static final String JS_FILE_EXTENSION = "js";

    private static final String JSON_FILE_EXTENSION = "json";

    private static final String XML_FILE_EXTENSION = "xml";

    // List of MIME types to be set if servlet context does not contain the
    // mapping for a given file extension.

    private static final String MIME_TYPES = JS_CONTENT_TYPE + " " +
      JS_FILE_EXTENSION + "\n" + JSON_CONTENT_TYPE + " " +
      JSON_FILE_EXTENSION + "\n" + CSS_CONTENT_TYPE + " " +
      CSS_FILE_EXTENSION + "\n" + HTML_CONTENT_TYPE + " " +
      HTML_FILE_EXTENSION + "\n" + XML_CONTENT_TYPE + " " +
      XML_FILE_EXTENSION + "\n";
      
    private static final MimetypesFileTypeMap sFileTypeMap;

    static {
      sFileTypeMap = new MimetypesFileTypeMap();
      sFileTypeMap.addMimeTypes(MIME_TYPES);
    }
      
    /** Default constructor */
    public ResourceManager() {
        super();
    }

    /**
     * This method will install extension resources used by given extension in a
     * given application.
     * <p>
     * Extension specific resources will be scoped to a specific application and
     * to an extension.
     * 
     * @param registryNamespace namespace
     * @param webAppName name of the application to which this extension resource
     *      belongs to.
     * @param extensionId  extension Id
     * @param extensionVersion version of extension (used as a prefix in HTTP URL
     *      for a given extension resource).
     * @param extensionContent All extension resources packaged in an InputStream.
     * 
     * @throws VBExtMgrException
     */
    public void installExtension(String registryNamespace, String webAppName,  
            String extensionId, String extensionVersion, 
            InputStream extensionContent) 
      throws VBExtMgrException {
        List<ExtensionResourceContent> extensionResources = 
            new ArrayList<>();

        try {
            // The stream is never closed here, so the caller keeps ownership of the underlying
            // extension content.
            JarInputStream jarIn = new JarInputStream(extensionContent);
            
            JarEntry entry = jarIn.getNextJarEntry();

            // One buffer is reused for every entry; reset() below clears it so each resource gets
            // only its own bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[VBExtMgrConstants.BUFFER_SIZE];
            // Stays -1 until an entry ending in manifest.json is seen; only the first such entry
            // sets it.
            int offsetIndex = -1;
            String manifestFolder = null;
            
            while (entry != null) { 
                if (!entry.isDirectory()) {
                    String resourcePathSuffix = entry.getName();
                    
                    // Resource paths are made relative to the folder holding manifest.json
                    if (offsetIndex < 0 && 
                        resourcePathSuffix.endsWith("manifest.json")) {
                        // For "pkg/ext/manifest.json" this gives 8, the length of the folder
                        // prefix "pkg/ext/" to strip from the paths in that folder.
                        offsetIndex = resourcePathSuffix.lastIndexOf("manifest.json");
                        manifestFolder = resourcePathSuffix.substring(0, offsetIndex);
                    }
                    
                    int count = -1;
                    baos.reset();
                    // read() returns -1 at the end of the current entry, so this loop drains
                    // exactly one entry; an empty entry stores zero bytes.
                    while ((count = jarIn.read(data, 0, data.length)) > 0)
                    { 
                        baos.write(data, 0, count); 
                    }
                    
                    extensionResources.add(new ExtensionResourceContent(resourcePathSuffix, 
                        new ByteArrayInputStream(baos.toByteArray())));
                }
                
                entry = jarIn.getNextJarEntry();
            }
            
            // A value of 0 means manifest.json is at the archive root, and -1 means there is none;
            // in both cases paths stay as they are.
            if (offsetIndex > 0) {
                for (ExtensionResourceContent content : extensionResources) {
                    // Only entries inside the manifest folder lose its prefix; others keep their paths.
                    if (!content.getResourcePathSuffix().startsWith(manifestFolder)) {
                        continue;
                    }
                    content.setResourcePathSuffix(
                        content.getResourcePathSuffix().substring(offsetIndex));
                }
            }
        }
        catch (IOException cause) {
            throw new VBExtMgrException(cause);
        }
        
        // Nothing is written to the store until the whole archive has been read, so a read failure
        // stores no resources.
        ResourceStoreAccess resourceStoreAccess = ResourceStoreAccessFactory.getInstance().getResourceStoreAccess();
        resourceStoreAccess.addExtensionResources(registryNamespace, webAppName, extensionId, extensionVersion, extensionResources);
    }

    /**
     * This method deletes the extension resources of a specific extension version
     * used in a given application from the resource store.
     * @param registryNamespace namespace
     * @param webAppName  the name of the application to which this extension resource
     *      belongs to.
     * @param extensionId extension Id
     * @param extensionVersion version of the extension that needs to be removed.
     * @throws VBExtMgrException
     */
    public void deleteExtension(String registryNamespace, String webAppName, String extensionId, 
            String extensionVersion) throws VBExtMgrException {
        ResourceStoreAccess resourceStoreAccess = ResourceStoreAccessFactory.getInstance().getResourceStoreAccess();
        resourceStoreAccess.removeExtensionResources(registryNamespace, webAppName, extensionId, extensionVersion);
    }

    /**
     * This method fetches the extension resource from the resource store and writes it to the response.
     * <p>
     * If the client sends an If-None-Match (etag) header that matches the resource,
     * a HTTP status code 304 (Not Modified) is returned with an empty content.
     * Otherwise the resource content is returned along with its entity tag, so that
     * the client can store that entity and its entity tag in the cache.
     *</p> 
     * @param request HTTP request from the consumer
     * @param response HTTP response from the server
     * @param registryNamespace namespace
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response, String registryNamespace) 
      throws ServletException, IOException { 

      String pathInfo = request.getPathInfo();
      
      // A request with no extra path is taken as an empty one, which gets 400 below.
      if (pathInfo == null) {
          pathInfo = "";
      } else if (pathInfo.startsWith("/")) {
          pathInfo = pathInfo.substring(1);
      }
      
      // The limit of 4 leaves any further slashes inside the resource path; "app/ext/1.0/js/a.js"
      // gives "js/a.js" as the last token.
      String[] tokens = pathInfo.split("/", 4);
      
      // Ensure application name, extension Id, extension version and resource path
      // are provided.
      if (tokens.length != 4) {
          String errorMsg = ResourceHelper.getMessage("INVALID_RESOURCE_URL", 
            new Object[] { pathInfo });
          response.sendError(HttpServletResponse.SC_BAD_REQUEST, errorMsg);
          return;
      }
     
      String webAppName = tokens[0];
      String extensionId = tokens[1];
      String extensionVersion = tokens[2];
      String extensionResourceRelativeURL = tokens[3];
      
      // Check if the resource can be bypassed from the cache
      boolean isCacheable = true;
      // A version that starts with '$' is served with no-cache, no-store headers instead of a
      // year-long public cache.
      if (extensionVersion.startsWith("$")) {
          isCacheable = false;
      }
        
      String eTagInHTTPRequest =  request.getHeader("If-None-Match");
 
      ResourceStoreAccess resourceStoreAccess = ResourceStoreAccessFactory.getInstance().getResourceStoreAccess();

      try {
          // A matching If-None-Match value surfaces as ResourceNotModifiedException, which
          // handleException turns into a 304.
          ExtensionResourceContent extensionResourceContent = 
                  resourceStoreAccess.getExtensionResource(registryNamespace, webAppName, extensionId, 
                                                           extensionVersion, extensionResourceRelativeURL, 
                                                           eTagInHTTPRequest);
          // Headers are set only after the resource is found, so error responses do not carry the
          // long cache lifetime.
          setCacheHeaders(response, isCacheable);
          
          ServletContext servCtx = request.getSession().getServletContext();
          String mimeType = getMimeType(servCtx, extensionResourceRelativeURL);
          response.setContentType(mimeType);
          
          response.setHeader("ETag", extensionResourceContent.getETag());
          
          // Fetch Servlet output stream to write to response
          OutputStream oStream =  response.getOutputStream();
          // copy closes the source, and with the two-argument form it also closes the output
          // stream, so the close below runs on an already closed stream.
          copy(extensionResourceContent.getResourceContent(), oStream);
          oStream.close();
          
          if (ExtensionManagerUtils.willTrace()) {
            ExtensionManagerUtils.trace("MDSInstance : ResourceManager::doGet() " + 
                                        MDSDBStoreUtils.getMDSSession().getMDSInstance().toString());
          }
      } catch (Exception ex) {
          handleException(request, response, ex);
      }
  }

    /**
     * This method sets specific cache-control headers on the response
     * @param response
     * @param isCacheable
     */
    private void setCacheHeaders(HttpServletResponse response, boolean isCacheable) 
    {
      /**
       * When Cache-Control set to 'public',  the response can be cached by the client and all intermediate
       *  caches (proxies). 
       * 'max-age' indicates the maximum amount of time in seconds that a resource will be considered
       *  fresh. Contrary to Expires header, this directive is relative to the time of the request. 
       */
      if (isCacheable)
      {
        // On a fresh response, setHeader creates the header and the later addHeader appends
        // "max-age", giving two Cache-Control values.
        if (response.containsHeader("Cache-Control"))
        {
          response.addHeader("Cache-Control", "public"); 
        }
        else
        {
          response.setHeader("Cache-Control", "public");
        }

        if (response.containsHeader("Cache-Control"))
        {
          response.addHeader("Cache-Control", "max-age=31536000"); 
        }
        else
        {
          // 31536000 seconds is 365 days, that is 365 * 24 * 3600.
          response.setHeader("Cache-Control", "max-age=31536000");
        }
      }
      else
      {          
        // 'no-cache' requires revalidation with the server before a cached copy is used
        response.setHeader("Cache-Control", "no-cache");

        // 'no-store' forbids caches from storing the response
        response.addHeader("Cache-Control", "no-store");
      }
    }

    /**
     * Returns the MIME type of the given object.
     * 
     * @param servCtx The servlet context of the request
     * @param docPath The path to the object whose MIME type is to be
     * obtained
     * @return The MIME type of the object
     */
    private static String getMimeType(ServletContext servCtx, 
        String docPath) {
        // A mapping from the servlet container wins; the static map covers only js, json, css,
        // html and xml.
        String mimeType = servCtx.getMimeType(docPath);
        
        if (mimeType == null) {
            // Fall back to the MimetypesFileTypeMap
            mimeType = sFileTypeMap.getContentType(docPath);
        }
        
        return mimeType;
    }
    
    /**
     * Copies all data from the given input stream to the given output
     * stream. After this operation completes, the output stream is 
     * closed.
     * 
     * @param src
     * @param dest
     * 
     * @throws IOException
     */
    private void copy(InputStream src, OutputStream dest) throws IOException {
        copy(src, dest, true);
    }
    
    /**
     * Copies all data from the given readable byte channel to the
     * given writable byte channel
     * 
     * @param src
     * @param dest
     * 
     * @throws IOException
     */
    private void copy(ReadableByteChannel src, WritableByteChannel dest) 
    throws IOException {
        // With compact(), bytes that a partial write left behind are kept and sent on the next
        // pass.
        ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
        
        while (src.read(buffer) != -1) {
            buffer.flip();
            dest.write(buffer);
            buffer.compact();
        }
        
        // After end of stream the buffer may still hold unwritten bytes; flip and drain them so no
        // trailing data is lost.
        buffer.flip();
        
        while (buffer.hasRemaining()) {
            dest.write(buffer);
        }
    }    
    
    /**
     * Copies all data from the given input stream to the given output
     * stream. After this operation completes, the input stream is closed
     * and the output stream is optionally closed.
     * 
     * @param src
     * @param dest
     * @param closeDestination
     * 
     * @throws IOException
     */
    private void copy(InputStream src, OutputStream dest, boolean closeDestination) 
        throws IOException {
        ReadableByteChannel inputChannel = Channels.newChannel(src);
        WritableByteChannel outputChannel = Channels.newChannel(dest);
        
        try {
            copy(inputChannel, outputChannel);
        }
        finally {
            try {
                // The input channel is closed even when the copy throws; a close failure is
                // rethrown unchecked.
                if (inputChannel != null) {
                    inputChannel.close();
                }
            }
            catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        }
        
        try {            
            // The destination is closed only after a successful copy, since an exception from the
            // copy skips this block.
            if (closeDestination &&  outputChannel != null) {
                outputChannel.close();
            }
        }
        catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * This method handles the exceptions resulted from getting extension resources and 
     * returns proper HTTP response. Following exceptions are handled
     * <p>
     * MetadataNotFoundException is thrown by MDS when the artifact is missing in the MDS repository
     * ReferenceException is thrown by MDS for invalid path to retrieve resources in MDS
     * VBExtMgrException is thrown by extension manager internal calls
     * ResourceNotModifiedException is thrown by extension manager when cached resources is not modified
     * </p>
     * @param request HTTP request received from a client 
     * @param response HTTP response that will be sent back to the client 
     * @param exception exception thrown by either VB REST or MDS.
     * 
     * @throws IOException
     */
    private void handleException(HttpServletRequest request, HttpServletResponse response, Exception exception) 
      throws IOException {
      if (exception instanceof ResourceNotModifiedException) {
          response.setStatus(HttpServletResponse.SC_NOT_MODIFIED); // 304
      }
      else {
          // Only a VBExtMgrException is unwrapped; any other exception leaves cause null and maps
          // to 500.
          Throwable cause = null;
          
          if (exception instanceof VBExtMgrException) {
              cause = exception.getCause();
          }
          
          int sc = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
          
          if (cause instanceof ReferenceException) {
              sc = HttpServletResponse.SC_BAD_REQUEST;
          }
          else if (cause instanceof MetadataNotFoundException) {
              sc = HttpServletResponse.SC_NOT_FOUND;
          }
          
          String msg = null;
          
          if (cause instanceof MDSException) {
              // MDS messages are localized to the requesting client's locale.
              msg = ((MDSException) cause).getLocalizedMessage(request.getLocale());
          }
          else if (cause != null) {
              msg = cause.getMessage();
          }
          else {
              msg = exception.getMessage();
          }
          
          response.sendError(sc, msg);
      }
  }    
}
