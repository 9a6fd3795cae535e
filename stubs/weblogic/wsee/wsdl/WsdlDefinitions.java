// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.wsdl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import weblogic.wsee.callback.wsdl.WsdlPartnerLinkType;

/**
 * A WSDL 1.1 document: its port types, bindings, services and partner link types.
 */
public class WsdlDefinitions {

    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    private final Document _document;
    private final List<WsdlService> _services = new ArrayList<WsdlService>();
    private final List<WsdlPartnerLinkType> _partnerLinkTypes = new ArrayList<WsdlPartnerLinkType>();

    WsdlDefinitions(Document document) throws WsdlException {
        _document = document;
        Element root = document.getDocumentElement();
        if (!WSDL_NS.equals(root.getNamespaceURI()) || !"definitions".equals(root.getLocalName()))
            throw new WsdlException("Not a WSDL 1.1 document: " + root.getNodeName());
        String tns = root.getAttribute("targetNamespace");
        Map<QName, WsdlPortType> portTypes = new HashMap<QName, WsdlPortType>();
        Map<QName, WsdlBinding> bindings = new HashMap<QName, WsdlBinding>();
        for (Element e : children(root, WSDL_NS, "portType")) {
            QName name = new QName(tns, e.getAttribute("name"));
            portTypes.put(name, new WsdlPortType(name));
        }
        for (Element e : children(root, WSDL_NS, "binding")) {
            QName name = new QName(tns, e.getAttribute("name"));
            bindings.put(name, new WsdlBinding(name, find(portTypes, qname(e, e.getAttribute("type")), "port type")));
        }
        for (Element e : children(root, WSDL_NS, "service")) {
            WsdlService service = new WsdlService(new QName(tns, e.getAttribute("name")));
            for (Element port : children(e, WSDL_NS, "port"))
                service.addPort(new WsdlPort(new QName(tns, port.getAttribute("name")),
                    find(bindings, qname(port, port.getAttribute("binding")), "binding")));
            _services.add(service);
        }
        for (Element e : children(root, null, "partnerLinkType"))
            _partnerLinkTypes.add(new WsdlPartnerLinkType(e));
    }

    private static <T> T find(Map<QName, T> map, QName name, String what) throws WsdlException {
        T found = map.get(name);
        if (found == null)
            throw new WsdlException("The WSDL has no " + what + " " + name);
        return found;
    }

    /**
     * The child elements of that local name, in that namespace unless it is null.
     */
    public static List<Element> children(Element parent, String namespace, String localName) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())
                && (namespace == null || namespace.equals(n.getNamespaceURI())))
                result.add((Element) n);
        }
        return result;
    }

    /**
     * Resolves a prefixed name written in an attribute of the element.
     */
    public static QName qname(Element e, String value) {
        int colon = value.indexOf(':');
        String prefix = colon < 0 ? null : value.substring(0, colon);
        return new QName(e.lookupNamespaceURI(prefix), value.substring(colon + 1));
    }

    public Iterator<WsdlService> getServices() {
        return _services.iterator();
    }

    /**
     * The extension elements of that kind; only "PartnerLinkType" is known.
     */
    public List<?> getExtensionList(String name) {
        return "PartnerLinkType".equals(name) ? _partnerLinkTypes : Collections.emptyList();
    }

    public void writeToFile(File file, String charset) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, charset);
            t.transform(new DOMSource(_document), new StreamResult(file));
        } catch (TransformerException e) {
            throw new IOException("Could not write " + file, e);
        }
    }
}
