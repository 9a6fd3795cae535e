/*
 * Turns a Java project's resolved class path into file-system locations for an external compiler:
 * output folders, libraries and the outputs of required projects. Workspace paths are mapped to
 * their disk locations through the workspace root; paths outside the workspace stay as they are.
 */
package com.bea.workshop.common.util.jdt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public final class ClasspathUtil
{
  private ClasspathUtil() {}

  /**
   * The file-system locations of the project's resolved class path: its output folders, its
   * libraries and the output folders of the projects it requires.
   */
  public static List<IPath> createClasspath(IJavaProject project) throws JavaModelException
  {
    List<IPath> result = new ArrayList<IPath>();
    // The project's default output comes first, ahead of every entry.
    result.add(location(project.getOutputLocation()));
    // true makes unresolvable entries be ignored instead of throwing.
    for (IClasspathEntry entry : project.getResolvedClasspath(true))
    {
      switch (entry.getEntryKind())
      {
        case IClasspathEntry.CPE_SOURCE:
          // A source entry without its own output folder writes to the default output, which is
          // already listed.
          if (entry.getOutputLocation() != null)
            result.add(location(entry.getOutputLocation()));
          break;
        case IClasspathEntry.CPE_LIBRARY:
          result.add(location(entry.getPath()));
          break;
        case IClasspathEntry.CPE_PROJECT:
          // The required project is found by the path's last segment; only its default output is
          // added, not its libraries.
          IJavaProject required = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()
            .getProject(entry.getPath().lastSegment()));
          result.add(location(required.getOutputLocation()));
          break;
      }
    }
    return result;
  }

  /**
   * A workspace path mapped to its location; any other path as it is.
   */
  private static IPath location(IPath path)
  {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IResource resource = root.findMember(path);
    // findMember is null for a folder not yet created, such as bin before a build; if the first
    // segment names an existing project, the path is still mapped through getFolder, e.g.
    // /sample/bin to its disk location, while /usr/lib/x.jar stays as is.
    if (resource == null && path.segmentCount() > 1 && root.getProject(path.segment(0)).exists())
      resource = root.getFolder(path);
    return resource != null ? resource.getLocation() : path;
  }
}
