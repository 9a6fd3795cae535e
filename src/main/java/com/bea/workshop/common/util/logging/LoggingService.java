/*
 * Static helpers that map message levels to IStatus severities and log through the given plug-in
 * under its bundle's symbolic name. Fatal, error and exception all log as ERROR; info and debug
 * both log as INFO.
 */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes messages to a plug-in's log; debug messages only while the plug-in is debugging.
 */
public final class LoggingService
{
  private LoggingService() {}

  public static void logFatal(Plugin plugin, String message)
  {
    log(plugin, IStatus.ERROR, message, null);
  }

  public static void logFatal(Plugin plugin, Throwable t)
  {
    log(plugin, IStatus.ERROR, t.getMessage(), t);
  }

  public static void logError(Plugin plugin, String message)
  {
    log(plugin, IStatus.ERROR, message, null);
  }

  public static void logWarning(Plugin plugin, String message)
  {
    log(plugin, IStatus.WARNING, message, null);
  }

  public static void logInfo(Plugin plugin, String message)
  {
    log(plugin, IStatus.INFO, message, null);
  }

  public static void logDebug(Plugin plugin, String message)
  {
    // Checked on every call, so debug output follows the plug-in's current debug mode.
    if (plugin.isDebugging())
      log(plugin, IStatus.INFO, message, null);
  }

  public static void logException(Plugin plugin, Throwable t)
  {
    log(plugin, IStatus.ERROR, t.getMessage(), t);
  }

  private static void log(Plugin plugin, int severity, String message, Throwable t)
  {
    String id = plugin.getBundle().getSymbolicName();
    // A null message, as from an exception without one, is replaced by the throwable's toString,
    // or by the text null when both are null.
    plugin.getLog().log(new Status(severity, id, message == null ? String.valueOf(t) : message, t));
  }
}
