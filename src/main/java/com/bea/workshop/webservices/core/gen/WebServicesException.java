/*
 * A checked exception that only wraps a cause; its message is taken from the cause's toString.
 */
package com.bea.workshop.webservices.core.gen;

/**
 * A failure of the web services tools, carrying its cause.
 */
public class WebServicesException extends Exception {

    public WebServicesException(Throwable cause) {
        super(cause);
    }
}
