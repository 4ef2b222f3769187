/*
 * Checks that a failure the app does not handle itself comes back as a 500 problem+json document
 * naming the exception class, and that a request leaves trace lines in the list AppServer captures
 * from the app's logger.
 */
package oracle.vb.extmgr;

import static oracle.vb.extmgr.AppServer.TRACE;
import static oracle.vb.extmgr.AppServer.archive;
import static oracle.vb.extmgr.AppServer.get;
import static oracle.vb.extmgr.AppServer.install;
import static oracle.vb.extmgr.AppServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** Job 6: unexpected errors as problem+json, and the trace. */
public class ErrorsAndTraceTest {

    @Test
    public void unexpectedErrorIsAnsweredAsProblemJson() throws Exception {
        // A manifest.json that is not JSON makes the parser throw, and the test expects that
        // exception to reach the generic mapper unchanged.
        HttpResponse<String> response = install("errors", archive("manifest.json", "not json"));
        assertEquals(500, response.statusCode());
        assertEquals("application/problem+json", response.headers().firstValue("Content-Type").get());
        JsonNode problem = json(response);
        // The status is expected as the text "500", not as a JSON number.
        assertEquals("500", problem.get("status").getTextValue());
        assertEquals("Exception Occurred", problem.get("title").getTextValue());
        assertEquals("org.codehaus.jackson.JsonParseException",
                     problem.get("o:errorDetails").get(0).get("instance").getTextValue());
    }

    @Test
    public void writesTraceLinesWhenFinestIsOn() throws Exception {
        get("rest/v1/applications/trace/extensions");
        // TRACE collects the lines of every test in the JVM, so a match anywhere is enough; the
        // whole list is printed as the failure message.
        assertTrue(TRACE.toString(), TRACE.stream().anyMatch(line -> line.startsWith("ExtMgr : List Extensions")));
    }
}
