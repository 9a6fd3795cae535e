/*
 * URLClassLoader over a list of jars and class folders, each turned into a file URL; close
 * swallows the IOException so callers need not handle it.
 */
package com.bea.workshop.common.util.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Loads classes from jars and class folders.
 */
public class JarClassLoader extends URLClassLoader
{
  public JarClassLoader(List<File> files, ClassLoader parent)
  {
    super(toURLs(files), parent);
  }

  /**
   * A file whose URI cannot form a URL becomes an IllegalArgumentException, so the constructor
   * fails before any loader exists.
   */
  private static URL[] toURLs(List<File> files)
  {
    URL[] urls = new URL[files.size()];
    try
    {
      for (int i = 0; i < urls.length; i++)
        urls[i] = files.get(i).toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException(e);
    }
    return urls;
  }

  /**
   * Releases the open jars; a failure to do so is ignored.
   */
  @Override
  public void close()
  {
    try
    {
      super.close();
    }
    catch (IOException e)
    {
      // the jars stay open
    }
  }
}
