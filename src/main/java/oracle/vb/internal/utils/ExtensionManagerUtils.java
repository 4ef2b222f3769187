/*
 * Helpers for the Extension Manager REST layer: copying a stream into bytes, building JSON with
 * Jackson (error bodies, the last-update timestamp document, extension summaries and records),
 * reading servlet init parameters, building error Responses with messages from ResourceHelper, and
 * FINEST tracing. Each JSON helper creates its own ObjectMapper, so the only shared state is the
 * logger and its enabled flag, both guarded by the class lock. The timestamp document written by
 * buildLastUpdateDateTimeStampAsJSON is the one getLastUpdateDateTimeStampFromJSON parses back.
 * willTrace must run before trace will log anything, because only willTrace creates the logger.
 */
package oracle.vb.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.ws.rs.core.Response;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.adf.share.logging.ADFLogger;
import oracle.mds.exception.MDSRuntimeException;
import oracle.vb.extmgr.ExtMgrRestApplication;
import oracle.vb.internal.VBExtMgrConstants;
import oracle.vb.internal.exception.VBExtMgrException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Utility class for Extension Manager related helper functions. 
 */
public final class ExtensionManagerUtils
{
    /**
     * Returns the InputStream content as byte array
     * @throws VBExtMgrException
     */
    public static byte[] getInputStreamAsByteArray(InputStream content) throws VBExtMgrException {

        // Bytes accumulate here and the fixed-size buffer is reused for every read.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[VBExtMgrConstants.BUFFER_SIZE];

        try {
            try {
                int count = -1;
                // The loop stops on the first read that returns -1 at end of stream, or 0; the
                // caller's stream is not closed here.
                while ((count = content.read(data, 0, VBExtMgrConstants.BUFFER_SIZE)) > 0) {
                    baos.write(data, 0, count);
                }

                // The array is copied before the finally block runs, so flushing and closing the
                // in-memory stream cannot lose data.
                return baos.toByteArray();
            } finally {
                baos.flush();
                baos.close();
            }
        } catch (IOException cause) {
            // A read failure surfaces as the checked VBExtMgrException.
            throw new VBExtMgrException(cause);
        }
    }
    
    /**
     * Builds and returns error messages as JSON.
     * 
     * @param errorMessage
     * @return String
     * @throws VBExtMgrException
     */
    public static String buildErrorMessageAsJSON (String errorMessage) 
                                            throws VBExtMgrException {

        // The result has the shape {"error":{"cause":"<message>"}}, pretty printed.
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode rootNode = objectMapper.createObjectNode();
        ObjectNode errorNode = objectMapper.createObjectNode();
        errorNode.put("cause", errorMessage);
        rootNode.put("error", errorNode);

        String errorJSON = null;
        ObjectWriter writer = objectMapper.writer();

        try {
            errorJSON = 
                writer.withDefaultPrettyPrinter().writeValueAsString(rootNode);
        } catch (IOException e) {
            throw new VBExtMgrException(e);
        } 
        return errorJSON;
    }
    
    /**
     * Like the one-argument form, but the error object also carries the extension's id and
     * version, giving {"error":{"id":...,"version":...,"cause":...}}.
     */
    public static String buildErrorMessageAsJSON (String extensionId, 
                                                  String extensionVersion, 
                                                  String errorMessage)
    throws VBExtMgrException {

        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode rootNode = objectMapper.createObjectNode();
        ObjectNode errorNode = objectMapper.createObjectNode();
        errorNode.put(
            "id", extensionId);            
        errorNode.put("version", extensionVersion);
        errorNode.put("cause", errorMessage);
        rootNode.put("error", errorNode);

        String errorJSON = null;
        ObjectWriter writer = objectMapper.writer();

        try {
            errorJSON = 
                writer.withDefaultPrettyPrinter().writeValueAsString(rootNode);
        } catch (IOException e) {
            throw new VBExtMgrException(e);
        } 
        return errorJSON;
    }

    /**
     * Builds and returns visual extension registry last update
     * time stamp as JSON.
     * 
     * @return byte[]
     * @throws VBExtMgrException
     */
    public static byte[] buildLastUpdateDateTimeStampAsJSON () 
                                            throws VBExtMgrException {

        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode rootNode = objectMapper.createObjectNode();
        // The current epoch milliseconds are stored as a JSON string, for example "12345", which
        // is why the reader checks isTextual.
        rootNode.put(
                        "UpdateDateTimeStamp", 
                        String.valueOf(System.currentTimeMillis()));

        byte[] jsonAsByteArray = null;
        ObjectWriter writer = objectMapper.writer();

        try {
            jsonAsByteArray = 
                writer.withDefaultPrettyPrinter().writeValueAsBytes(rootNode);
        } catch (IOException e) {
            throw new VBExtMgrException(e);
        } 
        return jsonAsByteArray;
    }
    
    /**
     * Returns the visual extension registry last update time stamp from
     * <code>lastupdate.json</code>.
     * 
     * @param lastUpdateJSONSOAsIS
     * @return long
     * @throws VBExtMgrException
     */    
    public static long getLastUpdateDateTimeStampFromJSON (InputStream lastUpdateJSONSOAsIS) 
                                                    throws VBExtMgrException {
        // -1 is returned when the field is absent, is not text, or is an empty string.
        long lastUpdateDateTimeStamp = -1;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode rootNode = objectMapper.readTree(lastUpdateJSONSOAsIS);
            JsonNode lastUpdateDateTimeStampJsonNode = 
                rootNode.path("UpdateDateTimeStamp");
            String lastUpdateDateTimeStampAsString = null;
            // A numeric JSON value such as 12345 is not textual and therefore also yields -1.
            if (lastUpdateDateTimeStampJsonNode.isTextual() ) {
                lastUpdateDateTimeStampAsString = 
                    lastUpdateDateTimeStampJsonNode.getTextValue();
            }
            if (lastUpdateDateTimeStampAsString != null &&
                    ! (lastUpdateDateTimeStampAsString.isEmpty())) {
                // Text that is not a number throws NumberFormatException, which is not caught
                // here.
                lastUpdateDateTimeStamp =  
                    Long.parseLong(lastUpdateDateTimeStampAsString);
            }
        } catch (IOException e) {
            throw new VBExtMgrException(e);
        }
        return lastUpdateDateTimeStamp;
    }
    
    /**
     * Returns the visual extension registry name space from Servlet configuration.
     * @param config
     * @return String
     */
    public static String getRegistryNamespace (ServletConfig config) {
        // Returns null when the init parameter is not set.
        return config.getInitParameter("oracle.vb.extmgr.registry.namespace");
    }
    
    /**
     * Returns the Extension Manager HTTP Server Context Root Path from Servlet configuration.
     * @param config
     * @return String
     */
    public static String getExtMgrHttpServerContextRoot (ServletConfig config) {
        return config.getInitParameter("oracle.vb.extmgr.extMgrHttpServerContextRoot");
    }
    
    /**
     * The manifest must contain id, name and version; a missing field makes get return null and
     * throws NullPointerException, and a non-text value gives getTextValue a null result.
     */
    public static JsonNode createVXSummary(ObjectMapper objectMapper, JsonNode manifest) {

        ObjectNode vxSummary = objectMapper.createObjectNode();
        vxSummary.put("id", 
                        manifest.get("id").getTextValue());
        vxSummary.put("name", 
                        manifest.get("name").getTextValue());
        vxSummary.put("version", 
                        manifest.get("version").getTextValue());
        return vxSummary;
    }

    /**
     * Builds on the summary, adds the manifest's files node unchanged, and nests baseUrl under a
     * ui object.
     */
    public static JsonNode createVXRecord(ObjectMapper objectMapper, JsonNode manifest, 
                                            String baseUrl) {

        ObjectNode vxRecord = 
            (ObjectNode) createVXSummary(objectMapper, manifest);
        vxRecord.put("files", 
                        manifest.get("files"));
        ObjectNode ui = objectMapper.createObjectNode();
        ui.put("baseUrl", baseUrl);
        vxRecord.put("ui", ui);
        return vxRecord;
    }
    
    /**
     * The version is the fixed text "1.0.0" regardless of input.
     */
    public static JsonNode createApplicationVersion(ObjectMapper objectMapper) {

        ObjectNode applicationVersion = objectMapper.createObjectNode();
        applicationVersion.put("applicationVersion", 
                                    "1.0.0");
        return applicationVersion;
    }
    
    /**
     * Dates are written with the pattern yyyy-MM-dd'T'HH:mm:ss and null-valued properties are
     * omitted; a serialization failure becomes the unchecked MDSRuntimeException.
     */
    public static String toJson(Object object) {
        ObjectMapper objectMapper = new ObjectMapper();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        objectMapper.setDateFormat(df);
        objectMapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        ObjectWriter writer = objectMapper.writer();
        try {
            return writer.withDefaultPrettyPrinter().writeValueAsString(object);
        } catch (IOException e) {
            throw new MDSRuntimeException(e);
        }
    }
    
    /**
     * Null arguments make getMessage return the template unformatted, here wrapped as the cause of
     * a 400 response.
     */
    public static Response generateErrorMsgForInvalidApplicationName() 
                                                throws VBExtMgrException{
        
        String errorMsg = 
                ResourceHelper.getMessage(MessageKey.INVALID_OR_NULL_APPLICATION_NAME, null);
        String errorMsgAsJSON = ExtensionManagerUtils.buildErrorMessageAsJSON(errorMsg);
        return Response.status(Response.Status.BAD_REQUEST).entity(errorMsgAsJSON).
            type("application/problem+json").build();
    }
    
    /**
     * Same construction as above, but with the internal server error message and status 500.
     */
    public static Response generateErrorMsgForInternalServerError()
                                                throws VBExtMgrException{
        
        String errorMsg = 
            ResourceHelper.getMessage(MessageKey.INTERNAL_SERVER_ERROR, null);
        String errorMsgAsJSON = ExtensionManagerUtils.buildErrorMessageAsJSON(errorMsg);
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorMsgAsJSON).
            type("application/problem+json").build();
    }
    
    /**
     * Stays null until the first willTrace call.
     */
    @CodeSharingSafe("MutableStaticField")
    private static ADFLogger sLogger = null;
    /**
     * Evaluated only once, when the logger is first created, so a later change to the log level is
     * not picked up.
     */
    @CodeSharingSafe("MutableStaticField")
    private static boolean sIsEnabled = false;
    
    /**
     * Creates the logger on the first call and returns the cached FINEST check; callers test this
     * before building trace text.
     */
    public static synchronized boolean willTrace() {
        if (sLogger == null) {
            sLogger = ADFLogger.createADFLogger(ExtMgrRestApplication.class);
            if (sLogger != null) {
                sIsEnabled = sLogger.isLoggable(Level.FINEST);
            }
        }
        return sIsEnabled;
    }
    
    /**
     * Logs nothing unless willTrace has already created the logger and found FINEST enabled;
     * messages get the "ExtMgr : " prefix.
     */
    public static synchronized void trace(String message) {
        if (sLogger != null && sIsEnabled) {
            sLogger.log(Level.FINEST, "ExtMgr : "+message);
        }
    }
    
    // Private constructor so that no-one can instantiate it. It is 'final' as well.
    private ExtensionManagerUtils() { 
    }
}
