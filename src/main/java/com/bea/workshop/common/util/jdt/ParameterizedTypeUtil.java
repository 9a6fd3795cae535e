/*
 * Tells from a written type name alone whether it has type arguments.
 */
package com.bea.workshop.common.util.jdt;

public final class ParameterizedTypeUtil
{
  private ParameterizedTypeUtil() {}

  /**
   * True for a type name written with type arguments, such as List&lt;String&gt;.
   */
  public static boolean isParameterizedType(String typeName)
  {
    // Any '<' counts, e.g. Map<K,V>[] is true; null is false.
    return typeName != null && typeName.indexOf('<') >= 0;
  }
}
