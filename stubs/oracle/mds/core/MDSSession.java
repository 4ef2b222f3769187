// Stand-in for the metadata store library, which cannot be had (see README): a session that queues creates
// and deletes, and applies them in order on flushChanges().
package oracle.mds.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import oracle.mds.exception.MDSException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.persistence.MDSIOException;

public final class MDSSession {

    private final MDSInstance mInstance;

    /** Queued changes in order: a file with its new contents, or with null to delete it. */
    private final List<Map.Entry<Path, byte[]>> mChanges = new ArrayList<>();

    MDSSession(MDSInstance instance) {
        mInstance = instance;
    }

    public MDSInstance getMDSInstance() {
        return mInstance;
    }

    /** Queues a new document; fails when the document exists, counting the queued changes. */
    public void createStreamedObject(String name, InputStream contents) throws MDSException {
        Path file = mInstance.resolve(name);
        if (exists(file)) {
            throw new MDSException("Document already exists: " + name);
        }
        try {
            mChanges.add(new SimpleEntry<>(file, contents.readAllBytes()));
        } catch (IOException e) {
            throw new MDSIOException(e);
        }
    }

    /** Reads a stored document; its version id changes whenever the document is written again. */
    public StreamedObject getStreamedObject(String name)
        throws MetadataNotFoundException, ReferenceException, MDSIOException {
        Path file = mInstance.resolve(name);
        try {
            if (!Files.isRegularFile(file)) {
                throw new NoSuchFileException(name);
            }
            byte[] contents = Files.readAllBytes(file);
            CRC32 crc = new CRC32();
            crc.update(contents);
            String versionId = Long.toHexString(Files.getLastModifiedTime(file).toMillis()) +
                Long.toHexString(crc.getValue());
            return new StreamedObject(file, contents, versionId);
        } catch (NoSuchFileException e) {
            throw new MetadataNotFoundException("Document not found: " + name);
        } catch (IOException e) {
            throw new MDSIOException(e);
        }
    }

    public void deleteStreamedObject(Path reference) {
        mChanges.add(new SimpleEntry<>(reference, null));
    }

    public void flushChanges() throws MDSIOException {
        synchronized (mInstance) {
            try {
                for (Map.Entry<Path, byte[]> change : mChanges) {
                    Path file = change.getKey();
                    if (change.getValue() == null) {
                        Files.deleteIfExists(file);
                    } else {
                        Files.createDirectories(file.getParent());
                        Files.write(file, change.getValue(), StandardOpenOption.CREATE_NEW);
                    }
                }
            } catch (IOException e) {
                throw new MDSIOException(e);
            } finally {
                mChanges.clear();
            }
        }
    }

    private boolean exists(Path file) {
        for (int i = mChanges.size() - 1; i >= 0; i--) {
            if (mChanges.get(i).getKey().equals(file)) {
                return mChanges.get(i).getValue() != null;
            }
        }
        return Files.isRegularFile(file);
    }
}
