// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.callback.wsdl;

import org.w3c.dom.Element;

import javax.xml.namespace.QName;

import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;

/**
 * A partnerLinkType extension of a WSDL document: the port type of each of its roles.
 */
public class WsdlPartnerLinkType {

    private final Element _element;

    public WsdlPartnerLinkType(Element element) {
        _element = element;
    }

    /**
     * The port type of the role, written as its portType attribute or as a portType child.
     */
    public QName getPortTypeName(String role) throws WsdlException {
        for (Element e : WsdlDefinitions.children(_element, null, "role")) {
            if (!role.equals(e.getAttribute("name")))
                continue;
            if (e.hasAttribute("portType"))
                return WsdlDefinitions.qname(e, e.getAttribute("portType"));
            for (Element portType : WsdlDefinitions.children(e, null, "portType"))
                return WsdlDefinitions.qname(portType, portType.getAttribute("name"));
        }
        throw new WsdlException("The partner link type " + _element.getAttribute("name") + " has no role " + role);
    }
}
