/*
 * Holds the state for generating Java from one WSDL file: the file, its parsed definitions, the
 * services it declares, the user's choices, and flags to show the user. setWsdlDefinitions fills
 * this state. It copies the services out of the definitions, selects the first one, and derives
 * interface and implementation file names for each port type. getItems then offers one selectable
 * item per port, and setSelected records the chosen item. After that, the selected service, source
 * binding and file names come from that item rather than from the defaults. Until definitions are
 * set, most lookups return 0, null or an empty result.
 */
package com.bea.workshop.webservices.core.gen;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;

import weblogic.wsee.bind.TypeFamily;
import weblogic.wsee.callback.wsdl.WsdlPartnerLinkType;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlPortType;
import weblogic.wsee.wsdl.WsdlService;
import weblogic.xml.schema.binding.internal.NameUtil;

public class GenInfo implements IGenInfo {

    private static final String JAVA_EXT = ".java";

    /**
     * Gives FooImpl.java beside Foo.java for the same class name.
     */
    private static final String WEB_SERVICE_IMPL_SUFFIX = "Impl" + JAVA_EXT;

    /**
     * Services of the definitions in iterator order, null until setWsdlDefinitions runs; its first
     * entry becomes the default selection.
     */
    private WsdlService[] services = null;

    private WsdlService selectedService = null;

    /**
     * Id of the TYLAR family until setSelectedTypeFamily replaces it.
     */
    private String selectedTypeFamily = TypeFamily.TYLAR.getId();

    /**
     * Cache filled by the first getTypeFamilies call.
     */
    private String[] typeFamilies = null;

    /**
     * Set to true by WsdlAnalyzer only when the parsed WSDL declares at least one service.
     */
    private boolean infoComplete = false;

    private IFile wsdlFile = null;

    private WsdlDefinitions wsdlDefinitions = null;

    private boolean generatingNewTypes = false;

    /**
     * Stays null until setSelected runs; the getter then falls back to the binding of the first
     * port.
     */
    private QName srcBindingName = null;

    private boolean showLibNotFound = false;

    private boolean showMultiLibFound = false;

    private boolean notAWebApp = false;

    // Interface and implementation file names derived from the port types of all services
    private List<String> _interfaceFilenames = new ArrayList<String>();

    /**
     * Runs parallel to _interfaceFilenames: index i of both lists comes from the same port type.
     */
    private List<String> _implFilenames = new ArrayList<String>();

    public GenInfo(IFile wsdlFile) {
        this.wsdlFile = wsdlFile;
    }

    public boolean generatingNewTypes() {
        return generatingNewTypes;
    }

    public void setGeneratingNewTypes(boolean value) {
        generatingNewTypes = value;
    }

    /**
     * setServices must run before analyzeWsdl, because analyzeWsdl walks the services array it
     * builds.
     */
    public void setWsdlDefinitions(WsdlDefinitions wsdlDefs) {
        this.wsdlDefinitions = wsdlDefs;
        setServices();
        analyzeWsdl();
    }

    public IFile getWsdlFile() {
        return this.wsdlFile;
    }

    public void setInfoComplete(boolean value) {
        this.infoComplete = value;
    }

    public boolean getInfoComplete() {
        return this.infoComplete;
    }

    /**
     * Reads the same flag as getInfoComplete.
     */
    public boolean infoIsComplete() {
        return this.infoComplete;
    }

    public int getServiceCount() {
        if (this.services == null) {
            return 0;
        } else {
            return this.services.length;
        }
    }

    public WsdlService[] getServices() {
        return this.services;
    }

    public QName getSelectedServiceName() {
        if (this.selectedService == null) {
            return null;
        } else {
            return this.selectedService.getName();
        }
    }

    /**
     * With no binding chosen through setSelected, the result is worked out on each call from the
     * first port of the selected service and is not stored. With no selected service or no ports,
     * it stays null.
     */
    public QName getSelectedSrcBindingName() {
        if (this.srcBindingName == null && this.selectedService != null) {
            // Defaults to the binding of the first port ...
            Iterator<WsdlPort> ports = this.selectedService.getPorts();
            if (ports.hasNext()) {
                WsdlPort port = ports.next();
                return port.getBinding().getName();
            }
        }
        return this.srcBindingName;
    }

    private void setSelectedSrcBindingName(QName name) {
        this.srcBindingName = name;
    }

    public WsdlService getSelectedService() {
        return selectedService;
    }

    private void setSelectedService(WsdlService selectedService) {
        this.selectedService = selectedService;
    }

    public void setSelectedTypeFamily(String tf) {
        this.selectedTypeFamily = tf;
    }

    public WsdlDefinitions getWsdlDefinitions() {
        return this.wsdlDefinitions;
    }

    /**
     * Builds the list once and caches it, so later changes to the registered type families are not
     * seen. The order follows the key set's iterator.
     */
    public String[] getTypeFamilies() {

        if (this.typeFamilies != null) {
            return this.typeFamilies;
        }

        Set<String> s = TypeFamily.getTypeFamilyKeys();
        ArrayList<String> tfs = new ArrayList<String>();
        Iterator<String> tfi = s.iterator();

        while (tfi.hasNext()) {
            String tf = tfi.next();
            // Every key is kept except the ids of NO_COMPLEX_TYPES and XMLBEANS.
            if (TypeFamily.NO_COMPLEX_TYPES.getId().equals(tf) || TypeFamily.XMLBEANS.getId().equals(tf)) {
                // skip it
            } else {
                tfs.add(tf);
            }
        }

        this.typeFamilies = tfs.toArray(new String[tfs.size()]);
        return this.typeFamilies;
    }

    public String getSelectedTypeFamily() {
        return this.selectedTypeFamily;
    }

    public boolean showLibNotFound() {
        return this.showLibNotFound;
    }

    public void setShowLibNotFound(boolean libNotFound) {
        this.showLibNotFound = libNotFound;
    }

    public boolean showMultiLibFound() {
        return showMultiLibFound;
    }

    public void setShowMultiLibFound(boolean value) {
        this.showMultiLibFound = value;
    }

    /**
     * @return a value indicating that there is no valid server root directory or that the selected directory is not
     *         within a web application.
     */
    public boolean isNotAWebApp() {
        return notAWebApp;
    }

    /**
     * Set a value indicating that there is no valid server root directory or that the selected directory is not
     * within a web application.
     */
    public void setNotAWebApp(boolean notAWebApp) {
        this.notAWebApp = notAWebApp;
    }

    /**
     * Returns true as soon as any one service has two or more ports, reading at most two ports per
     * service. Returns false when services is null or every service has zero or one port.
     */
    public boolean hasComplexServices() {
        if (services != null) {
            for (WsdlService service : services) {
                Iterator<WsdlPort> portsIter = service.getPorts();
                if (portsIter.hasNext()) {
                    portsIter.next();
                    if (portsIter.hasNext()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * @return the list of interface filenames derived from the port types of all services
     */
    public List<String> getInterfaceFileNames() {
        return Collections.unmodifiableList(_interfaceFilenames);
    }

    public List<String> getImplementationFileNames() {
        return Collections.unmodifiableList(_implFilenames);
    }

    /**
     * Find the interface filename and implementation filename for every port type of every service.
     */
    private void analyzeWsdl() {
        // Walks port types rather than ports, so each port type yields one pair of names for each
        // service that lists it. Entries that are not a WsdlPortType are ignored.
        if (services != null) {
            for (WsdlService wsdlServ : services) {
                Iterator pi = wsdlServ.getPortTypes();
                while (pi.hasNext()) {
                    Object nextP = pi.next();
                    if (nextP instanceof WsdlPortType) {
                        WsdlPortType wPortT = (WsdlPortType) nextP;
                        String ifcName = wPortT.getName().getLocalPart();
                        // For a port type whose JAX-RPC class name is Foo, the lists gain Foo.java
                        // and FooImpl.java at the same index.
                        ifcName = NameUtil.getJAXRPCClassName(ifcName);
                        _interfaceFilenames.add(ifcName + JAVA_EXT);
                        _implFilenames.add(ifcName + WEB_SERVICE_IMPL_SUFFIX);
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list when no definitions are set. Otherwise it returns a new mutable list
     * ordered by service, then by port.
     */
    public List<IGenInfo.Item> getItems(boolean onlyCallbacks) {
        if (services == null) {
            return Collections.emptyList();
        }
        List<IGenInfo.Item> items = new ArrayList<IGenInfo.Item>();
        for (WsdlService service : services) {
            addGenInfoItems(items, service, onlyCallbacks);
        }
        return items;
    }

    /**
     * Adds a GenInfoItem for each port in the specified service. Callback ports are skipped unless onlyCallbacks is
     * set. If the service has multiple ports, the port name is appended to the full service name.
     */
    private void addGenInfoItems(List<IGenInfo.Item> items, WsdlService service, boolean onlyCallbacks) {
        List<WsdlPort> ports = getPorts(service);
        for (WsdlPort port : ports) {
            // With onlyCallbacks false, ports whose port type is the Callback role of a partner
            // link are left out; with it true, no port is skipped.
            if (!onlyCallbacks && isCallbackService(port)) {
                continue;
            }
            // The size counts every port of the service, skipped callback ports included. So a
            // service with one regular and one callback port still puts the port name into its
            // item's name.
            items.add(new GenInfoItem(service, port, ports.size() > 1));
        }
    }

    /**
     * Rebuilt from the definitions on every call, and needs setWsdlDefinitions to have run.
     * Objects under the PartnerLinkType key that are not WsdlPartnerLinkType are dropped.
     */
    private List<WsdlPartnerLinkType> getPartnerLinks() {
        List<WsdlPartnerLinkType> partnerLinks = new ArrayList<WsdlPartnerLinkType>();
        for (Iterator it = getWsdlDefinitions().getExtensionList("PartnerLinkType").iterator(); it.hasNext(); ) {
            Object extension = it.next();
            if (extension instanceof WsdlPartnerLinkType) {
                partnerLinks.add((WsdlPartnerLinkType) extension);
            }
        }
        return partnerLinks;
    }

    /**
     * A port counts as a callback when the name of its binding's port type equals the Callback
     * role port type of any partner link. A WsdlException from one partner link is logged, and the
     * search goes on with the next.
     */
    private boolean isCallbackService(WsdlPort port) {
        QName qname = port.getBinding().getPortType().getName();
        for (WsdlPartnerLinkType partnerLink : getPartnerLinks()) {
            try {
                QName callbackPortType = partnerLink.getPortTypeName("Callback");
                if (!callbackPortType.equals(qname)) {
                    continue;
                }
                return true;
            } catch (WsdlException we) {
                LoggingService.logException(WebServicesCorePlugin.getDefault(), we);
            }
        }
        return false;
    }

    /**
     * Copies the iterator into a list so the port count is known before items are built.
     */
    private List<WsdlPort> getPorts(WsdlService service) {
        List<WsdlPort> result = new ArrayList<WsdlPort>();
        Iterator<WsdlPort> iter = service.getPorts();
        while (iter.hasNext()) {
            result.add(iter.next());
        }
        return result;
    }

    private GenInfoItem _selectedItem;

    /**
     * Accepts only GenInfoItem instances made by getItems; any other Item fails the assertion when
     * assertions are on, or the cast otherwise. The item, the selected service and the source
     * binding are updated together, so the file name and binding getters agree.
     */
    public void setSelected(IGenInfo.Item item) {
        assert item instanceof GenInfoItem;
        GenInfoItem gii = (GenInfoItem) item;
        _selectedItem = gii;
        setSelectedService(gii.getService());
        setSelectedSrcBindingName(gii.getSrcBindingName());
    }

    /**
     * Fixes all of its names when built. The interface and implementation file names come from the
     * port's port type, the source binding from the port's binding, and the display name from the
     * service's local name.
     */
    private final class GenInfoItem implements IGenInfo.Item {

        private WsdlService _service;

        private String _fullName;

        private QName _srcBindingName;

        private String _implFileName;

        private String _interfaceFileName;

        public GenInfoItem(WsdlService service, WsdlPort port, boolean includePortInName) {
            _service = service;
            String ifcName = NameUtil.getJAXRPCClassName(port.getPortType().getName().getLocalPart());
            _interfaceFileName = ifcName + JAVA_EXT;
            _implFileName = ifcName + WEB_SERVICE_IMPL_SUFFIX;
            _srcBindingName = port == null ? null : port.getBinding().getName();
            // For service StockService, port StockPortA and includePortInName true, the full name
            // is "StockService StockPortA", joined by one space.
            _fullName = _service.getName().getLocalPart();
            if (includePortInName) {
                _fullName = _fullName + ' ' + port.getName().getLocalPart();
            }
        }

        public WsdlService getService() {
            return _service;
        }

        public QName getSrcBindingName() {
            return _srcBindingName;
        }

        public String getFullName() {
            return _fullName;
        }

        public String getInterfaceFileName() {
            return _interfaceFileName;
        }

        public String getImplementationFileName() {
            return _implFileName;
        }
    }

    /**
     * Looks only at the first service: true when it has at least one port, even if later services
     * have none.
     */
    public boolean hasPorts() {
        return this.services != null && this.services.length > 0 && services[0].getPorts().hasNext();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException with the index and size when the index is too large or
     * services is null. A negative index fails on the array access itself.
     */
    public String getServiceName(int serviceIndex) {
        if (this.services != null && this.services.length > serviceIndex) {
            return services[serviceIndex].getName().getLocalPart();
        } else {
            throw new ArrayIndexOutOfBoundsException("Service index: " + serviceIndex
                                                     + " services size: "
                                                     + ((services == null) ? 0 : services.length));
        }
    }

    /**
     * Requires wsdlDefinitions to be set. Selects the first service, or none when the WSDL
     * declares no services.
     */
    private void setServices() {
        ArrayList<WsdlService> result = new ArrayList<WsdlService>();
        Iterator<WsdlService> iter = this.wsdlDefinitions.getServices();
        while (iter.hasNext()) {
            WsdlService service = iter.next();
            result.add(service);
        }
        this.services = result.toArray(new WsdlService[result.size()]);
        this.selectedService = getServiceCount() > 0 ? this.services[0] : null;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.webservices.core.gen.IGenInfo#getSelectedImplementationFileName()
     */
    public String getSelectedImplementationFileName() {
        // Prefers the item chosen through setSelected. Without one, it falls back to the name
        // derived from the first port type of the first service, and to null when no port types
        // were found.
        if (_selectedItem != null) {
            return _selectedItem.getImplementationFileName();
        } else if (_implFilenames != null && _implFilenames.size() > 0) {
            return _implFilenames.get(0);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.bea.workshop.webservices.core.gen.IGenInfo#getSelectedInterfaceFileName()
     */
    public String getSelectedInterfaceFileName() {
        // Uses the same fallback order as getSelectedImplementationFileName.
        if (_selectedItem != null) {
            return _selectedItem.getInterfaceFileName();
        } else if (_interfaceFilenames != null && _interfaceFilenames.size() > 0) {
            return _interfaceFilenames.get(0);
        }
        return null;
    }

}
