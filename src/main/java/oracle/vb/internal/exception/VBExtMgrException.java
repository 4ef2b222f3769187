/*
 * Checked exception for extension manager failures, with constructors for a cause, a message,
 * both, or neither.
 */
package oracle.vb.internal.exception;

/**
 * Checked VBExtMgrException
 */
public final class VBExtMgrException extends Exception {

    public VBExtMgrException(Throwable exp) {
        super(exp);

    }

    public VBExtMgrException(String msg, Throwable exp) {
        super(msg, exp);
    }

    public VBExtMgrException(String msg) {
        super(msg);

    }

    public VBExtMgrException() {
        super();

    }

}
