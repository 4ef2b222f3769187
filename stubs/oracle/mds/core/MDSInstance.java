// Stand-in for the metadata store library, which cannot be had (see README): the store, keeping each
// document as a file under one folder, so that what was written is still there after a restart.
package oracle.mds.core;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import oracle.mds.config.MDSConfig;
import oracle.mds.config.NamespaceConfig;
import oracle.mds.config.PConfig;
import oracle.mds.naming.Namespace;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MetadataStoreCommunicator;

public final class MDSInstance {

    private final Path mRoot;

    private final MDSConfig mConfig;

    private final MetadataStoreCommunicator mCommunicator = new MetadataStoreCommunicator();

    public MDSInstance(Path root) {
        mRoot = root;
        // One namespace config covering every namespace, naming this store.
        mConfig = new MDSConfig(new PConfig(Collections.singletonList(
            new NamespaceConfig(new Namespace("/"), this))));
    }

    public MDSSession createSession(SessionOptions options, Object unused) {
        return new MDSSession(this);
    }

    public MDSConfig getMDSConfig() {
        return mConfig;
    }

    public MetadataStoreCommunicator getMetadataStoreCommunicator() {
        return mCommunicator;
    }

    /**
     * The file of an absolute document name such as "/a/b.json"; an empty, "." or ".." segment
     * is refused, so no name reaches outside the folder.
     */
    public Path resolve(String name) throws ReferenceException {
        if (name == null || !name.startsWith("/")) {
            throw new ReferenceException("Not an absolute document name: " + name);
        }
        for (String segment : name.substring(1).split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                throw new ReferenceException("Invalid document name: " + name);
            }
        }
        return mRoot.resolve(name.substring(1));
    }

    /** The absolute document name of a file under the folder. */
    public String nameOf(Path file) {
        return "/" + mRoot.relativize(file).toString().replace(File.separatorChar, '/');
    }

    @Override
    public String toString() {
        return "MDSInstance[" + mRoot + "]";
    }
}
