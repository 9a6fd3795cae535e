/*
 * Models one JWS source: callers wait for its first reading with waitForInitialUpdate, then read
 * the service through getWebService.
 */
package com.bea.workshop.webservices.core.model;

import com.bea.workshop.common.model.UpdateBlockedException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The model of one JWS source.
 */
public interface IWebServiceModel {

    /**
     * Waits at most timeout milliseconds for the model's first reading of its source.
     */
    void waitForInitialUpdate(long timeout, boolean cancelable, IProgressMonitor monitor)
        throws UpdateBlockedException;

    IWebService getWebService();
}
