/*
 * Declares a compiler tied to one web service project: build compiles that project's web services
 * and reports progress through the monitor, and getWebServiceProject returns the project it works
 * on.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.webservices.core.util.WebServiceProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds the web services of a project into its web output.
 */
public interface WebServiceProjectCompiler
{
  void build(IProgressMonitor monitor)
    throws CoreException, InvalidWebServiceException, CompilationException;

  WebServiceProject getWebServiceProject();
}
