/*
 * Looks up texts in the messages bundle, loaded once with the class; a missing key throws
 * MissingResourceException, and one argument can be formatted in with MessageFormat.
 */
package com.bea.workshop.webservices.core;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the plug-in, from messages.properties beside this class.
 */
public final class WebServicesCoreMessages {

    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("com.bea.workshop.webservices.core.messages");

    private WebServicesCoreMessages() {
    }

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }

    public static String getFormattedString(String key, Object arg) {
        return MessageFormat.format(getString(key), arg);
    }
}
