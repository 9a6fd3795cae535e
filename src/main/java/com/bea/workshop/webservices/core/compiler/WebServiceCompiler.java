/*
 * Contract of a web services compiler: compile builds the services, validate only reports their
 * faults, and getWsdlFileFor finds a service's WSDL by class name, which the example calls after
 * compile.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

/**
 * Builds, or only validates, a set of web services.
 */
public interface WebServiceCompiler
{
  void compile() throws WebServicesException, CompilationException;

  /**
   * Reports the faults of the given services (all when null) to the compiler's logger.
   */
  void validate(Collection<TypeDeclaration> types);

  IFile getWsdlFileFor(String className);
}
