// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.logging;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.Messager;
import com.sun.mirror.util.SourcePosition;

import java.io.File;

/**
 * Reports build events to an annotation processor's Messager: ERROR and FATAL as errors, WARNING
 * as warnings, the rest as notices.
 */
public class AptLogger implements Logger {

    private final AnnotationProcessorEnvironment _env;

    public AptLogger(AnnotationProcessorEnvironment env) {
        _env = env;
    }

    public void log(EventLevel level, LogEvent event) {
        final LogEvent e = event;
        SourcePosition pos = e.getSourceURI() == null ? null : new SourcePosition() {
            public File file() {
                return new File(e.getSourceURI());
            }

            public int line() {
                return e.getLine();
            }

            public int column() {
                return e.getColumn();
            }
        };
        Messager messager = _env.getMessager();
        if (level.compareTo(EventLevel.ERROR) >= 0) {
            messager.printError(pos, e.getText());
        } else if (level == EventLevel.WARNING) {
            messager.printWarning(pos, e.getText());
        } else {
            messager.printNotice(pos, e.getText());
        }
    }

    public void log(EventLevel level, String message) {
        LogEvent event = new LogEvent();
        event.setText(message);
        log(level, event);
    }
}
