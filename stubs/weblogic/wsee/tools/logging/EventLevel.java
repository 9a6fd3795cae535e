// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.logging;

/**
 * Levels of a build event, from the least to the most severe.
 */
public enum EventLevel {
    DEBUG, INFO, WARNING, ERROR, FATAL
}
