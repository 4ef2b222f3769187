/*
 * Maps any Throwable that reaches JAX-RS to a response. A WebApplicationException keeps the
 * response it already carries. Anything else becomes a 500 with an ErrorDetail JSON body of type
 * application/problem+json, built without stack frames.
 */
package oracle.vb.internal.http.error;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import oracle.vb.internal.utils.ExtensionManagerUtils;

/**
 * Generic mapper for processing the exceptions raised by the server
 * components.
 */
@Provider
public class GenericExceptionMapper implements ExceptionMapper<Throwable> {

    public GenericExceptionMapper() {
    }

    @Override
    public Response toResponse(Throwable exception) {
        if (exception instanceof WebApplicationException) {
            return ((WebApplicationException)exception).getResponse();
        }
        // The same 500 code is also written into the body's status field.
        Response.Status s = Response.Status.INTERNAL_SERVER_ERROR;
        ErrorDetail ed =
            new ErrorDetail(exception, s.getStatusCode(), false);
        String json = ExtensionManagerUtils.toJson(ed);
        return Response.status(s).entity(json)
                       .type("application/problem+json").build();
    }
}
