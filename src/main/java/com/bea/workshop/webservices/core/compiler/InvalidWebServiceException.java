/*
 * Exception for a web service that can't be read, made only through its reason enum, which fills
 * the service name into a fixed message.
 */
package com.bea.workshop.webservices.core.compiler;

/**
 * A JWS that cannot be read as a web service.
 */
public class InvalidWebServiceException extends Exception
{
  public static enum InvalidServiceReason
  {
    JAVA_ERROR("The web service {0} has Java errors"),
    NO_FILE("The web service {0} has no source file");

    private final String _message;

    private InvalidServiceReason(String message)
    {
      _message = message;
    }

    public InvalidWebServiceException exception(String name)
    {
      return exception(name, null);
    }

    public InvalidWebServiceException exception(String name, Throwable cause)
    {
      // Replaces {0} literally rather than through MessageFormat, so a name with quotes or braces
      // goes in as is; e.g. JAVA_ERROR for hello.Accounts gives The web service hello.Accounts has
      // Java errors.
      return new InvalidWebServiceException(_message.replace("{0}", name), cause);
    }
  }

  private InvalidWebServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
