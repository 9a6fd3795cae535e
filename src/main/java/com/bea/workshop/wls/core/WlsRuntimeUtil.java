/*
 * Reads a project's server runtime folder from the project-scoped preference node PREFERENCES, key
 * RUNTIME_PATH.
 */
package com.bea.workshop.wls.core;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

/**
 * The server runtime set for a project, kept as the project preference RUNTIME_PATH of the
 * PREFERENCES node (the file .settings/com.bea.workshop.wls.core.prefs of the project).
 */
public final class WlsRuntimeUtil
{
  public static final String PREFERENCES = "com.bea.workshop.wls.core";

  public static final String RUNTIME_PATH = "wlsRuntimePath";

  private WlsRuntimeUtil() {}

  /**
   * The server runtime folder of the project, null when none is set.
   */
  public static File getWlsRuntimePath(IProject project)
  {
    String path = new ProjectScope(project).getNode(PREFERENCES).get(RUNTIME_PATH, null);
    // An unset and an empty preference both mean no runtime; any other string becomes a File
    // without any check that it exists.
    return path == null || path.length() == 0 ? null : new File(path);
  }
}
