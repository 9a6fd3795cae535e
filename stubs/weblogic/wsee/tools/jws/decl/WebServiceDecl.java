// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.jws.decl;

import com.bea.util.jam.JAnnotation;
import com.bea.util.jam.JClass;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;
import weblogic.wsee.util.JamUtil;
import weblogic.wsee.util.StringUtil;

/**
 * One JWS as the build sees it: its service name, port type and ports, following JSR-181's
 * defaults where its annotations are silent.
 */
public class WebServiceDecl {

    static final String WEB_SERVICE = "javax.jws.WebService";

    private final JwsBuildContextImpl _context;
    private final String _contextRoot;
    private final JClass _jclass;
    private final List<PortDecl> _ports = new ArrayList<PortDecl>();

    WebServiceDecl(JwsBuildContextImpl context, String contextRoot, JClass jclass) {
        _context = context;
        _contextRoot = contextRoot;
        _jclass = jclass;
        addPort(jclass.getAnnotation("weblogic.jws.WLHttpTransport"), false);
        addPort(jclass.getAnnotation("weblogic.jws.WLHttpsTransport"), true);
        if (_ports.isEmpty())
            _ports.add(new PortDecl(jclass.getSimpleName() + "Port", contextRoot, jclass.getSimpleName(), false));
    }

    private void addPort(JAnnotation transport, boolean https) {
        if (transport == null)
            return;
        String uri = JamUtil.getAnnotationStringValue(transport, "serviceUri");
        String contextPath = JamUtil.getAnnotationStringValue(transport, "contextPath");
        _ports.add(new PortDecl(_jclass.getSimpleName() + (https ? "HttpsPort" : "Port"),
            StringUtil.isEmpty(contextPath) ? _contextRoot : contextPath,
            StringUtil.isEmpty(uri) ? _jclass.getSimpleName() : uri, https));
    }

    public JClass getJClass() {
        return _jclass;
    }

    public QName getServiceQName() {
        JAnnotation ws = _jclass.getAnnotation(WEB_SERVICE);
        String name = JamUtil.getAnnotationStringValue(ws, "serviceName");
        String namespace = JamUtil.getAnnotationStringValue(ws, "targetNamespace");
        if (StringUtil.isEmpty(namespace)) {
            // JSR-181: the package's names reversed, as a host name
            String[] names = _jclass.getPackageName().split("\\.");
            StringBuilder host = new StringBuilder();
            for (int i = names.length - 1; i >= 0; i--)
                host.append(names[i]).append(i > 0 ? "." : "");
            namespace = "http://" + host + "/";
        }
        return new QName(namespace, StringUtil.isEmpty(name) ? _jclass.getSimpleName() + "Service" : name);
    }

    public String getPortTypeName() {
        String name = JamUtil.getAnnotationStringValue(_jclass.getAnnotation(WEB_SERVICE), "name");
        return StringUtil.isEmpty(name) ? _jclass.getSimpleName() : name;
    }

    public Iterator<PortDecl> getPorts() {
        return _ports.iterator();
    }

    public File getWsdlFile(File folder) {
        return new File(folder, getServiceQName().getLocalPart() + ".wsdl");
    }

    public File getSourceFile() {
        return new File(_jclass.getSourceURI());
    }

    /**
     * Logs an error through the build context for each rule of JSR-181 the class breaks.
     */
    public void validate() {
        int modifiers = _jclass.getModifiers();
        if (_jclass.isInterface())
            error("must be a class, not an interface");
        else if (Modifier.isAbstract(modifiers))
            error("must not be abstract");
        if (!Modifier.isPublic(modifiers))
            error("must be public");
        if (Modifier.isFinal(modifiers))
            error("must not be final");
    }

    private void error(String fault) {
        LogEvent event = new LogEvent();
        event.setText("The web service class " + _jclass.getQualifiedName() + " " + fault);
        event.setSourceURI(_jclass.getSourceURI());
        event.setLine(_jclass.getLine());
        _context.getLogger().log(EventLevel.ERROR, event);
    }
}
