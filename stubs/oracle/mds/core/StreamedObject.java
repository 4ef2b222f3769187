// Stand-in for the metadata store library, which cannot be had (see README): a document as read from the store.
package oracle.mds.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.mds.mopart.MOPart;
import oracle.mds.persistence.MDSIOException;
import oracle.mds.persistence.PDocument;

public final class StreamedObject {

    private final Path mReference;

    private final byte[] mContents;

    private final String mVersionId;

    private final Map<Object, Object> mClientObjects = new HashMap<>();

    StreamedObject(Path reference, byte[] contents, String versionId) {
        mReference = reference;
        mContents = contents;
        mVersionId = versionId;
    }

    public InputStream getContents() throws MDSIOException {
        return new ByteArrayInputStream(mContents);
    }

    public Path getReference() {
        return mReference;
    }

    public Object getClientObject(Object key) {
        return mClientObjects.get(key);
    }

    public void setClientObject(Object key, Object value) {
        mClientObjects.put(key, value);
    }

    public List<MOPart> getParts() {
        return Collections.singletonList(new MOPart(new PDocument(mVersionId)));
    }
}
