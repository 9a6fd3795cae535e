/*
 * Bundle activator that keeps the running instance in a static field between start and stop and
 * logs errors under the plug-in id.
 */
package com.bea.workshop.webservices.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the web services core plug-in.
 */
public class WebServicesCorePlugin extends Plugin {

    public static final String PLUGIN_ID = "com.bea.workshop.webservices.core";

    private static WebServicesCorePlugin _default;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        _default = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        _default = null;
        super.stop(context);
    }

    public static WebServicesCorePlugin getDefault() {
        return _default;
    }

    public static void log(Throwable t) {
        // Uses the instance set by start; while the plug-in isn't started, getDefault returns null
        // and this throws NullPointerException.
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(t.getMessage()), t));
    }
}
