// Stand-in for the application server's web services toolkit, which no registry serves.
package weblogic.wsee.wsdl;

import javax.xml.namespace.QName;

public class WsdlPort {

    private final QName _name;
    private final WsdlBinding _binding;

    WsdlPort(QName name, WsdlBinding binding) {
        _name = name;
        _binding = binding;
    }

    public QName getName() {
        return _name;
    }

    public WsdlBinding getBinding() {
        return _binding;
    }

    public WsdlPortType getPortType() {
        return _binding.getPortType();
    }
}
