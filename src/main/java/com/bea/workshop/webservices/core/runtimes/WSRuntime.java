/*
 * Declares the entry points of a web services runtime: compilers for a whole project or for one
 * JWS, with or without an APT environment, the service URI and name, whether HTTPS traffic is
 * required, and WSDL analysis into an IGenInfo. close releases held resources and is a no-op here,
 * so subclasses override it only when they hold something.
 */
package com.bea.workshop.webservices.core.runtimes;

import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException;
import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.compiler.WebServiceProjectCompiler;
import com.bea.workshop.webservices.core.gen.IGenInfo;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;

/**
 * The web services runtime that other plug-ins call: building, validating and describing JWS
 * classes, and analysing WSDL files.
 */
public abstract class WSRuntime {

    public abstract WebServiceProjectCompiler getWebServiceProjectCompiler();

    public abstract WebServiceCompiler getWebServiceCompiler(AnnotationProcessorEnvironment env)
        throws WebServicesException, InvalidWebServiceException;

    public abstract WebServiceCompiler getWebServiceCompiler() throws WebServicesException;

    /**
     * Both setters return the runtime, so a caller can chain setProject and setCompilationUnit
     * before asking for the service URI or a compiler.
     */
    public abstract WSRuntime setProject(WebServiceProject project);

    public abstract WSRuntime setCompilationUnit(ICompilationUnit unit);

    public abstract String getServiceUri() throws WebServicesException, InvalidWebServiceException;

    public abstract String getWSServiceName();

    public abstract boolean requiresHttpsTraffic();

    public abstract void analyzeWsdl(IGenInfo info, IProgressMonitor aMonitor) throws InvocationTargetException;

    /**
     * The IGenInfo made here is what analyzeWsdl then fills.
     */
    public abstract IGenInfo createGenInfo(IFile file);

    /**
     * Releases what the runtime holds; this base holds nothing.
     */
    public void close() {
    }
}
