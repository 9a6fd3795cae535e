/*
 * Wraps a web service class model and its source file as the service description handed to the
 * WebLogic web service compiler. Only the class, the file and the interface archive carry data;
 * ports, encoding, include schemas and the XmlBean jar are reported as absent. The archive is
 * found by reading endpointInterface from the javax.jws.WebService annotation, resolving that type
 * in the file's Java project and keeping it only when it comes from a jar inside the workspace.
 * getCowReader builds on getCowFile, loading a reader from that archive the first time it is asked
 * and reusing the result, even a null, afterwards.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.util.jam.JAnnotation;
import com.bea.util.jam.JClass;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.runtimes.WSRuntimeImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import weblogic.wsee.tools.jws.build.JwsInfo;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.util.JamUtil;
import weblogic.wsee.util.StringUtil;
import weblogic.wsee.util.cow.CowReader;

public class Jws implements JwsInfo
{
  private JClass _jclass;
  private IFile _file;
  
  private boolean _cowFileComputed = false;
  private IFile _cowFile = null;

  /**
   * Set once getCowReader has run, so a null _cowReader then means no archive rather than not yet
   * looked up.
   */
  private boolean _cowReaderComputed = false;
  private CowReader _cowReader = null;
  
  public Jws(JClass jclass, IFile file) {
    _jclass = jclass;
    _file = file;
  }
  
  public IFile getFile() {
    return _file;
  }
  
  /**
   * Returns the workspace jar holding the endpoint interface, or null when the class names none or
   * the type is not found in such a jar.
   */
  public IFile getCowFile() {
    if (! _cowFileComputed)
      _cowFile = Jws.findCowFile(getJClass(), getFile());
      
    return _cowFile;
  }

  public JClass getJClass() {
    return _jclass;
  }

  /**
   * Reports no ports by returning an empty iterator; the getters below likewise return null for
   * encoding, schemas and jar.
   */
  public Iterator<PortDecl> getPorts() {
    return Collections.<PortDecl>emptyList().iterator();
  }

  public String getOutputEncoding() {
    return null;
  }

  public File[] getIncludeSchemas() {
    return null;
  }

  public CowReader getCowReader() {
    if (! _cowReaderComputed) {
      IFile cowFile = getCowFile();
      
      if (cowFile != null)
        _cowReader = Jws.getCowReader(cowFile);
        
      _cowReaderComputed = true;
    }

    return _cowReader;
  }

  /**
   * Reads the endpointInterface of the WebService annotation on the given
   * class and looks for the archive in the project that contains that type.
   * @param jclass the web service class
   * @param file the source file of the web service
   * @return the IFile of the archive containing the endpoint interface, or null
   */
  private static IFile findCowFile(JClass jclass, IFile file) {
    JAnnotation webServiceAnno;

    // A NullPointerException while reading the annotation is taken as no archive.
    try {  
      webServiceAnno = jclass.getAnnotation("javax.jws.WebService");
    }
    catch (NullPointerException npe) {
      return null;
    }
      
    String endpointInterfaceName = Jws.getValue(webServiceAnno, "endpointInterface", null);

    if (endpointInterfaceName != null) {
	    // The type is resolved in the project that owns the source file, so only that project's
	    // classpath is searched.
	    IJavaProject javaProject = JavaCore.create(file.getProject());

      if (javaProject != null) {
        IFile cowFile = Jws.findCowFile(javaProject, endpointInterfaceName);

        if (cowFile != null)
          return cowFile;
      }
    }    

    return null;
  }

  /**
   * Logs a Java model failure and returns null, so callers see the same result as for a type that
   * is not in a workspace jar.
   */
  public static IFile findCowFile(IJavaProject javaProject, String typeName) {
    try {
       return findCowFile0(javaProject, typeName);
    }
    catch (JavaModelException e) {
      WebServicesCorePlugin.log(e);
    }

    return null;
  }

  private static IFile findCowFile0(IJavaProject javaProject, String typeName) 
    throws JavaModelException
  {
    IType type = javaProject.findType(typeName);

    if (type != null) {
      IPackageFragmentRoot pkgRoot = 
        (IPackageFragmentRoot) type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);

      // Only an archive root counts; a source folder root gives null, and so does an archive whose
      // underlying resource is not a workspace file.
      if (pkgRoot != null && pkgRoot.isArchive()) {
        IResource res = pkgRoot.getUnderlyingResource();

        if (res != null && res.getType() == IResource.FILE)
          return (IFile) res;
      }
    }

    return null;
  }

  private static CowReader getCowReader(IFile cowFile) {
    List<File> files = new ArrayList<File>(1);
    // The reader's class loader sees just this one jar, by its local file system path.
    files.add(cowFile.getLocation().toFile());
    return CowReader.Factory.newInstance(WSRuntimeImpl._factory.createClassLoader(files,   null));
  }

  public File getXmlBeanJar() {
    return null;
  }
  
  /**
   * A non-empty override wins; otherwise the named string attribute of the annotation is returned.
   */
  private static String getValue(JAnnotation ann, String name, String override) {
    if (!StringUtil.isEmpty(override))
      return override;
    return JamUtil.getAnnotationStringValue(ann, name);
  }
}
