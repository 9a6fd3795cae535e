// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.wsdl;

import javax.xml.namespace.QName;

public class WsdlPortType {

    private final QName _name;

    WsdlPortType(QName name) {
        _name = name;
    }

    public QName getName() {
        return _name;
    }
}
