/*
 * Fetches installed files back through the baseUrl that the ui-manifest advertises, and checks the
 * status codes, content type and caching headers the file endpoint sends. Numbered versions are
 * expected to be cached for a year and revalidated by ETag, while a "$" version is never to be
 * cached.
 */
package oracle.vb.extmgr;

import static oracle.vb.extmgr.AppServer.extension;
import static oracle.vb.extmgr.AppServer.get;
import static oracle.vb.extmgr.AppServer.install;
import static oracle.vb.extmgr.AppServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.Test;

/** Job 5: the files of an installed extension. */
public class ResourceFilesTest {

    @Test
    public void servesAFileAtTheManifestBaseUrlWithItsCacheHeaders() throws Exception {
        install("files", extension("a", "1.0.0", "code"));
        // The baseUrl is read from the manifest and used as a full URL, so AppServer does not
        // prefix it again.
        String baseUrl = json(get("rest/v1/applications/files/ui-manifest"))
            .get("extensions").get(0).get("ui").get("baseUrl").getTextValue();
        HttpResponse<String> file = get(baseUrl + "/js/main.js");
        assertEquals(200, file.statusCode());
        assertEquals("code", file.body());
        assertTrue(file.headers().firstValue("Content-Type").get().startsWith("application/javascript"));
        // 31536000 seconds is 365 days; allValues expects two separate Cache-Control headers in
        // this order, not one comma-joined value.
        assertEquals(List.of("public", "max-age=31536000"), file.headers().allValues("Cache-Control"));
        String eTag = file.headers().firstValue("ETag").get();
        // Sending back the same ETag in If-None-Match must give 304 with no body.
        assertEquals(304, get(baseUrl + "/js/main.js", "If-None-Match", eTag).statusCode());
    }

    @Test
    public void refusesShortOrInvalidPathsAndMissingFiles() throws Exception {
        install("paths", extension("a", "1.0.0", ""));
        // A path that stops at the id gives 400, an empty segment gives 400, and a well-formed
        // path to a file that does not exist gives 404.
        assertEquals(400, get("vxresource/paths/a").statusCode());
        assertEquals(400, get("vxresource/paths/a/1.0.0//js/main.js").statusCode());
        assertEquals(404, get("vxresource/paths/a/1.0.0/js/missing.js").statusCode());
    }

    @Test
    public void dollarVersionIsNeverCached() throws Exception {
        install("nocache", extension("a", "$dev", ""));
        HttpResponse<String> file = get("vxresource/nocache/a/$dev/js/main.js");
        assertEquals(200, file.statusCode());
        assertEquals(List.of("no-cache", "no-store"), file.headers().allValues("Cache-Control"));
    }
}
