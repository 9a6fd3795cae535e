/*
 * Describes a web method by its return type and parameter types as source text.
 */
package com.bea.workshop.webservices.core.model;

/**
 * A web method, its types as written in the source.
 */
public interface IWebMethod {

    String getReturnType();

    String[] getParameterTypes();
}
