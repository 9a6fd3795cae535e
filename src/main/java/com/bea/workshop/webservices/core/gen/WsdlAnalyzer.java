/*
 * Parses the WSDL file held by a GenInfo and hands the definitions back to it. It reports two
 * units of progress and marks the info complete only when the WSDL declares at least one service.
 */
package com.bea.workshop.webservices.core.gen;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;
import weblogic.wsee.wsdl.WsdlFactory;

public class WsdlAnalyzer {

    /**
     * The process-- 1) load the WSDL
     *
     * @throws WsdlException
     */
    public static void analyzeWsdl(GenInfo info, IProgressMonitor aMonitor) throws WsdlException {
        load(info, aMonitor);
    }

    private static void load(GenInfo info, IProgressMonitor aMonitor) throws WsdlException {

        // create a file url from the location of the wsdl file
        IFile aWsdlFile = info.getWsdlFile();
        String wsdlPath = aWsdlFile.getLocation().toOSString();
        String aWsdlUrlString = wsdlPath.startsWith("/") ? "file://" : "file:///";
        aWsdlUrlString += wsdlPath;

        // parse the wsdl
        WsdlDefinitions defs = WsdlFactory.getInstance().parse(aWsdlUrlString);

        // One unit after parsing, one after the info is filled; a parse failure throws before
        // either unit is reported.
        aMonitor.worked(1);
        info.setWsdlDefinitions(defs);
        if (info.getServiceCount() > 0) {
            info.setInfoComplete(true);
        }
        aMonitor.worked(1);
    }
}
