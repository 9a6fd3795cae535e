// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public class WsdlService {

    private final QName _name;
    private final List<WsdlPort> _ports = new ArrayList<WsdlPort>();

    WsdlService(QName name) {
        _name = name;
    }

    public QName getName() {
        return _name;
    }

    public Iterator<WsdlPort> getPorts() {
        return _ports.iterator();
    }

    void addPort(WsdlPort port) {
        _ports.add(port);
    }

    /**
     * The port types of the service's ports, each once.
     */
    public Iterator<WsdlPortType> getPortTypes() {
        Set<WsdlPortType> portTypes = new LinkedHashSet<WsdlPortType>();
        for (WsdlPort port : _ports)
            portTypes.add(port.getPortType());
        return portTypes.iterator();
    }
}
