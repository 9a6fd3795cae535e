/*
 * Declares the state shared between analysing a WSDL and generating code from it: the parsed
 * definitions and source file, the services and ports found, flags for conditions to report to the
 * user, and the selections made among services, bindings, type families and items. WSRuntime
 * creates an instance with createGenInfo and fills it with analyzeWsdl.
 */
package com.bea.workshop.webservices.core.gen;

import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;

import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlService;

/**
 * What the analysis of a WSDL found, and the choices made for generating code from it.
 */
public interface IGenInfo {

    /**
     * One port of a service that code can be generated for.
     */
    interface Item {

        /**
         * An item names its port in full, along with the two file names that code generated for it
         * uses.
         */
        String getFullName();

        String getInterfaceFileName();

        String getImplementationFileName();
    }

    boolean generatingNewTypes();

    void setGeneratingNewTypes(boolean value);

    void setWsdlDefinitions(WsdlDefinitions wsdlDefs);

    WsdlDefinitions getWsdlDefinitions();

    IFile getWsdlFile();

    void setInfoComplete(boolean value);

    boolean getInfoComplete();

    boolean infoIsComplete();

    int getServiceCount();

    WsdlService[] getServices();

    String getServiceName(int serviceIndex);

    QName getSelectedServiceName();

    QName getSelectedSrcBindingName();

    WsdlService getSelectedService();

    void setSelectedTypeFamily(String tf);

    String[] getTypeFamilies();

    String getSelectedTypeFamily();

    boolean showLibNotFound();

    void setShowLibNotFound(boolean libNotFound);

    boolean showMultiLibFound();

    void setShowMultiLibFound(boolean value);

    boolean isNotAWebApp();

    void setNotAWebApp(boolean notAWebApp);

    boolean hasComplexServices();

    boolean hasPorts();

    List<String> getInterfaceFileNames();

    List<String> getImplementationFileNames();

    /**
     * With false no item is filtered out; the test expects three items for its example WSDL when
     * no port plays a callback role.
     */
    List<Item> getItems(boolean onlyCallbacks);

    void setSelected(Item item);

    String getSelectedImplementationFileName();

    String getSelectedInterfaceFileName();
}
