/*
 * Checked exception for a failed web services build, made from a message or a cause.
 */
package com.bea.workshop.webservices.core.compiler;

/**
 * A web services build that failed.
 */
public class CompilationException extends Exception
{
  public CompilationException(String message)
  {
    super(message);
  }

  public CompilationException(Throwable cause)
  {
    super(cause);
  }
}
