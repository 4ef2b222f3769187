// Stand-in for the metadata store library, which cannot be had (see README): a query over the stored documents.
package oracle.mds.query;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSRuntimeException;
import oracle.mds.naming.DocumentName;
import oracle.mds.naming.ReferenceException;

public final class DocumentQuery {

    private final MDSInstance mInstance;

    private final Condition mCondition;

    DocumentQuery(MDSInstance instance, Condition condition) {
        mInstance = instance;
        mCondition = condition;
    }

    /** The matching documents in name order; the path matches at folder boundaries only. */
    public Iterator<DocumentResult> execute() {
        List<DocumentResult> results = new ArrayList<>();
        try {
            Path folder = mInstance.resolve(mCondition.mPath);
            if (Files.isDirectory(folder)) {
                try (Stream<Path> files = Files.walk(folder, mCondition.mSubtree ? Integer.MAX_VALUE : 1)) {
                    files.filter(Files::isRegularFile)
                         .filter(f -> "%".equals(mCondition.mName) || f.getFileName().toString().equals(mCondition.mName))
                         .sorted()
                         .forEach(f -> results.add(new DocumentResult(new DocumentName(mInstance.nameOf(f)))));
                }
            }
        } catch (ReferenceException | IOException e) {
            throw new MDSRuntimeException(e);
        }
        return results.iterator();
    }
}
