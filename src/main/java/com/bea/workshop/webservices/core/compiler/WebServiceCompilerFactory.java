/*
 * Builds WebServiceCompilerImpl instances for three uses: every web service in a project, the WSDL
 * of one Java file, or just the first service URI of one file. Each compiler gets a class loader
 * over the Java project's full classpath whose parent is the loader of the WebLogic JwsCompiler.
 * Each service is handed over as a Jws made by JwsFactory. The single-file variants turn an
 * invalid web service into a null result instead of an exception.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.common.util.jdt.ClasspathUtil;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.runtimes.WSRuntimeImpl;
import com.bea.workshop.webservices.core.util.WebServiceProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import weblogic.wsee.tools.jws.build.JwsCompiler;
import weblogic.wsee.tools.logging.Logger;

public class WebServiceCompilerFactory
{
  private WebServiceCompilerFactory() {}

  /**
   * Returns a compiler for all web services in the given project, or null
   * if the project has none.
   */
  public static WebServiceCompilerImpl forProject(WebServiceProject wsProject, Logger logger)
    throws WebServicesException,
      InvalidWebServiceException
  {
    // A project without web services gets no compiler, so callers must handle null.
    Collection<ICompilationUnit> units = wsProject.findWebServices();
    if (units.isEmpty())
      return null;

    WebServiceCompilerImpl compiler =
      new WebServiceCompilerImpl(
        wsProject, logger, buildClassLoader(wsProject.getJavaProject()));
    compiler.setOutputFolder(wsProject.getProject().getFolder("tmp"));
	  // A JwsFactory failure on any unit aborts the whole call with its exception, so no partly
	  // filled compiler is returned.
	  for (ICompilationUnit unit : units)
    {
      compiler.addWebService(new JwsFactory(unit).createJws());
    }
    return compiler;
  }

  /**
   * Return a compiler which will only generate the wsdl associated with the
   * Java file. The output folder is the folder containing the Java file. 
   */
  public static WebServiceCompiler forWsdlOnly(ICompilationUnit unit)
    throws WebServicesException
  {
    try
    {
      JwsFactory f = new JwsFactory(unit);
      IFile file = f.getTypeFile();
      // The project is taken from the type's source file, and the generated WSDL lands in that
      // file's folder.
      IJavaProject javaProject = JavaCore.create(file.getProject());
      WebServiceCompilerImpl compiler = 
        new WebServiceCompilerImpl(new WebServiceProject(javaProject),
          new JwsLogger(), buildClassLoader( javaProject ));
      compiler.setOutputFolder(file.getParent());
      compiler.setWsdlOnly(true);
      compiler.addWebService(f.createJws());
      return compiler;
    }
    catch (InvalidWebServiceException iwse)
    {
      // An invalid web service gives null, while a WebServicesException still propagates.
      return null;
    }
  }

  /**
   * Returns the first uri value for the Java file.
   */
  public static String getFirstServiceURI(ICompilationUnit unit)
    throws WebServicesException
  {
    try
    {
      JwsFactory f = new JwsFactory(unit);
      IFile file = f.getTypeFile();
      IJavaProject javaProject = JavaCore.create(file.getProject());
      WebServiceCompilerImpl compiler = 
        new WebServiceCompilerImpl(new WebServiceProject(javaProject),
          new JwsLogger(), buildClassLoader( javaProject ));
      return compiler.getFirstServiceUri(f.createJws());
    }
    catch (InvalidWebServiceException iwse)
    {
      return null;
    }
  }
  
  private static ClassLoader buildClassLoader(IJavaProject jp)
    throws WebServicesException
  {
    try
    {
      List<IPath> paths = ClasspathUtil.createClasspath(jp);
      List<File> files = new ArrayList<File>(paths.size());
      for (IPath path : paths)
      {
        File f = path.toFile();
        // The assert only runs with assertions enabled; otherwise a missing classpath entry is
        // passed on unchanged.
        assert f.exists();
        files.add(f);
      }
      
      // Any failure while computing the classpath or creating the loader is wrapped in a
      // WebServicesException.
      return 
        WSRuntimeImpl._factory.createClassLoader( 
          files, 
          JwsCompiler.class.getClassLoader() );
    }
    catch (Exception e)
    {
      throw new WebServicesException(e);
    }
  }
}
