/*
 * Connects a project's web service tooling to the compiler, the compilation information and WSDL
 * analysis. A runtime is bound either to a project or to a compilation unit. Binding a unit also
 * binds its project and builds compilation information, which the service URI, service name and
 * HTTPS queries read. Methods assert the binding they need, so calling them on an unbound runtime
 * fails when assertions are on. Class loaders for lists of jar files are shared through one static
 * factory, which close releases.
 */
package com.bea.workshop.webservices.core.runtimes;

import com.bea.workshop.common.util.classloader.JarClassLoader;
import com.bea.workshop.webservices.core.compiler.InvalidWebServiceException;
import com.bea.workshop.webservices.core.compiler.WSCompilationInformation;
import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.compiler.WebServiceCompilerFactory;
import com.bea.workshop.webservices.core.compiler.WebServiceProjectCompiler;
import com.bea.workshop.webservices.core.compiler.WebServiceProjectCompilerImpl;
import com.bea.workshop.webservices.core.gen.GenInfo;
import com.bea.workshop.webservices.core.gen.IGenInfo;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.gen.WsdlAnalyzer;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.sun.mirror.apt.AnnotationProcessorEnvironment;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;

import weblogic.wsee.tools.logging.AptLogger;
import weblogic.wsee.wsdl.WsdlException;

/**
 * WSRuntime implementation.
 */
public class WSRuntimeImpl extends WSRuntime {

    private WebServiceProject _project;

    private ICompilationUnit _unit;

    private WSCompilationInformation _info;

    /**
     * Static and shared by every instance, so close on any runtime closes loaders that other
     * runtimes got from it.
     */
    public static final ClassLoaderFactoryImpl _factory = new ClassLoaderFactoryImpl();

    /**
     * Caches one loader per list of files. Keys compare by list equality, so the same files in the
     * same order reuse a loader, while another order creates a new one. Weak references let
     * loaders that nothing else holds be collected.
     */
    public static final class ClassLoaderFactoryImpl {

        private ReferenceQueue<JarClassLoader> _queue = new ReferenceQueue<JarClassLoader>();

        private final Map<List<File>, WeakReference<JarClassLoader>> _loaders =
            new HashMap<List<File>, WeakReference<JarClassLoader>>();

        public synchronized ClassLoader createClassLoader(List<File> files, ClassLoader parent) {
            Reference<JarClassLoader> ref = _loaders.get(files);
            JarClassLoader loader = ref != null ? ref.get() : null;
            // A missing entry and a collected loader both lead to a new loader, whose reference
            // replaces the map entry.
            if (loader == null) {
                loader = new JarClassLoader(files, parent);
                _loaders.put(files, new WeakReference<JarClassLoader>(loader, _queue));
            }
            return loader;
        }

        public synchronized void close() {
            Reference<? extends JarClassLoader> ref;
            // Drains the reference queue so references of collected loaders do not pile up in it.
            while ((ref = _queue.poll()) != null) {
                JarClassLoader loader = ref.get();
                if (loader != null) {
                    loader.close();
                }
            }
            // Closes each loader that is still reachable and keeps its entry, and removes entries
            // whose loader was collected.
            Iterator<WeakReference<JarClassLoader>> iter = _loaders.values().iterator();
            while (iter.hasNext()) {
                WeakReference<JarClassLoader> value = iter.next();
                JarClassLoader loader = (value != null) ? value.get() : null;
                if (loader != null) {
                    loader.close();
                } else {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public void close() {
        // The shared loaders are closed before the base class close runs.
        _factory.close();
        super.close();
    }

    public WSRuntimeImpl() {
    }

    public WSRuntimeImpl(ICompilationUnit unit) {
        setCompilationUnit(unit);
    }

    public WSRuntimeImpl(IProject project) {
        // Goes through WebServiceProject.forProject and ends in setProject.
        this(WebServiceProject.forProject(project));
    }

    public WSRuntimeImpl(WebServiceProject project) {
        setProject(project);
    }

    public WebServiceProjectCompiler getWebServiceProjectCompiler() {
        assert _project != null;

        return new WebServiceProjectCompilerImpl(_project);
    }

    public WebServiceCompiler getWebServiceCompiler(AnnotationProcessorEnvironment env) throws WebServicesException, InvalidWebServiceException {
        assert _project != null;

        return WebServiceCompilerFactory.forProject(_project, new AptLogger(env));
    }

    public WebServiceCompiler getWebServiceCompiler() throws WebServicesException {
        assert _unit != null;

        return WebServiceCompilerFactory.forWsdlOnly(_unit);
    }

    public WSRuntime setProject(WebServiceProject project) {
        assert project != null;

        _project = project;
        return this;
    }

    public WSRuntime setCompilationUnit(ICompilationUnit unit) {
        assert unit != null;

        // The project comes first, from the unit's Java project, then the unit and its compilation
        // information, so every query after this call finds all three set.
        setProject(WebServiceProject.forProject(unit.getJavaProject().getProject()));
        _unit = unit;
        _info = new WSCompilationInformation(unit);
        return this;
    }

    public String getServiceUri() throws WebServicesException, InvalidWebServiceException {
        assert _info != null;

        return _info.getServiceUri();
    }

    public String getWSServiceName() {
        assert _info != null;

        return _info.getWSServiceName();
    }

    public boolean requiresHttpsTraffic() {
        assert _info != null;

        return _info.requiresHttpsTraffic();
    }

    /**
     * The info must be a GenInfo, such as createGenInfo returns. A WsdlException from parsing is
     * wrapped in InvocationTargetException.
     */
    public void analyzeWsdl(IGenInfo info, IProgressMonitor aMonitor) throws InvocationTargetException {
        assert info instanceof GenInfo;

        try {
            WsdlAnalyzer.analyzeWsdl((GenInfo) info, aMonitor);
        } catch (WsdlException e) {
            throw new InvocationTargetException(e);
        }
    }

    public IGenInfo createGenInfo(IFile file) {
        return new GenInfo(file);
    }
    
    @Override
    public String toString() {
    	return getClass().getName() + ": v9";
    }
    
}
