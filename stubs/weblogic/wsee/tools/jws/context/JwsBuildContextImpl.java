// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.jws.context;

import java.util.ArrayList;
import java.util.List;

import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;
import weblogic.wsee.tools.logging.Logger;

/**
 * The state shared by one build: its loggers, its class loader and whether it has failed.
 */
public class JwsBuildContextImpl {

    private final List<Logger> _loggers = new ArrayList<Logger>();
    private ClassLoader _classLoader;
    private boolean _inError;

    private final Logger _logger = new Logger() {
        public void log(EventLevel level, LogEvent event) {
            _inError |= level.compareTo(EventLevel.ERROR) >= 0;
            for (Logger logger : _loggers) {
                logger.log(level, event);
            }
        }

        public void log(EventLevel level, String message) {
            _inError |= level.compareTo(EventLevel.ERROR) >= 0;
            for (Logger logger : _loggers) {
                logger.log(level, message);
            }
        }
    };

    public void addLogger(Logger logger) {
        _loggers.add(logger);
    }

    public Logger getLogger() {
        return _logger;
    }

    public void setClassLoader(ClassLoader classLoader) {
        _classLoader = classLoader;
    }

    public boolean isInError() {
        return _inError;
    }
}
