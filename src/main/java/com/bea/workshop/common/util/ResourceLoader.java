/*
 * Loads a class's texts once, at construction, from SimpleName.properties in the class's package;
 * a missing file leaves them empty, so every lookup returns its key.
 */
package com.bea.workshop.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Texts of a class, read from the properties file of the class's simple name beside it.
 */
public class ResourceLoader
{
  private final Properties _texts = new Properties();

  public ResourceLoader(Class<?> cls)
  {
    try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".properties"))
    {
      if (in != null)
        _texts.load(in);
    }
    catch (IOException e)
    {
      // A read failure becomes unchecked, so constructing a loader can throw.
      throw new IllegalStateException(e);
    }
  }

  /**
   * The text of the key, or the key itself when it has none.
   */
  public String resource(String key)
  {
    return _texts.getProperty(key, key);
  }

  public String resource(String key, Object... args)
  {
    // MessageFormat treats apostrophes as quotes, so a text needs them doubled to show one.
    return MessageFormat.format(resource(key), args);
  }
}
