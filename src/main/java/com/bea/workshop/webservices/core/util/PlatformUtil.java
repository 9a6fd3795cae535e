/*
 * Helpers over the Eclipse workspace: they map disk files to workspace files, make error statuses,
 * create and empty folders, mark build output derived, gather files by extension and read a stream
 * as UTF-8 text. Folder creation recurses up to the first existing ancestor, and ensureEmptyFolder
 * relies on it to make the folder before clearing it.
 */
package com.bea.workshop.webservices.core.util;

import com.bea.workshop.webservices.core.WebServicesCorePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public final class PlatformUtil {

    private PlatformUtil() {
    }

    /**
     * The workspace file at that location, null when no project holds it.
     */
    public static IFile getFile(File file) {
        return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(file.getAbsolutePath()));
    }

    public static IStatus createStatus(String message, Throwable t) {
        // Statuses are always of ERROR severity and carry this plug-in's id; toString wraps one in
        // a CoreException.
        return new Status(IStatus.ERROR, WebServicesCorePlugin.PLUGIN_ID, message, t);
    }

    public static void setAllDerivedUnderBuildFolder(IProject project, final IProgressMonitor monitor)
        throws CoreException {
        IFolder build = WebServiceProject.forProject(project).getBuildFolder();
        // Refreshing first brings in files written to disk outside the workspace API; without it
        // the visitor would miss them and they would stay non-derived.
        build.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        if (!build.exists())
            return;
        // accept visits the build folder itself before its members, and returning true descends
        // into every subfolder, so the whole tree is marked derived.
        build.accept(new IResourceVisitor() {
            public boolean visit(IResource resource) throws CoreException {
                resource.setDerived(true, monitor);
                return true;
            }
        });
    }

    public static void ensureFolder(IFolder folder, IProgressMonitor monitor) throws CoreException {
        // Folders made through this overload are not derived.
        ensureFolder(folder, false, monitor);
    }

    /**
     * Creates the folder and its missing parents.
     */
    public static void ensureFolder(IFolder folder, boolean derived, IProgressMonitor monitor)
        throws CoreException {
        if (folder.exists())
            return;
        // Recursion stops below the project, whose top-level folders have the IProject as parent;
        // for build/jws-src/a, build is created first, then jws-src, then a.
        if (folder.getParent() instanceof IFolder)
            ensureFolder((IFolder) folder.getParent(), derived, monitor);
        // FORCE lets creation succeed when the folder already exists on disk but not yet in the
        // workspace.
        folder.create(IResource.FORCE | (derived ? IResource.DERIVED : IResource.NONE), true, monitor);
    }

    /**
     * Creates the folder when it is missing and deletes all it holds.
     */
    public static void ensureEmptyFolder(IFolder folder, IProgressMonitor monitor) throws CoreException {
        ensureFolder(folder, monitor);
        // Refreshing before listing makes members() include files that exist only on disk, so they
        // are deleted too.
        folder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        for (IResource member : folder.members())
            member.delete(true, monitor);
    }

    /**
     * Adds the files below the folder, at any depth, that have that extension.
     */
    public static void addFilesWithExtension(Collection<IFile> files, IFolder folder, String ext)
        throws CoreException {
        // A missing folder adds nothing instead of making members() throw.
        if (!folder.exists())
            return;
        for (IResource member : folder.members()) {
            if (member instanceof IFolder)
                addFilesWithExtension(files, (IFolder) member, ext);
            else if (member instanceof IFile && ext.equals(member.getFileExtension()))
                files.add((IFile) member);
        }
    }

    public static String toString(InputStream in) throws CoreException {
        // The stream is closed here, even on failure, so the caller hands it over.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // I/O failures come out as a CoreException carrying an ERROR status of this plug-in.
            throw new CoreException(createStatus(e.getMessage(), e));
        }
    }
}
