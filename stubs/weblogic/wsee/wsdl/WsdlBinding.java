// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.wsdl;

import javax.xml.namespace.QName;

public class WsdlBinding {

    private final QName _name;
    private final WsdlPortType _portType;

    WsdlBinding(QName name, WsdlPortType portType) {
        _name = name;
        _portType = portType;
    }

    public QName getName() {
        return _name;
    }

    public WsdlPortType getPortType() {
        return _portType;
    }
}
