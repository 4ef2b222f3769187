package oracle.vb.internal.persistence;

/**
 * An enum that determines if the extension exists or not.
 */
public enum ExtensionAvailability {
    /**
     * Determines that the extension exists in the store.
     */
    EXISTS,
    /**
     * Determines that the extension does not exist.
     */
    NOT_AVAILABLE
}
