/*
 * Checked exception carrying only a message, for a model update that could not complete.
 */
package com.bea.workshop.common.model;

/**
 * A model that could not finish its update.
 */
public class UpdateBlockedException extends Exception
{
  public UpdateBlockedException(String message)
  {
    super(message);
  }
}
