package oracle.vb.internal.utils;

/**
 * Contains resource key for Extension Manger specific REST APIs. Add keys for new/updated APIs accordingly with right
 * resource keys
 */
public final class MessageKey
{
    /**
     * Values must match the keys in ExtensionManagerBundle's contents table, since they are looked
     * up by string.
     */
    public static final String INVALID_PREFER_EXTN_VER = "INVALID_PREFER_EXTN_VER";
    public static final String INVALID_OR_NULL_APPLICATION_NAME = "INVALID_OR_NULL_APPLICATION_NAME";
    public static final String EXTN_WITH_MATCHING_ID_VER_ALREADY_EXISTS =
        "EXTN_WITH_MATCHING_ID_VER_ALREADY_EXISTS";
    public static final String ARTIFACT_UNAVAILABLE = "ARTIFACT_UNAVAILABLE";
    public static final String INVALID_ARTIFACT = "INVALID_ARTIFACT";
    public static final String INVALID_RESOURCE_URL = "INVALID_RESOURCE_URL";
    public static final String INVALID_EXTENSION_PATH = "INVALID_EXTENSION_PATH";
    public static final String EXTN_NOT_AVAILABLE = "EXTN_NOT_AVAILABLE";
    public static final String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";

    // Private constructor so that no-one can instantiate it. It is 'final' as well.
    private MessageKey() {
    }
}
