/*
 * Unchecked counterpart of VBExtMgrException with the same four constructors, so callers need not
 * declare or catch it.
 */
package oracle.vb.internal.exception;

/**
 * RuntimeException for VBExtMgr
 */
public final class VBExtMgrRuntimeException extends RuntimeException {

    public VBExtMgrRuntimeException(Throwable exp) {
        super(exp);

    }

    public VBExtMgrRuntimeException(String msg, Throwable exp) {
        super(msg, exp);
    }

    public VBExtMgrRuntimeException(String msg) {
        super(msg);

    }

    public VBExtMgrRuntimeException() {
        super();

    }
}
