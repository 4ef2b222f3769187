/*
 * Holds shared constants: CORS header names and values, URL and manifest JSON keys, namespace
 * names, caching header values and problem-report text. It has only static final fields, and the
 * private constructor keeps the class from being instantiated.
 */
package oracle.vb.internal;

public final class VBExtMgrConstants {

    private VBExtMgrConstants() {
    }

    public static final String MDS_DB_STORE_DESC = "MDS Database Store";

    public static final String MANIFEST_JSON = "manifest.json";

    public static final String LAST_UPDATE_JSON = "lastupdate.json";

    public static final int BUFFER_SIZE = 8192;

    public static final String VX_REGISTRY_NAMESPACE =
        "oracle.vb.extmgr.registry.namespace";

    /* 
    * Navigation filter related constants
    */

    public static final String EXT_MGR_HTTP_SERVER_CONTEXT_ROOT =
        "oracle.vb.extmgr.extMgrHttpServerContextRoot";
    public static final String ACCESS_CONTROL_ALLOW_ORIGIN =
        "Access-Control-Allow-Origin";
    public static final String ANY_TOKEN = "*";
    public static final String PERCENTAGE_TOKEN = "%";
    public static final String ORIGIN_TOKEN = "Origin";
    public static final String ACCESS_CONTROL_ALLOW_CREDENTIALS =
        "Access-Control-Allow-Credentials";
    public static final String TRUE_STRING = "true";
    public static final String ACCESS_CONTROL_ALLOW_METHODS =
        "Access-Control-Allow-Methods";
    /**
     * Comma-separated method list in the form the Access-Control-Allow-Methods header takes.
     */
    public static final String POST_PUT_GET_OPTIONS_DELETE =
        "POST, PUT, GET, OPTIONS, DELETE";
    public static final String ACCESS_CONTROL_MAX_AGE =
        "Access-Control-Max-Age";
    public static final String NUMBER_3600 =
        "3600";
    public static final String ACCESS_CONTROL_ALLOW_HEADERS =
        "Access-Control-Allow-Headers";
    /**
     * Comma-separated list of request headers in the form the Access-Control-Allow-Headers header
     * takes.
     */
    public static final String HEADERS_VALUE =
        "Content-Type, Accept, X-Requested-With, remember-me";

    /* 
     * URL related Constants
     */
    public static final String ID_TOKEN = "id";
    public static final String NAME_TOKEN = "name";
    public static final String VERSION_TOKEN = "version";
    public static final String FWD_SLASH = "/";

    /* 
     * Manifest related Contants
     */
    public static final String METADATA = "metadata";
    public static final String RESOURCES = "resources";
    public static final String EXTENSIONS = "extensions";
    public static final String FRAMEWORK_VERSION = "frameworkVersion";
    public static final String APPLICATION_VERSION = "applicationVersion";
    public static final String FILES = "files";
    public static final String BASE_URL = "baseUrl";
    public static final String UI = "ui";

    /*
     * Application Version used as a constant
     */

    public static final String APPLICATION_VERSION_VALUE = "1.0.0";

    public static final String DOLLAR_SIGN = "$";
    /**
     * Holds a backslash before the dot, so as a regular expression (for example with String.split)
     * it matches a literal dot rather than any character; splitting "1.0.0" with it gives three
     * parts.
     */
    public static final String DOT_SIGN = "\\.";
    public static final int INT_ZERO = 0;
    public static final int INT_ONE = 1;
    public static final int INT_NEGATIVE_ONE = -1;

    public static final char COLON = ':';
    /**
     * The four-letter text null, not a null reference.
     */
    public static final String NULL = "null";

    /*
     * Image Namespace
     */
    public static final String VXRESOURCE = "vxresource";

    /*
     * Manifest Namespace
     */
    public static final String VXMANIFEST = "vxmanifest";

    /*
     * UI Manifest Namespace
     */
    public static final String UI_MANIFEST = "ui-manifest";

    /*
    * ETag and caching related code begin
    */

    /*
     * ETag
     */
    public static final String ETAG = "EXT-MGR-ETAG";
    /**
     * Standard HTTP conditional request header whose value carries the entity tags the client got
     * earlier.
     */
    public static final String IF_NONE_MATCH_HEADER = "If-None-Match";
    public static final String ETAG_HEADER = "ETag";

    /*
     * Cache-control header.
     */
    public static final String CACHE_CONTROL_HEADER = "Cache-Control";
    public static final String PUBLIC = "public";
    /**
     * 31536000 seconds is 365 days (365 × 86400), since the max-age directive counts seconds.
     */
    public static final String MAX_AGE = "max-age=31536000";
    public static final String NO_CACHE = "no-cache";
    public static final String NO_STORE = "no-store";

    /*
     * ETag and caching related code end
     */

    /*
     * Application HTTP 500 and 400 Error related code begin
     */
    public static final String APP_PROBLEM_JSON =
        "application/problem+json";
    /**
     * SimpleDateFormat pattern with a literal T between date and time, precision to the second,
     * and no time zone.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String CAUSE = "cause";
    public static final String ERROR = "error";
    public static final String UPDATE_DATE_TIME_STAMP =
        "UpdateDateTimeStamp";
    public static final String EXCEPTION_OCCURED =
        "Exception Occurred";
    public static final String MDSRT_EXCEPTION_OCCURED =
        "MDS Runtime Exception Occurred";
    public static final String MDS_EXCEPTION_OCCURED =
        "MDS Exception Occurred";
    /**
     * Key under which ManifestCacheCollection files and looks up a manifest whose preferred
     * extension version is null, in both put and get.
     */
    public static final String HIGHEST_SEMVER =
        "HighestSemver";
    /**
     * Same value as APP_PROBLEM_JSON.
     */
    public static final String APPLICATION_PROBLEM_JSON =
        "application/problem+json";
    /**
     * Initial capacity of the StringBuffer in ManifestCache.toString; the buffer grows past it
     * when the text is longer.
     */
    public static final int LOG_STRING_SIZE = 300;
    /**
     * Line separator used in ManifestCache.toString; it is fixed as a line feed, not the platform
     * separator.
     */
    public static final String NEWLINE = "\n";
    
    /*
     * Application  HTTP 500 and 400 Error related code end
     */
}
