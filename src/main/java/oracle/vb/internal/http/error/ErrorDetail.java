/*
 * Turns a Throwable into a problem-style error body that Jackson serializes in a fixed property
 * order, with "o:"-prefixed names for the error code, the cause list and the stack. The public
 * constructor fills the top-level entry with an HTTP status and, if asked, the stack frames. It
 * then walks the cause chain and adds one entry per cause. Each cause entry comes from the
 * package-private constructor, which sets only the message, class name, title and MDS error code.
 */
package oracle.vb.internal.http.error;

import java.util.ArrayList;
import java.util.List;

import oracle.mds.exception.MDSException;
import oracle.mds.exception.MDSRuntimeException;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * Represents the details of the errors/exceptions raised on the server side.
 */
@JsonPropertyOrder({ "status", "type", "instance", "title", "detail", "o:errorCode", "o:errorDetails" })
public final class ErrorDetail {

    /**
     * Creates an instance of <code>ErrorDetail</code> for the specified
     * exception. The error detail includes <code>ErrorDetail</code> instances
     * for the causes of the exception, if any. The error detail includes the
     * stack trace of the exception, if the specified <code>showStack</code>
     * flag is <code>true</code>.
     */
    public ErrorDetail(Throwable exception, int statusCode, boolean showStack) {
        // Runs first so that title, detail, instance and any MDS error code are set before the
        // status and stack frames are added.
        this(exception);
        mStatus = Integer.toString(statusCode);
        if (showStack) {
            StackTraceElement[] ste = exception.getStackTrace();
            // Each frame becomes one string, in stack order; when showStack is false the list
            // stays null.
            mErrorStack = new ArrayList<String>(ste.length);
            for (int i = 0; i < ste.length; i++) {
                mErrorStack.add(ste[i].toString());
            }
        }
        Throwable cause = exception.getCause();
        // The list is created only when a cause exists, so an exception with no cause leaves it
        // null rather than empty.
        if (cause != null) {
            mErrorDetails = new ArrayList<ErrorDetail>();
        }
        // Flattens the chain in order: for A caused by B caused by C the list is [B, C], and those
        // nested entries carry no status and no stack.
        while (cause != null) {
            mErrorDetails.add(new ErrorDetail(cause));
            cause = cause.getCause();
        }
    }

    ErrorDetail(Throwable exception) {
        mDetail = exception.getMessage();
        mTitle = "Exception Occurred";
        mInstance = exception.getClass().getName();
        // MDSRuntimeException is tested first. Either MDS type replaces the generic title and
        // supplies its error ID as the error code; any other exception leaves the code null.
        if (exception instanceof MDSRuntimeException) {
            MDSRuntimeException mre = (MDSRuntimeException)exception;
            mTitle = "MDS Runtime Exception Occurred";
            mErrorCode = mre.getErrorID();
        } else if (exception instanceof MDSException) {
            MDSException mse = (MDSException)exception;
            mTitle = "MDS Exception Occurred";
            mErrorCode = mse.getErrorID();
        }
    }

    public String getStatus() {
        return mStatus;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getInstance() {
        return mInstance;
    }

    @JsonProperty("o:errorCode")
    public String getErrorCode() {
        return mErrorCode;
    }

    @JsonProperty("o:errorDetails")
    public List<ErrorDetail> getErrorDetails() {
        return mErrorDetails;
    }

    @JsonProperty("o:errorStack")
    public List<String> getErrorStack() {
        return mErrorStack;
    }

    private String mStatus;

    private String mType = ERROR_TYPE;

    private String mTitle;

    private String mDetail;

    private String mInstance;

    private String mErrorCode;

    private List<ErrorDetail> mErrorDetails;

    private List<String> mErrorStack;

    private static final String ERROR_TYPE = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.1";

    private static final boolean SHOW_STACK = false;
}
