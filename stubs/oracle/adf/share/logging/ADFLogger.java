// Stand-in for the application framework's logger, which cannot be had: hands on to
// java.util.logging under the name of the given class.
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ADFLogger {

    private final Logger mLogger;

    private ADFLogger(Logger logger) {
        mLogger = logger;
    }

    public static ADFLogger createADFLogger(Class<?> cls) {
        return new ADFLogger(Logger.getLogger(cls.getName()));
    }

    public boolean isLoggable(Level level) {
        return mLogger.isLoggable(level);
    }

    public void log(Level level, String message) {
        mLogger.log(level, message);
    }
}
