// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.tools.jws.build;

import com.bea.util.jam.JClass;
import com.bea.util.jam.JMethod;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;
import weblogic.wsee.tools.jws.decl.WebServiceDecl;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;

/**
 * Builds the web services of one web application: a WSDL 1.1 document per service (RPC style,
 * one operation per public method), and in full mode the descriptors and service sources beside
 * it. The server's own artifacts (servlets, type bindings) are not made.
 */
public class JwsCompiler {

    private final JwsBuildContextImpl _context;
    private final List<WebServiceDecl> _webServices = new ArrayList<WebServiceDecl>();
    private final Map<String, byte[]> _descriptors = new LinkedHashMap<String, byte[]>();
    private File _outputDir;
    private boolean _wsdlOnly;

    public JwsCompiler(JwsBuildContextImpl context) {
        _context = context;
    }

    public JwsBuildContextImpl getJwsBuildContext() {
        return _context;
    }

    public void addWebService(WebServiceDecl webService) {
        _webServices.add(webService);
    }

    public List<WebServiceDecl> getWebServices() {
        return _webServices;
    }

    public File getOutputDir() {
        return _outputDir;
    }

    public void setOutputDir(File outputDir) {
        _outputDir = outputDir;
    }

    public boolean isWsdlOnly() {
        return _wsdlOnly;
    }

    public void setWsdlOnly(boolean wsdlOnly) {
        _wsdlOnly = wsdlOnly;
    }

    public void addDescriptor(File descriptor) throws IOException {
        _descriptors.put(descriptor.getName(), Files.readAllBytes(descriptor.toPath()));
    }

    /**
     * Logs an error for each URI that two services share.
     */
    public void validate() throws WsBuildException {
        if (_webServices.isEmpty())
            throw new WsBuildException("No web service to build");
        Map<String, WebServiceDecl> byUri = new HashMap<String, WebServiceDecl>();
        for (WebServiceDecl ws : _webServices) {
            for (Iterator<PortDecl> ports = ws.getPorts(); ports.hasNext();) {
                PortDecl port = ports.next();
                String uri = port.getContextPath() + "/" + port.getServiceUri();
                WebServiceDecl other = byUri.put(uri, ws);
                if (other != null && other != ws) {
                    LogEvent event = new LogEvent();
                    event.setText("The web services " + other.getJClass().getQualifiedName() + " and "
                        + ws.getJClass().getQualifiedName() + " share the URI " + uri);
                    event.setSourceURI(ws.getJClass().getSourceURI());
                    event.setLine(ws.getJClass().getLine());
                    _context.getLogger().log(EventLevel.ERROR, event);
                }
            }
        }
    }

    public void compile() throws WsBuildException {
        if (_outputDir == null)
            throw new WsBuildException("No output folder is set");
        try {
            for (WebServiceDecl ws : _webServices) {
                if (_wsdlOnly) {
                    write(ws.getWsdlFile(_outputDir), wsdl(ws).getBytes(StandardCharsets.UTF_8));
                    continue;
                }
                write(ws.getWsdlFile(new File(_outputDir, "wsdls")), wsdl(ws).getBytes(StandardCharsets.UTF_8));
                JClass jclass = ws.getJClass();
                File source = ws.getSourceFile();
                write(new File(new File(_outputDir, jclass.getPackageName().replace('.', '/')), source.getName()),
                    Files.readAllBytes(source.toPath()));
            }
            if (!_wsdlOnly) {
                for (Map.Entry<String, byte[]> descriptor : _descriptors.entrySet())
                    write(new File(_outputDir, descriptor.getKey()), descriptor.getValue());
            }
        } catch (IOException e) {
            throw new WsBuildException("Could not write the build's output", e);
        }
        _context.getLogger().log(EventLevel.INFO, "Built " + _webServices.size() + " web service(s) in " + _outputDir);
    }

    private static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    private static String wsdl(WebServiceDecl ws) {
        QName service = ws.getServiceQName();
        String portType = ws.getPortTypeName();
        String binding = service.getLocalPart() + "SoapBinding";
        StringBuilder messages = new StringBuilder();
        StringBuilder operations = new StringBuilder();
        StringBuilder bindings = new StringBuilder();
        String body = "<soap:body use=\"literal\" namespace=\"" + escape(service.getNamespaceURI()) + "\"/>";
        for (JMethod method : ws.getJClass().getMethods()) {
            if (!method.isPublic() || method.isStatic())
                continue;
            String name = method.getSimpleName();
            messages.append("  <message name=\"").append(name).append("\">\n");
            for (int i = 0; i < method.getParameterTypes().length; i++)
                messages.append("    <part name=\"").append(method.getParameterNames()[i]).append("\" type=\"")
                    .append(xsdType(method.getParameterTypes()[i])).append("\"/>\n");
            messages.append("  </message>\n  <message name=\"").append(name).append("Response\">\n");
            if (!"void".equals(method.getReturnType()))
                messages.append("    <part name=\"return\" type=\"").append(xsdType(method.getReturnType())).append("\"/>\n");
            messages.append("  </message>\n");
            operations.append("    <operation name=\"").append(name).append("\">\n      <input message=\"tns:")
                .append(name).append("\"/>\n      <output message=\"tns:").append(name).append("Response\"/>\n    </operation>\n");
            bindings.append("    <operation name=\"").append(name).append("\">\n      <soap:operation soapAction=\"\"/>\n")
                .append("      <input>").append(body).append("</input>\n      <output>").append(body)
                .append("</output>\n    </operation>\n");
        }
        StringBuilder ports = new StringBuilder();
        for (Iterator<PortDecl> it = ws.getPorts(); it.hasNext();) {
            PortDecl port = it.next();
            String address = (port.isHttps() ? "https://localhost:7002/" : "http://localhost:7001/")
                + port.getContextPath() + "/" + port.getServiceUri();
            ports.append("    <port name=\"").append(port.getPortName()).append("\" binding=\"tns:").append(binding)
                .append("\">\n      <soap:address location=\"").append(escape(address)).append("\"/>\n    </port>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<definitions name=\"" + service.getLocalPart() + "\" targetNamespace=\"" + escape(service.getNamespaceURI())
            + "\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"" + escape(service.getNamespaceURI()) + "\">\n"
            + messages
            + "  <portType name=\"" + portType + "\">\n" + operations + "  </portType>\n"
            + "  <binding name=\"" + binding + "\" type=\"tns:" + portType + "\">\n"
            + "    <soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n" + bindings
            + "  </binding>\n"
            + "  <service name=\"" + service.getLocalPart() + "\">\n" + ports + "  </service>\n"
            + "</definitions>\n";
    }

    private static String xsdType(String javaType) {
        switch (javaType) {
            case "java.lang.String": case "String": return "xsd:string";
            case "int": case "long": case "short": case "byte": case "boolean": case "float": case "double":
                return "xsd:" + javaType;
            default: return "xsd:anyType";
        }
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
