// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools;

/**
 * A failure of the web services build tools.
 */
public class WsBuildException extends Exception {

    public WsBuildException(String message) {
        super(message);
    }

    public WsBuildException(String message, Throwable cause) {
        super(message, cause);
    }
}
