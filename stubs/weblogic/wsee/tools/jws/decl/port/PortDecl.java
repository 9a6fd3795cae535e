// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.jws.decl.port;

/**
 * One transport a web service is published on.
 */
public class PortDecl {

    private final String _portName;
    private final String _contextPath;
    private final String _serviceUri;
    private final boolean _https;

    public PortDecl(String portName, String contextPath, String serviceUri, boolean https) {
        _portName = portName;
        _contextPath = contextPath;
        _serviceUri = serviceUri;
        _https = https;
    }

    public String getPortName() {
        return _portName;
    }

    public String getContextPath() {
        return _contextPath;
    }

    public String getServiceUri() {
        return _serviceUri;
    }

    public boolean isHttps() {
        return _https;
    }
}
