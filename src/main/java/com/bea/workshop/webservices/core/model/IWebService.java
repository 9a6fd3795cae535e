/*
 * A web service, seen only as the list of its web methods.
 */
package com.bea.workshop.webservices.core.model;

import java.util.List;

public interface IWebService {

    List<IWebMethod> getMethods();
}
