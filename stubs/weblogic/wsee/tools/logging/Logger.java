// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.logging;

/**
 * Receives the events of a build.
 */
public interface Logger {

    void log(EventLevel level, LogEvent event);

    void log(EventLevel level, String message);
}
