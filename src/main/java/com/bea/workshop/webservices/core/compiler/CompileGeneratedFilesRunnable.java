/*
 * Compiles generated sources with JDT's batch compiler outside the workspace build: it gathers the
 * .java files under a source folder, builds a class path for the project through ClasspathUtil,
 * and writes classes into the given folder. A failed compile surfaces as a CoreException carrying
 * the compiler's report.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.common.util.jdt.ClasspathUtil;
import com.bea.workshop.webservices.core.util.PlatformUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.batch.BatchCompiler;

/**
 * Compiles every Java source under a folder into a classes folder, against the project's class
 * path.
 */
public class CompileGeneratedFilesRunnable
{
  private final IProject _project;
  private final IFolder _sources;
  private final IFolder _classes;

  public CompileGeneratedFilesRunnable(IProject project, IFolder sources, IFolder classes)
  {
    _project = project;
    _sources = sources;
    _classes = classes;
  }

  /**
   * @throws CoreException with the compiler's messages when a source does not compile
   */
  public void run() throws CoreException
  {
    Collection<IFile> javaFiles = new ArrayList<IFile>();
    // Collects the folder's java files; an empty result skips the compiler entirely, so the
    // classes folder is left untouched.
    PlatformUtil.addFilesWithExtension(javaFiles, _sources, "java");
    if (javaFiles.isEmpty())
      return;
    StringBuilder classpath = new StringBuilder();
    for (IPath path : ClasspathUtil.createClasspath(JavaCore.create(_project)))
      classpath.append(classpath.length() > 0 ? File.pathSeparator : "").append(path.toOSString());
    List<String> args = new ArrayList<String>();
    // Java 17 source and target level, warnings suppressed, sources read as UTF-8; each file is
    // passed as its own argument after the options.
    args.add("-17");
    args.add("-nowarn");
    args.add("-encoding");
    args.add("UTF-8");
    args.add("-d");
    args.add(_classes.getLocation().toOSString());
    args.add("-cp");
    args.add(classpath.toString());
    for (IFile file : javaFiles)
      args.add(file.getLocation().toOSString());
    StringWriter errors = new StringWriter();
    // Output and errors share one buffer, so the exception carries the compiler's whole report.
    if (!BatchCompiler.compile(args.toArray(new String[0]), new PrintWriter(errors), new PrintWriter(errors), null))
      throw new CoreException(PlatformUtil.createStatus(
        "The sources of " + _sources.getFullPath() + " do not compile:\n" + errors, null));
  }
}
