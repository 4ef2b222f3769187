/*
 * Supplies the Extension Manager message texts as a ListResourceBundle: the contents table pairs
 * each key with a message template, getContents hands that table to the ResourceBundle machinery,
 * and the static helpers look messages up by key. getBundle loads the bundle by its base name on
 * first use and keeps it in a static field, get and res return the raw template, and format fills
 * the numbered placeholders with MessageFormat.
 */
package oracle.vb.internal.resource;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Base class for Resource Bundle with all the key value pairs for Extension Manager specific messages.
 *
 */
public class ExtensionManagerBundle extends ListResourceBundle
{
    /**
     * Cached bundle, filled by the first getBundle call and reused afterwards.
     */
    private static ResourceBundle instance;
    
    public static final ResourceBundle getBundle() {
        // ResourceBundle.getBundle picks the variant for the default locale, so with an English
        // default locale the ExtensionManagerBundle_en subclass is returned, which inherits this
        // table.
        if (instance == null) {
            instance = ResourceBundle.getBundle("oracle.vb.internal.resource.ExtensionManagerBundle");
        }
        return instance;
    }
    
    public static String get (String key) {
        // getString throws MissingResourceException when the key is not in the table.
        return getBundle().getString(key);
    }
    
    /**
     * Same result as get.
     */
    public static String res (String key) {
        return get(key);
    }

    public static String format (String key, Object... pArguments) {
        // For example, format(INVALID_RESOURCE_URL, "abc") yields "Invalid resource URL - abc".
        return MessageFormat.format(get(key), pArguments);
    }
    
    @Override
    public Object[][] getContents()
    {
        // Returns the shared static table itself, not a copy.
        return contents;
    }
    
    /**
     * Each row is a key followed by its template; {0}, {1} and so on are filled in order from the
     * arguments given to format or ResourceHelper.getMessage.
     */
    static final Object[][] contents =
    {
        { "INVALID_PREFER_EXTN_VER",
            "Query parameter preferExtensionVersion do NOT follow $name format - {0}"},
        {"INVALID_OR_NULL_APPLICATION_NAME", "Input application-name is invalid/null "},
        {"EXTN_WITH_MATCHING_ID_VER_ALREADY_EXISTS", "Visual extension with matching id "+
            "{0} and version {1} already exists in visual extension registry with namespace "+
            "{2} for the web application {3}"},
        {"ARTIFACT_UNAVAILABLE", "Java archive as binary input-stream containing {0} is expected in HTTP request payload"},
        {"INVALID_ARTIFACT", "Invalid {0} available in binary input-stream"},
        {"INVALID_EXTENSION_PATH", "Invalid extension-path available in resource URI - {0}"},
        {"INVALID_RESOURCE_URL", "Invalid resource URL - {0}"},
        {"EXTN_NOT_AVAILABLE", "Visual extension with matching id "+
            "{0} and version {1} does NOT exist in visual extension registry with namespace "+
            "{2} for the web application {3} OR Invalid visual extension path in resource URL - {4}"},
        {"INTERNAL_SERVER_ERROR", "Internal Server Error"}
    };
    
    // Do not change string value since it is used as external name for resourcing message
    public static final String INVALID_PREFER_EXTN_VER = "INVALID_PREFER_EXTN_VER";
    /**
     * Each constant equals a key in contents, with the same strings as in MessageKey, so either
     * class can be used for lookups.
     */
    public static final String INVALID_OR_NULL_APPLICATION_NAME = "INVALID_OR_NULL_APPLICATION_NAME";
    public static final String EXTN_WITH_MATCHING_ID_VER_ALREADY_EXISTS = "EXTN_WITH_MATCHING_ID_VER_ALREADY_EXISTS";
    public static final String ARTIFACT_UNAVAILABLE = "ARTIFACT_UNAVAILABLE";
    public static final String INVALID_ARTIFACT = "INVALID_ARTIFACT";
    public static final String INVALID_EXTENSION_PATH = "INVALID_EXTENSION_PATH";
    public static final String INVALID_RESOURCE_URL = "INVALID_RESOURCE_URL";
    public static final String EXTN_NOT_AVAILABLE = "EXTN_NOT_AVAILABLE";
    public static final String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
}
