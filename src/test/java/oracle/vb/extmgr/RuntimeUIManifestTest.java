/*
 * Checks the ui-manifest endpoint: which version of each extension id it lists, where its
 * framework version comes from, and ETag revalidation. versions fetches the manifest of the "ui"
 * application, checks the fixed frameworkVersion and applicationVersion, checks that each baseUrl
 * ends in the vxresource path of its id and version, and returns id to version.
 */
package oracle.vb.extmgr;

import static oracle.vb.extmgr.AppServer.archive;
import static oracle.vb.extmgr.AppServer.extension;
import static oracle.vb.extmgr.AppServer.get;
import static oracle.vb.extmgr.AppServer.install;
import static oracle.vb.extmgr.AppServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** Job 4: the runtime UI manifest. */
public class RuntimeUIManifestTest {

    /** The chosen version of each id in the manifest, after checking the parts every manifest has. */
    private static Map<String, String> versions(String query) throws Exception {
        // The query is appended as given, so it must be empty or start with "?".
        HttpResponse<String> response = get("rest/v1/applications/ui/ui-manifest" + query);
        assertEquals(200, response.statusCode());
        JsonNode manifest = json(response);
        assertEquals("1.0", manifest.get("frameworkVersion").getTextValue());
        assertEquals("1.0.0", manifest.get("metadata").get("applicationVersion").getTextValue());
        Map<String, String> versions = new TreeMap<String, String>();
        for (JsonNode extension : manifest.get("extensions")) {
            String id = extension.get("id").getTextValue();
            String version = extension.get("version").getTextValue();
            // Only the end is compared, because baseUrl may be absolute and carry the host and
            // port.
            assertTrue(extension.get("ui").get("baseUrl").getTextValue().endsWith("/vxresource/ui/" + id + "/" + version));
            // If an id appeared twice, the later entry would overwrite the earlier one here.
            versions.put(id, version);
        }
        return versions;
    }

    @Test
    public void picksTheHighestOrThePreferredDollarVersionOfEachId() throws Exception {
        // Versions are expected to compare number by number: 1.10.0 beats 1.9.3, where a string
        // comparison would pick 1.9.3; 1.0.1 beats 1.0; and $dev is skipped unless it is asked
        // for.
        install("ui", extension("hello", "1.9.3", ""));
        install("ui", extension("hello", "1.10.0", ""));
        install("ui", extension("hello", "$dev", ""));
        install("ui", extension("bye", "1.0.0", ""));
        install("ui", extension("short", "1.0", ""));
        install("ui", extension("short", "1.0.1", ""));
        assertEquals(Map.of("hello", "1.10.0", "bye", "1.0.0", "short", "1.0.1"), versions(""));
        // With the preference, hello switches to $dev, while ids that have no $dev keep their
        // highest version.
        assertEquals(Map.of("hello", "$dev", "bye", "1.0.0", "short", "1.0.1"), versions("?preferExtensionVersion=$dev"));
        // A preferred version without the leading "$" gives 400.
        assertEquals(400, get("rest/v1/applications/ui/ui-manifest?preferExtensionVersion=dev").statusCode());
    }

    @Test
    public void takesTheFrameworkVersionFromAManifestThatHasIt() throws Exception {
        // This manifest has neither frameworkVersion nor files, yet it is installed and listed;
        // the framework version has to come from b's manifest, which has "1.0".
        install("framework", archive("manifest.json", "{\"id\":\"a\",\"name\":\"A\",\"version\":\"1.0.0\"}"));
        install("framework", extension("b", "1.0.0", ""));
        HttpResponse<String> response = get("rest/v1/applications/framework/ui-manifest");
        assertEquals(200, response.statusCode());
        assertEquals("1.0", json(response).get("frameworkVersion").getTextValue());
        assertEquals(2, json(response).get("extensions").size());
    }

    @Test
    public void answersNotModifiedUntilTheRegistryChanges() throws Exception {
        install("etag", extension("a", "1.0.0", ""));
        String eTag = get("rest/v1/applications/etag/ui-manifest").headers().firstValue("ETag").get();
        // While nothing changes, the same ETag gives 304.
        assertEquals(304, get("rest/v1/applications/etag/ui-manifest", "If-None-Match", eTag).statusCode());
        // Installing another version changes the registry, so the old ETag must no longer match;
        // the answer is a full 200 listing a at 2.0.0, its highest version, with a new ETag.
        install("etag", extension("a", "2.0.0", ""));
        HttpResponse<String> changed = get("rest/v1/applications/etag/ui-manifest", "If-None-Match", eTag);
        assertEquals(200, changed.statusCode());
        assertEquals("2.0.0", json(changed).get("extensions").get(0).get("version").getTextValue());
        assertNotEquals(eTag, changed.headers().firstValue("ETag").get());
    }
}
