/*
 * Drives listing, install and delete through the REST API and checks the results both in the
 * listed summaries and in files fetched back from their vxresource URLs. Each test works under its
 * own application name because all of them share one server and store for the run. listed reduces
 * each summary to an "id name version" string in a sorted set, so the order of the response array
 * does not matter.
 */
package oracle.vb.extmgr;

import static oracle.vb.extmgr.AppServer.archive;
import static oracle.vb.extmgr.AppServer.delete;
import static oracle.vb.extmgr.AppServer.extension;
import static oracle.vb.extmgr.AppServer.get;
import static oracle.vb.extmgr.AppServer.install;
import static oracle.vb.extmgr.AppServer.json;
import static oracle.vb.extmgr.AppServer.manifest;
import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** Jobs 1 to 3: list, install and delete the extensions of an application. */
public class ExtensionsTest {

    /**
     * Expects a 200 JSON array; an element without id, name or version fails with a
     * NullPointerException, and duplicate summaries collapse into one entry.
     */
    private static Set<String> listed(String app) throws Exception {
        HttpResponse<String> response = get("rest/v1/applications/" + app + "/extensions");
        assertEquals(200, response.statusCode());
        Set<String> summaries = new TreeSet<String>();
        for (JsonNode summary : json(response)) {
            summaries.add(summary.get("id").getTextValue() + " " + summary.get("name").getTextValue() + " " +
                          summary.get("version").getTextValue());
        }
        return summaries;
    }

    @Test
    public void listsOneSummaryPerInstalledVersion() throws Exception {
        // An application name not used before starts with an empty list, as the store folder is
        // new for each run.
        assertEquals(Set.of(), listed("list"));
        install("list", extension("a", "1.0.0", ""));
        install("list", extension("a", "2.0.0", ""));
        // Two versions of one id give two summaries, not one merged entry.
        assertEquals(Set.of("a Extension a 1.0.0", "a Extension a 2.0.0"), listed("list"));
    }

    @Test
    public void installAnswersTheSummaryAndStoresTheFiles() throws Exception {
        HttpResponse<String> response = install("install", extension("a", "1.0.0", "one"));
        assertEquals(201, response.statusCode());
        assertEquals("Extension a", json(response).get("name").getTextValue());
        assertEquals("1.0.0", json(response).get("version").getTextValue());
        // An installed file can be fetched at vxresource/<app>/<id>/<version>/<path>.
        assertEquals("one", get("vxresource/install/a/1.0.0/js/main.js").body());
    }

    @Test
    public void installStoresFilesRelativeToTheManifestFolder() throws Exception {
        // The manifest sits in pkg/ext, so pkg/ext/js/main.js is expected at js/main.js, while
        // files outside that folder keep their archive path, as lib/util.js and a.js show.
        install("nested", archive("pkg/ext/manifest.json", manifest("a", "1.0.0"), "pkg/ext/js/main.js", "nested",
                                  "lib/util.js", "outside", "a.js", "root"));
        assertEquals("nested", get("vxresource/nested/a/1.0.0/js/main.js").body());
        assertEquals("outside", get("vxresource/nested/a/1.0.0/lib/util.js").body());
        assertEquals("root", get("vxresource/nested/a/1.0.0/a.js").body());
    }

    @Test
    public void installRefusesAMissingOrIncompleteManifestAndATakenVersion() throws Exception {
        // An archive with no manifest gives 400, and so does a manifest without a name or file
        // list.
        assertEquals(400, install("refuse", archive("js/main.js", "")).statusCode());
        assertEquals(400, install("refuse", archive("manifest.json", "{\"id\":\"a\",\"version\":\"1.0.0\"}")).statusCode());
        assertEquals(201, install("refuse", extension("a", "1.0.0", "")).statusCode());
        HttpResponse<String> again = install("refuse", extension("a", "1.0.0", ""));
        // Installing the same id and version a second time gives a 409 conflict, also answered as
        // problem+json.
        assertEquals(409, again.statusCode());
        assertEquals("application/problem+json", again.headers().firstValue("Content-Type").get());
    }

    @Test
    public void dollarVersionReplacesItsEarlierInstall() throws Exception {
        // A version starting with "$" may be installed again: the second install replaces the
        // files and still leaves one summary.
        assertEquals(201, install("dollar", extension("a", "$dev", "first")).statusCode());
        assertEquals(201, install("dollar", extension("a", "$dev", "second")).statusCode());
        assertEquals("second", get("vxresource/dollar/a/$dev/js/main.js").body());
        assertEquals(Set.of("a Extension a $dev"), listed("dollar"));
    }

    @Test
    public void deleteRemovesOneVersionAndItsFiles() throws Exception {
        // 1.0 and 1.0.1 are chosen so that deleting "a/1.0" must not also match 1.0.1 by prefix.
        install("delete", extension("a", "1.0", "one"));
        install("delete", extension("a", "1.0.1", "two"));
        assertEquals(204, delete("delete", "a/1.0").statusCode());
        assertEquals(Set.of("a Extension a 1.0.1"), listed("delete"));
        assertEquals(404, get("vxresource/delete/a/1.0/js/main.js").statusCode());
        assertEquals("two", get("vxresource/delete/a/1.0.1/js/main.js").body());
        // Deleting a version that is already gone gives 404, and a path without a version gives
        // 400.
        assertEquals(404, delete("delete", "a/1.0").statusCode());
        assertEquals(400, delete("delete", "onlyid").statusCode());
    }
}
