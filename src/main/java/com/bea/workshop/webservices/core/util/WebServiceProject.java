/*
 * Wraps a Java project and derives every build path from the project root rather than from
 * settings. build/weboutput/WEB-INF holds web.xml, weblogic.xml and classes, build/jws-src holds
 * generated sources, and WebContent/WEB-INF is the input. Only ensureOutputSourceFolder creates
 * anything; the other getters return handles whose folders may not exist yet. findWebServices
 * scans all source folders for units whose primary type carries javax.jws.WebService.
 */
package com.bea.workshop.webservices.core.util;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A Java web project and the folders its web services are built in: the input WebContent/WEB-INF,
 * and below build/ the web output (weboutput/WEB-INF), the classes and the generated sources.
 */
public class WebServiceProject {

    private final IJavaProject _javaProject;

    public static WebServiceProject forProject(IProject project) {
        // A new wrapper is made on each call; it holds nothing beyond the IJavaProject, so two
        // wrappers of one project give the same folders.
        return new WebServiceProject(JavaCore.create(project));
    }

    public WebServiceProject(IJavaProject javaProject) {
        _javaProject = javaProject;
    }

    public IProject getProject() {
        return _javaProject.getProject();
    }

    public IJavaProject getJavaProject() {
        return _javaProject;
    }

    /**
     * The context root is the project name, so project orders has context root orders.
     */
    public String getContextRoot() {
        return getProject().getName();
    }

    public IFolder getBuildFolder() {
        return getProject().getFolder("build");
    }

    public IFolder getOutputWebRootFolder() {
        return getBuildFolder().getFolder("weboutput");
    }

    public IFolder getOutputWebInfFolder() {
        return getOutputWebRootFolder().getFolder("WEB-INF");
    }

    /**
     * web.xml is taken from the output WEB-INF, not from WebContent/WEB-INF.
     */
    public IFile getWebFile() {
        return getOutputWebInfFolder().getFile("web.xml");
    }

    public IFile getWeblogicFile() {
        return getOutputWebInfFolder().getFile("weblogic.xml");
    }

    public IFolder getInputWebInfFolder() {
        return getProject().getFolder("WebContent/WEB-INF");
    }

    public IFolder getClassesFolder() {
        return getOutputWebInfFolder().getFolder("classes");
    }

    public IFolder ensureOutputSourceFolder(IProgressMonitor monitor) throws CoreException {
        IFolder folder = getBuildFolder().getFolder("jws-src");
        // The folder and any missing parents are created as derived resources.
        PlatformUtil.ensureFolder(folder, true, monitor);
        return folder;
    }

    /**
     * The units of the source folders whose primary type is annotated javax.jws.WebService.
     */
    public Collection<ICompilationUnit> findWebServices() {
        Collection<ICompilationUnit> units = new ArrayList<ICompilationUnit>();
        try {
            for (IPackageFragmentRoot root : _javaProject.getPackageFragmentRoots()) {
                // Jars and class folders are skipped, so only source roots are parsed.
                if (root.getKind() != IPackageFragmentRoot.K_SOURCE)
                    continue;
                for (IJavaElement pkg : root.getChildren()) {
                    for (ICompilationUnit unit : ((IPackageFragment) pkg).getCompilationUnits()) {
                        // Units are parsed without bindings, so the annotation matches by name as
                        // written; the test shows this works through an import or with the full
                        // name.
                        if (ReaderUtil.findAnnotationMatch(ReaderUtil.getPrimaryType(ReaderUtil.parse(unit, false)),
                            "javax.jws.WebService") != null)
                            units.add(unit);
                    }
                }
            }
        } catch (JavaModelException e) {
            // A Java model failure is logged, and the units found so far are returned, so the
            // result can be partial but is never null.
            WebServicesCorePlugin.log(e);
        }
        return units;
    }
}
