/*
 * Turns a compilation unit into the class model and source file that a Jws needs, doing all the
 * work in the constructor. The unit's primary type is looked up through the Eclipse APT mirror
 * environment and its source file is located. A JAM service whose class builder reads that mirror
 * environment then loads the class model by its qualified name. Any missing step throws
 * InvalidWebServiceException before the JAM work starts.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.util.jam.JClass;
import com.bea.util.jam.JamClassLoader;
import com.bea.util.jam.JamService;
import com.bea.util.jam.JamServiceFactory;
import com.bea.util.jam.JamServiceParams;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.util.MirrorUtil;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.TypeDeclaration;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.apt.core.env.EnvironmentFactory;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

public final class JwsFactory
{
  private JClass _jclass;
  private IFile  _mirrorTypeFile;
  
  public JwsFactory(ICompilationUnit unit)
    throws WebServicesException,
      InvalidWebServiceException
  {
    final IType type = unit.findPrimaryType();
    final IJavaProject javaProject = unit.getJavaProject();

    // A unit without a primary type is reported as a Java error under the unit's name.
    if (type == null)
      throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(unit.getElementName());

    final AnnotationProcessorEnvironment env =
      EnvironmentFactory.getEnvironment(unit, javaProject);
    final TypeDeclaration mirrorType =
      env.getTypeDeclaration(type.getFullyQualifiedName());

    if (mirrorType == null)
      throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(unit.getElementName());

    _mirrorTypeFile = MirrorUtil.findFile(mirrorType);

    // The mirror type must map back to a workspace file, because callers take the project from it.
    if (_mirrorTypeFile == null)
      throw InvalidWebServiceException.InvalidServiceReason.NO_FILE.exception(
        mirrorType.getQualifiedName());

    try  {
      JamServiceFactory jsf = JamServiceFactory.getInstance();
      JamServiceParams params = jsf.createServiceParams();
      WlwMirrorClassBuilder builder =
        new WlwMirrorClassBuilder(env, javaProject);
      params.addClassBuilder(builder);
      JamService js = jsf.createService(params);
      final JamClassLoader jcl = js.getClassLoader();
      _jclass = jcl.loadClass(mirrorType.getQualifiedName());
    }
    catch (IOException ioe) {
      // An IOException from building the JAM service is rethrown as a WebServicesException.
      throw new WebServicesException(ioe);
    }
  }
  
  public IFile getTypeFile() { return _mirrorTypeFile; }

  /**
   * Each call builds a new Jws around the same class model and file.
   */
  public Jws createJws() {
    return new Jws(_jclass, _mirrorTypeFile);
  }
}
