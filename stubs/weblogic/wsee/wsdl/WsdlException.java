// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.wsdl;

/**
 * A WSDL document that cannot be read, or that does not hold what was asked of it.
 */
public class WsdlException extends Exception {

    public WsdlException(String message) {
        super(message);
    }

    public WsdlException(String message, Throwable cause) {
        super(message, cause);
    }
}
