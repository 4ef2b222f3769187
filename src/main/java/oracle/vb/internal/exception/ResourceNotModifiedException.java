package oracle.vb.internal.exception;

/**
 * Exception marking there was no modification to the resource since the last
 * request.
 */
public final class ResourceNotModifiedException extends RuntimeException {
    /**
     * Unchecked, so it can pass through callers without being declared.
     */
    @SuppressWarnings("compatibility:-5363620047166731207")
    private static final long serialVersionUID = 1L;

    /**
     * Public constructor
     */
    public ResourceNotModifiedException() {

    }
}
