/*
 * Handles the extension registry for a web app: it lists manifest summaries, installs an extension
 * from an archive, deletes one by path, reports the store's last update stamp and builds the
 * runtime UI manifest. Each operation gets its store through RegistryStoreAccessFactory. Install
 * and delete also call a ResourceManager, so the store entry and the extension's resources are
 * changed together. Results are ResponsePayload objects holding pretty-printed JSON, and
 * IOExceptions are wrapped in VBExtMgrException. Versions that start with "$" replace an existing
 * install instead of conflicting with it, and they are left out of the runtime manifest unless
 * they are asked for as the preferred version.
 */
package oracle.vb.internal.extmgr.registry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import oracle.vb.internal.VBExtMgrConstants;
import oracle.vb.internal.exception.VBExtMgrException;
import oracle.vb.internal.extmgr.resources.ResourceManager;
import oracle.vb.internal.persistence.ExtensionAvailability;
import oracle.vb.internal.persistence.ExtensionInfo;
import oracle.vb.internal.persistence.RegistryStoreAccess;
import oracle.vb.internal.persistence.RegistryStoreAccessFactory;
import oracle.vb.internal.utils.ExtensionManagerUtils;
import oracle.vb.internal.utils.ResourceHelper;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Has no fields, so every call builds its own store access, ObjectMapper and ResourceManager, and
 * nothing is kept between calls.
 */
public final class RegistryManager
{

  /**
   * Parses each manifest stream in the order the store returns it and appends one summary per
   * stream; when the store returns no manifests, the payload is an empty JSON array.
   */
  public ResponsePayload listExtensions(String registryNamespace, String webAppName) throws VBExtMgrException
  {
    String reponsePayLoadAsJSON = null;

    // create the Registry Store Access
    RegistryStoreAccess registryStoreAccess =
      RegistryStoreAccessFactory.getInstance().getRegistryStoreAccess();

    // get all extension manifest content.
    List<InputStream> manifestCollection =
      registryStoreAccess.getManifestContentOfAllExtensions(registryNamespace, webAppName);

    Iterator<InputStream> itInputStream = manifestCollection.iterator();

    ObjectMapper objectMapper = new ObjectMapper();
    ArrayNode rootNode = objectMapper.createArrayNode();

    try {
      
      while (itInputStream.hasNext()) {

        InputStream manifestInputStream = itInputStream.next();
        // A manifest that is not valid JSON throws IOException here, which aborts the whole
        // listing instead of skipping that entry.
        JsonNode manifest  = objectMapper.readTree(manifestInputStream);
        rootNode.add(ExtensionManagerUtils.createVXSummary(objectMapper, manifest));

      }

      ObjectWriter writer = objectMapper.writer();
      reponsePayLoadAsJSON = writer.withDefaultPrettyPrinter().writeValueAsString(rootNode);

    } catch (IOException e) {
      //TODO: Localize the error message to be embedded.
      throw new VBExtMgrException(e);
    }

    // The trace text is only built when tracing is enabled, so the string concatenation is skipped
    // otherwise.
    if (ExtensionManagerUtils.willTrace()) {
      //TODO: Localize the header text.
      String msg = "List Extensions : " + "\n" + reponsePayLoadAsJSON + "\n";
      ExtensionManagerUtils.trace(msg);

    }

    return new ResponsePayload(ResponsePayload.Result.SUCCEEDED, reponsePayLoadAsJSON);

  }

  /**
   * Registers the extension described by the manifest.json found in the given Extension Archive
   * and installs the archive's resources. It returns a VX Extension Summary Record (id, name, version).
   * 
   * It fails with a <code>BAD_REQUEST</code> response if manifest.json is missing or lacks an id,
   * name or version, and with a <code>CONFLICT</code> response if an extension with the same id and
   * a concrete version is already registered.
   * 
   * @return @see ResponsePayload. Payload will be in JSON format.
   * @throws VBExtMgrException
   */
  public ResponsePayload installExtension(String registryNamespace, String webAppName,
                                          InputStream extensionContent) throws VBExtMgrException
  {
    String vxSummaryInfo = null;

      
    try {

      // Gets a byte array of the content of the file, so that it can be
      // supplied multiple times to the various underlying calls.
      byte[] contentAsByteArray = ExtensionManagerUtils.getInputStreamAsByteArray(extensionContent);
    
      // The scratch buffer and output stream are used to copy the manifest entry in chunks of
      // BUFFER_SIZE bytes.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] data = new byte[VBExtMgrConstants.BUFFER_SIZE];
      
      // The jar is read from the in-memory copy, which leaves contentAsByteArray whole for the
      // resource install at the end.
      JarInputStream jarIn = new JarInputStream(new ByteArrayInputStream(contentAsByteArray));
    
    
      // Get the first entry from the jar
      JarEntry entry = jarIn.getNextJarEntry();
      
      byte[] manifest_json_ByteArray = null;
    
      // Stops at the first non-directory entry whose name ends with manifest.json. That also
      // matches nested or prefixed names such as conf/manifest.json or my-manifest.json, and any
      // later match is ignored.
      INSTALL_MANIFEST_LOOP :
      while (null != entry) {
          
        if (entry.isDirectory()) {
          entry = jarIn.getNextJarEntry();
          continue;
        }

        String soName = entry.getName();

        if (!soName.endsWith("manifest.json")) {
          entry = jarIn.getNextJarEntry();
          continue;
        }

        int count = -1;
        // JarInputStream returns -1 at the end of the current entry, so this loop drains only the
        // manifest entry; reset clears the buffer before the copy.
        baos.reset();
        while ((count = jarIn.read(data, 0, VBExtMgrConstants.BUFFER_SIZE)) > 0)
          baos.write(data, 0, count);

        manifest_json_ByteArray = baos.toByteArray();   

        break INSTALL_MANIFEST_LOOP;
       
      }      
      
      // Null means no entry matched. A manifest entry that is present but empty gives an empty
      // array, not null, so it gets past this check.
      if (manifest_json_ByteArray == null) {
        String errorMsg =
          ResourceHelper.getMessage("ARTIFACT_UNAVAILABLE", new Object[] { "manifest.json" });
        String errorMsgAsJSON = ExtensionManagerUtils.buildErrorMessageAsJSON(errorMsg);
        return new ResponsePayload(ResponsePayload.Result.BAD_REQUEST, errorMsgAsJSON);
      }
    
      // Get the manifest.json as an InputStream, so that it can be supplied
      // in the registerExtension() method.
      InputStream manifest_json_IS = new ByteArrayInputStream(manifest_json_ByteArray);

      // Read the JSON extension descriptor
      ObjectMapper objectMapper = new ObjectMapper();
      // Content that is not JSON throws IOException and surfaces as VBExtMgrException, not as a
      // BAD_REQUEST payload.
      JsonNode rootNode = objectMapper.readTree(manifest_json_IS);
        
      // Get the "id" JsonNode
      JsonNode extensionIdNode = rootNode.path("id");
      String extensionId = null;
      // path() returns a missing node for an absent key, so isTextual rejects both absent keys and
      // non-string values; for example "version": 1 leaves extensionVersion null.
      if (extensionIdNode.isTextual())
          extensionId = extensionIdNode.getTextValue();
        
      // Get the "name" JsonNode
      JsonNode nameNode = rootNode.path("name");
      String extensionName = null;
      if (nameNode.isTextual())
          extensionName = nameNode.getTextValue();
        
      // Get the "version" JsonNode
      JsonNode versionNode = rootNode.path("version");
      String extensionVersion = null;
      if (versionNode.isTextual())
          extensionVersion = versionNode.getTextValue();
    
      // Empty strings are rejected as well, so "id": "" fails in the same way as a missing id.
      if ((extensionId == null) || extensionId.isEmpty() || (extensionName == null) ||
          extensionName.isEmpty() || (extensionVersion == null) || extensionVersion.isEmpty()) {
        String errorMsg =
          ResourceHelper.getMessage("INVALID_ARTIFACT", new Object[] { "manifest.json" });
        String errorMsgAsJSON = ExtensionManagerUtils.buildErrorMessageAsJSON(errorMsg);
        return new ResponsePayload(ResponsePayload.Result.BAD_REQUEST, errorMsgAsJSON);
      }
    
      RegistryStoreAccess registryStoreAccess =
        RegistryStoreAccessFactory.getInstance().getRegistryStoreAccess();
    
      ExtensionAvailability extensionAvailability =
        registryStoreAccess.isExtensionRegistered(registryNamespace, webAppName, extensionId,
                                                  extensionVersion);
    
      // Only EXISTS stops or changes the install; any other availability value goes straight on to
      // registration. For a "$" version, the private delete removes the registration and the
      // resources first. Its ResponsePayload is ignored.
      if (extensionAvailability == ExtensionAvailability.EXISTS) {
        
        // An extension with the same ID and Version is already registered.
        if (extensionVersion.startsWith("$")) {
          // "$" marks an automatically assigned version; the previous
          // installation is simply replaced.

          // Delete the extension using the extensionId and extensionVersion.
          deleteExtension(registryNamespace, webAppName, null, extensionId, extensionVersion);
          
        } else {
          String errorMessage =
            ResourceHelper.getMessage("EXTN_WITH_MATCHING_ID_VER_ALREADY_EXISTS",
            new Object[] {extensionId, extensionVersion, registryNamespace, webAppName });
        
            String errorMsgAsJSON =
              ExtensionManagerUtils.buildErrorMessageAsJSON(extensionId, extensionVersion,
                                                            errorMessage);
        
          // Extension Id and Extension Version already exist.
          return new ResponsePayload(ResponsePayload.Result.CONFLICT, errorMsgAsJSON);
        }
          
      }

      // Recreate the manifest.json InputStream so that the underlying store can 
      // read it again      
      manifest_json_IS = new ByteArrayInputStream(manifest_json_ByteArray);  
        
      registryStoreAccess.registerExtension(registryNamespace, webAppName, extensionId,
                                            extensionVersion, manifest_json_IS);
        
      // The summary echoes only the three validated fields, for example
      // {"id":"A","name":"Alpha","version":"1.0.0"}, whatever else the manifest contains.
      ObjectNode vxSummary = objectMapper.createObjectNode();
        
      vxSummary.put("id", extensionId);
      vxSummary.put("name", extensionName);
      vxSummary.put("version", extensionVersion);
        
      ObjectWriter writer = objectMapper.writer();
      vxSummaryInfo = writer.withDefaultPrettyPrinter().writeValueAsString(vxSummary);
    
      ResourceManager resourceManager = new ResourceManager();
    
       // The whole archive is passed again from the saved bytes, because the jar stream above has
       // already been partly consumed.
       resourceManager.installExtension(registryNamespace, 
                                        webAppName, 
                                        extensionId, 
                                        extensionVersion,
                                        new ByteArrayInputStream(contentAsByteArray));      
        
    } catch (IOException cause) {
      //TODO: Localize the error message to be embedded.
      throw new VBExtMgrException(cause);
    }
  
    if (ExtensionManagerUtils.willTrace()) {
      // TODO: Localize the header text.
      String msg = "Install Extension : " + "\n" + vxSummaryInfo + "\n";
      ExtensionManagerUtils.trace(msg);
    }

    return new ResponsePayload(ResponsePayload.Result.SUCCEEDED, vxSummaryInfo);
  }

  /**
   * Expects a path of the form id/version. String.split drops trailing empty strings, so "ext/"
   * gives one part and is rejected, and "a/b/c" gives three and is rejected too. "ext/1.0.0" is
   * passed on with id and version left null for the private overload to fill in.
   */
  public ResponsePayload deleteExtension(String registryNamespace, String webAppName,
                                         String extensionPath) throws VBExtMgrException
  {

    if ((extensionPath != null) && (extensionPath.split("/").length == 2)) {
      return deleteExtension(registryNamespace, webAppName, extensionPath, null, null);
    }

    String errorMsg =
      ResourceHelper.getMessage("INVALID_EXTENSION_PATH", new Object[] { extensionPath });
    String errorMsgAsJSON = ExtensionManagerUtils.buildErrorMessageAsJSON(errorMsg);
    return new ResponsePayload(ResponsePayload.Result.BAD_REQUEST, errorMsgAsJSON);
  }

  /**
   * Passes straight through to the store, with no JSON wrapping and no tracing.
   */
  public long getLastUpdateDateTimeStamp(String registryNamespace, String webAppName) throws VBExtMgrException {

    // create the Registry Store Access
    RegistryStoreAccess registryStoreAccess =
      RegistryStoreAccessFactory.getInstance().getRegistryStoreAccess();

    return registryStoreAccess.getLastUpdateDateTimeStamp(registryNamespace, webAppName);
  }

  /**
   * Called either with only a path, from the public delete, or with only an id and version, from
   * an install that replaces a "$" version. The two null checks fill in whichever form is missing,
   * so the store, the resource manager and the messages all see matching values.
   */
  private ResponsePayload deleteExtension(String registryNamespace, String webAppName,
                                          String extensionPath,
                                          String extensionId,
                                          String extensionVersion) throws VBExtMgrException
  {

    if (extensionPath == null) {
      extensionPath = extensionId + "/" + extensionVersion;
    }

    // Only a path was given; split it into id and version
    if (extensionId == null) {
      // Indexing parts[1] relies on the public overload having already checked that there are
      // exactly two parts.
      String[] parts = extensionPath.split("/");
      extensionId = parts[0];
      extensionVersion = parts[1];      
    }

    RegistryStoreAccess registryStoreAccess =
      RegistryStoreAccessFactory.getInstance().getRegistryStoreAccess();

    ExtensionAvailability extensionAvailability =
      registryStoreAccess.isExtensionRegistered(registryNamespace, webAppName, extensionId,
                                                extensionVersion);

    // Only NOT_AVAILABLE is reported; any other availability value goes on to deregistration.
    if (extensionAvailability == ExtensionAvailability.NOT_AVAILABLE) {
      String errorMessage =
        ResourceHelper.getMessage("EXTN_NOT_AVAILABLE",
                                  new Object[] { extensionId, extensionVersion, registryNamespace,
                                                                               webAppName,
                                                                               extensionPath });

      String errorMsgAsJSON =
        ExtensionManagerUtils.buildErrorMessageAsJSON(extensionId, extensionVersion, errorMessage);

      // Extension Id and Extension Version doesn't exist.
      return new ResponsePayload(ResponsePayload.Result.UNAVAILABLE, errorMsgAsJSON);
    }

    // The store entry is removed before the resources are deleted.
    registryStoreAccess.deregisterExtension(registryNamespace, webAppName, extensionId,
                                            extensionVersion);

    ResourceManager resourceManager = new ResourceManager();

    resourceManager.deleteExtension(registryNamespace, webAppName, extensionId, extensionVersion);
    
    if (ExtensionManagerUtils.willTrace()) {
      String msg =
        "Delete Extension Version Succeeded : " + "\nRegistry namespace : " + registryNamespace +
        "\n" + "Application Name : " + webAppName + "\n" + "Extension Path : " + extensionPath +
        "\n";
      ExtensionManagerUtils.trace(msg);
    }

    // A successful delete returns a null payload, so callers get no body.
    return new ResponsePayload(ResponsePayload.Result.SUCCEEDED, null);
  }


  /**
   * Chooses one version per extension id, then builds an object holding frameworkVersion, an
   * extensions array of VX records and the application metadata.
   */
  public ResponsePayload getRuntimeUIManifest(String registryNamespace, String webAppName, 
                          String preferExtensionVersion, String baseUrlPrefix) throws VBExtMgrException {

    String reponsePayLoadAsJSON = null;

    RegistryStoreAccess registryStoreAccess = RegistryStoreAccessFactory.getInstance().getRegistryStoreAccess();

    List<ExtensionInfo> extensionCollection = registryStoreAccess.getIdAndVersionOfAllExtensions(registryNamespace, webAppName);

    // Keyed by extension id, so at most one version per id survives the selection loop.
    Map<String, ExtensionInfo> extnMap = new HashMap<String, ExtensionInfo>();
    Iterator<ExtensionInfo> itExtensionInfo = extensionCollection.iterator();
    
    while (itExtensionInfo.hasNext()) {

      ExtensionInfo curExtensionInfo = itExtensionInfo.next();

      // With a preferred version, a stored version equal to it is taken for its id at once,
      // without comparison, and every other "$" version is dropped; without one, every "$" version
      // is dropped. For example, preferring "$draft" when A has 1.0.0 and $draft keeps $draft in
      // either arrival order, because any version compares below a "$" one.
      if (preferExtensionVersion != null && !preferExtensionVersion.isEmpty()) {

        if (preferExtensionVersion.compareTo(curExtensionInfo.getExtensionVersion()) == 0) {
          extnMap.put(curExtensionInfo.getExtensionId(), curExtensionInfo);
          continue;
        } else if (curExtensionInfo.getExtensionVersion().startsWith("$")) {
            continue;
        } 
        
      } else {

        if ( curExtensionInfo.getExtensionVersion().startsWith("$") ) {
          continue;
        }
      }
      
      if ( extnMap.containsKey(curExtensionInfo.getExtensionId()) ) {

        ExtensionInfo existingExtnInfo = extnMap.get(curExtensionInfo.getExtensionId());

        // A newer or equal version replaces the stored one, so among equal versions the last one
        // iterated wins. For example, 1.10.0 replaces 1.9.3 because 10 > 9 numerically.
        if (compareExtensionVersions(curExtensionInfo.getExtensionVersion(), existingExtnInfo.getExtensionVersion()) < 0) {
          continue;
        }

      }         
              
      extnMap.put(curExtensionInfo.getExtensionId(), curExtensionInfo);   
    }
    
    // HashMap iteration order is unspecified, so neither the order of the extensions array nor the
    // manifest that supplies frameworkVersion follows the store's list order.
    Set<Map.Entry<String,ExtensionInfo>> extnSet = extnMap.entrySet();
    Iterator<Map.Entry<String,ExtensionInfo>> extnIt = extnSet.iterator();
    
    ObjectMapper objectMapper = new ObjectMapper();
    ObjectNode rootNode = objectMapper.createObjectNode();
    
    String frameworkVersion = null;

    try {
      
      ArrayNode extensions = objectMapper.createArrayNode();

      while (extnIt.hasNext()) {
        
        Map.Entry<String, ExtensionInfo> extnEntry = extnIt.next();
        ExtensionInfo curExtnInfo = extnEntry.getValue();
        
        // Each chosen manifest is fetched from the store again, because the selection pass only
        // had ids and versions.
        InputStream curManifestInputStream = registryStoreAccess.getExtensionManifest(registryNamespace, webAppName, curExtnInfo.getExtensionId(), curExtnInfo.getExtensionVersion());
        
        JsonNode manifest  = objectMapper.readTree(curManifestInputStream);
        
        if ( frameworkVersion == null ) {
          // Taken from the first manifest processed that has a "frameworkVersion"; with none it
          // stays null.
          frameworkVersion = manifest.path("frameworkVersion").getTextValue();
        }
        
        // No separator is added after baseUrlPrefix; for example, prefix "/ext/" with A and 1.0.0
        // gives "/ext/A/1.0.0".
        String baseUrl = baseUrlPrefix + curExtnInfo.getExtensionId() + "/" + curExtnInfo.getExtensionVersion();
        
        JsonNode vxRecord = ExtensionManagerUtils.createVXRecord(objectMapper, manifest, baseUrl);
        
        extensions.add(vxRecord);        
      }      
      
      // A null frameworkVersion is written as JSON null, and with no chosen extensions the array
      // is empty.
      rootNode.put("frameworkVersion", frameworkVersion);
      rootNode.put("extensions", extensions);
      rootNode.put("metadata", ExtensionManagerUtils.createApplicationVersion(objectMapper));
      ObjectWriter writer = objectMapper.writer();
      reponsePayLoadAsJSON = writer.withDefaultPrettyPrinter().writeValueAsString(rootNode);

    } catch (IOException e) {
      //TODO: Localize the error message to be embedded.
      throw new VBExtMgrException(e);
    }
    
    if (ExtensionManagerUtils.willTrace()) {
      //TODO: Localize the header text.
      String msg = "Runtime UI Application Manifest : " + "\n" + reponsePayLoadAsJSON + "\n";
      ExtensionManagerUtils.trace(msg);

    }
    
    return new ResponsePayload(ResponsePayload.Result.SUCCEEDED, reponsePayLoadAsJSON);


  }
  
  /**
   * Returns -1, 0 or 1 comparing major, minor, patch as integers; e.g. "1.10.0" vs "1.9.3" gives
   * 1. A "$" second version always wins, so a stored preferred "$" version is kept.
   * A missing or non-numeric part counts as 0, so "1.0" compares as "1.0.0".
   */
  private int compareExtensionVersions(String versionOfFirstExtension, String versionOfSecondExtension) {
    
    // Only the second argument is checked for "$". A "$" first argument is split like any other
    // version, for example "$1.2.0" reads as major 0, minor 2, patch 0, because "$1" fails the
    // digit test.
    if (versionOfSecondExtension.startsWith("$")) {
       return -1;  
    }
    
    String[] semverPartsOfFirstExtension = versionOfFirstExtension.split("\\.");
    String[] semverPartsOfSecondExtension = versionOfSecondExtension.split("\\.");
    
            
    int majorVersionFirstExtn = versionPart(semverPartsOfFirstExtension, 0);
    int majorVersionSecondExtn = versionPart(semverPartsOfSecondExtension, 0);
    
    if ( majorVersionFirstExtn < majorVersionSecondExtn ) return -1;
    if ( majorVersionFirstExtn > majorVersionSecondExtn ) return 1;
    
    int minorVersionFirstExtn = versionPart(semverPartsOfFirstExtension, 1);
    int minorVersionSecondExtn = versionPart(semverPartsOfSecondExtension, 1);
    
    if ( minorVersionFirstExtn < minorVersionSecondExtn ) return -1;
    if ( minorVersionFirstExtn > minorVersionSecondExtn ) return 1;
    
    int patchVersionFirstExtn = versionPart(semverPartsOfFirstExtension, 2);
    int patchVersionSecondExtn = versionPart(semverPartsOfSecondExtension, 2);
    
    if ( patchVersionFirstExtn < patchVersionSecondExtn ) return -1;
    if ( patchVersionFirstExtn > patchVersionSecondExtn ) return 1;
    
    return 0;
  }

  /** Part index of a split version as a number; 0 when it is missing or not numeric. */
  private static int versionPart(String[] semverParts, int index) {
    // The limit of 1 to 9 digits keeps parseInt within int range, so "1234567890" counts as 0
    // instead of throwing. Signs, spaces and suffixes such as "0-beta" also give 0.
    return (index < semverParts.length && semverParts[index].matches("\\d{1,9}")) ? Integer.parseInt(semverParts[index]) : 0;
  }
}
