/*
 * Wraps a WebLogic JwsCompiler so that Jws sources become web service declarations, are validated,
 * and are compiled into an output folder, either in full or as WSDL only. The constructor builds
 * one build context that holds the logger and class loader, and both the compiler and the
 * declaration factory share it. Callers register services and descriptors, then call compile().
 * compile() checks each declaration, warns about parameterized types in web method signatures,
 * validates the compiler, and only then compiles. setDescriptors and both compile steps run inside
 * accessCompiler, which sets runtime system properties, the context class loader and console
 * streams for the duration of the call and restores them afterwards.
 */
package com.bea.workshop.webservices.core.compiler;

import com.bea.workshop.common.model.UpdateBlockedException;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.ParameterizedTypeUtil;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.webservices.core.WebServicesCoreMessages;
import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.webservices.core.gen.WebServicesException;
import com.bea.workshop.webservices.core.model.IWebMethod;
import com.bea.workshop.webservices.core.model.IWebServiceModel;
import com.bea.workshop.webservices.core.model.WebServiceModelManager;
import com.bea.workshop.webservices.core.util.PlatformUtil;
import com.bea.workshop.webservices.core.util.TeeOutputStream;
import com.bea.workshop.webservices.core.util.WebServiceProject;
import com.bea.workshop.wls.core.WlsRuntimeUtil;
import com.sun.mirror.declaration.TypeDeclaration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.jws.build.JwsCompiler;
import weblogic.wsee.tools.jws.context.JwsBuildContextImpl;
import weblogic.wsee.tools.jws.decl.WebServiceDecl;
import weblogic.wsee.tools.jws.decl.WebServiceDeclFactory;
import weblogic.wsee.tools.jws.decl.port.PortDecl;
import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;
import weblogic.wsee.tools.logging.Logger;

/**
 * Each instance owns one JwsCompiler, so the services, descriptors and output directory set on it
 * accumulate across calls until the instance is dropped.
 */
public class WebServiceCompilerImpl
    implements WebServiceCompiler
{
    /**
     * Supplies localized texts by key, such as the generics warning and the missing-runtime
     * message.
     */
    private static final ResourceLoader _resourceLoader =
        new ResourceLoader(WebServiceCompilerImpl.class);
    
    /**
     * The same context goes to both the compiler and the factory, so declarations built by the
     * factory log to the same logger and resolve classes through the same loader that the compiler
     * uses.
     */
    public WebServiceCompilerImpl(WebServiceProject project, Logger logger,
        ClassLoader cl)
    {
        JwsBuildContextImpl context = new JwsBuildContextImpl();
        context.addLogger(logger);
        context.setClassLoader(cl);
        _project = project;
        _logger = logger;
        _compiler = new JwsCompiler(context);
        _webServiceFactory =
            new WebServiceDeclFactory(context, project.getContextRoot());
    }
    
    /**
     * The result is a read-only view, not a copy, so Jws objects added later through addWebService
     * appear in it too.
     */
    public Collection<Jws> getInfos()
    {
        return Collections.unmodifiableCollection(_infos);
    }
    
    /**
     * The container's filesystem location becomes the compiler's output directory, which
     * getWsdlFileFor and the cleanup in compile() both read.
     */
    public void setOutputFolder(IContainer outputFolder)
    {
        _compiler.setOutputDir(outputFolder.getLocation().toFile());
    }

    public void setWsdlOnly(boolean wsdlOnly)
    {
        _compiler.setWsdlOnly(wsdlOnly);
    }

    /**
     * Only services already added to the compiler can be found, and an unknown class name is
     * reported with IllegalArgumentException rather than null.
     */
    public IFile getWsdlFileFor(String className)
    {
        WebServiceDecl webService = findWebService(className);
        if (webService == null)
        {
            throw new IllegalArgumentException("Unknown web service class: " +
                className);
        }
        // The WSDL path depends on whatever output directory the compiler holds at this moment.
        File file = webService.getWsdlFile(_compiler.getOutputDir());
        return PlatformUtil.getFile(file);
    }
    
    /**
     * Linear search by fully qualified class name; the first match wins and null means no
     * registered service matches.
     */
    private WebServiceDecl findWebService(String className)
    {
        List<WebServiceDecl> webServices = _compiler.getWebServices();
        for (WebServiceDecl webService : webServices)
        {
            if (className.equals(webService.getJClass().getQualifiedName()))
            {
                return webService;
            }
        }
        return null;
    }
    
    /**
     * Builds a declaration without registering it with the compiler. Runtime failures inside the
     * factory are treated as an invalid service named after the source file, while build failures
     * are wrapped as WebServicesException.
     */
    public WebServiceDecl createWebServiceDecl(Jws jws)
        throws WebServicesException, InvalidWebServiceException
    {
        WebServiceDecl wsDecl;
        try
        {
            wsDecl = _webServiceFactory.newInstance(jws);
        }
        catch (RuntimeException e)
        {
            throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(
                jws.getFile().getName(), e);
        }
        catch (WsBuildException e)
        {
            throw new WebServicesException(e);
        }
        
        return wsDecl;
    }
    
    /**
     * A fresh declaration is built on every call and never registered. The first port with a
     * non-null service URI decides the result, and null is returned when no port has one.
     */
    public String getFirstServiceUri(Jws jws) 
        throws WebServicesException, InvalidWebServiceException
    {
        WebServiceDecl webService = createWebServiceDecl(jws);
        
        Iterator<PortDecl> ports = webService.getPorts();
        while(ports.hasNext())
        {
            PortDecl port = ports.next();
            String uri = port.getServiceUri();
            if (uri != null)
            {
                return uri;
            }
        }
        return null;
    }
    
    public void setDescriptors(final IFile webFile, final IFile weblogicFile)
        throws WebServicesException, CompilationException
    {
        // Descriptors are added inside accessCompiler so that the WebLogic runtime properties are
        // set while the compiler reads them. A file that does not exist is skipped without error.
        accessCompiler(new CompilerAccessBlock()
        {
            public void invoke()
                throws WebServicesException
            {
                try
                {
                    if (webFile.exists())
                        _compiler.addDescriptor(webFile.getLocation().toFile());
                    if (weblogicFile.exists())
                        _compiler.addDescriptor(weblogicFile.getLocation().toFile());
                }
                catch (IOException e)
                {
                    throw new WebServicesException(e);
                }
            }
        });
    }
    
    /**
     * Unlike createWebServiceDecl, this registers the declaration with the compiler. The Jws is
     * recorded in _infos only when building the declaration succeeds.
     */
    public void addWebService(Jws jws)
        throws WebServicesException, InvalidWebServiceException
    {
        WebServiceDecl webService = null;
        try
        {
            webService = _webServiceFactory.newInstance(jws);
        }
        catch (RuntimeException e)
        {
            throw InvalidWebServiceException.InvalidServiceReason.JAVA_ERROR.exception(
                jws.getFile().getName(), e);
        }
        catch (WsBuildException e)
        {
            throw new WebServicesException(e);
        }
        
        addWebService(webService);
        _infos.add(jws);
    }
    
    private void addWebService(WebServiceDecl webService)
    {
        _compiler.addWebService(webService);
    }
    
    /**
     * A null typeNames checks every registered service. The result turns false only when some
     * service throws a RuntimeException. Generic-type warnings go to the build logger and do not
     * change the result.
     */
    public boolean validateWebServices(Collection<String> typeNames)
    {
        boolean result = true;
        
        List<WebServiceDecl> webServices =  _compiler.getWebServices();
        for (WebServiceDecl ws : webServices)
        {
            try
            {
                String qualifiedName = ws.getJClass().getQualifiedName();
                // Services that were not asked for are skipped, generics check included.
                if( typeNames != null && !typeNames.contains(qualifiedName) )
                    continue;
                // The declaration's own validation runs first, so a RuntimeException thrown here
                // marks failure and skips the generics check for that service.
                ws.validate();
                // Warn about parameterized types in web method signatures;
                // validation continues.
                ICompilationUnit icu = null;
                try
                {
                    IType type = _project.getJavaProject().findType(qualifiedName);
                    // A service whose class cannot be found in the project's Java model gets no
                    // generics check.
                    if (type == null)
                        continue;
                    icu = type.getCompilationUnit();
                }
                catch (JavaModelException jme)
                {
                    LoggingService.logException(WebServicesCorePlugin.getDefault(),jme);
                    // A lookup failure is logged and only this service's generics check is
                    // skipped.
                    continue;
                }
                // Types without a compilation unit, such as binary types, have no source model to
                // inspect.
                if (icu == null)
                    continue;
                IWebServiceModel model = WebServiceModelManager.getWebServiceModel((IFile) icu.getResource());
                if (model != null)
                {
                    try
                    {
                        // Waits a bounded time for the model's first update. If the update is
                        // blocked, the generics check for this service is skipped.
                        model.waitForInitialUpdate(500, false, null);
                    }
                    catch(UpdateBlockedException ube)
                    {
                        continue;
                    }
                    for (IWebMethod method: model.getWebService().getMethods())
                    {
                        // One event is prepared per method, with the same text whether the return
                        // type or a parameter is parameterized.
                        LogEvent event = new LogEvent();
                        event.setSourceURI(ws.getSourceFile().toURI());
                        event.setText(_resourceLoader.resource("no-generics-support-msg"));
                        // For a method such as List<String> find(Map<String,String> m), the return
                        // type triggers the warning and continue skips the parameter scan, so each
                        // method logs at most one warning.
                        if( ParameterizedTypeUtil.isParameterizedType(method.getReturnType()))
                        {
                            _compiler.getJwsBuildContext().getLogger().log(EventLevel.WARNING, event);
                            continue;
                        }
                        for (String paramType: method.getParameterTypes())
                        {
                            if( ParameterizedTypeUtil.isParameterizedType(paramType))
                            {
                                _compiler.getJwsBuildContext().getLogger()
                                    .log(EventLevel.WARNING, event);
                                // Stop at the first parameterized parameter so that one method
                                // never logs the warning twice.
                                break;
                            }
                        }
                    }
                }
            }
            catch (RuntimeException e)
            {
                // The failure is logged and the loop moves on, so one broken service does not hide
                // problems in the others.
                WebServicesCorePlugin.log(e);
                result = false;
            }
        }
        
        return result;
    }
    
    public void validateCompiler() 
        throws WebServicesException
    {
        try
        {
            // Compiler-wide validation, separate from the per-declaration checks above, with build
            // failures wrapped as WebServicesException.
            _compiler.validate();
        }
        catch (WsBuildException e)
        {
            throw new WebServicesException(e);
        }
    }
    
    public boolean hasErrors()
    {
        // Reads the error state of the shared build context, which the validation steps feed
        // through the logger.
        return _compiler.getJwsBuildContext().isInError();
    }
    
    public void compile() 
        throws WebServicesException, CompilationException
    {
        try
        {
            // The cleanup in finally runs whether compilation succeeds or throws, so partial
            // output is still pruned.
            compile0();
        }
        finally
        {
            // remove leftovers
            File outputDir = _compiler.getOutputDir();
            // The schemacom_bea_xml directory is always deleted from the output directory.
            File schemaDir = new File(outputDir, "schemacom_bea_xml");
            delete(schemaDir);
            
            // A WSDL-only build discards the whole META-INF directory. A full build keeps it but
            // removes the two binding files.
            if (_compiler.isWsdlOnly())
            {
                File infDir = new File(outputDir, "META-INF");
                delete(infDir);
            }
            else
            {
                // remove leftovers
                delete(new File(outputDir, "META-INF/binding-file.ser"));
                delete(new File(outputDir, "META-INF/binding-file.xml"));
            }
        }
    }
    
    private void compile0()
        throws WebServicesException, CompilationException
    {
        boolean hasErrors = false;
        // Compiler validation runs only when every per-service check completed without a
        // RuntimeException; otherwise errors are assumed without asking the compiler.
        if (validateWebServices(null))
        {
            accessCompiler(new CompilerAccessBlock()
            {
                public void invoke()
                    throws WebServicesException
                {
                    validateCompiler();
                }
            });

            hasErrors = hasErrors();
        }
        else
        {
            hasErrors = true;
        }
        
        if (hasErrors)
        {
            String errMsg = null;
            // A JwsLogger can supply the collected error texts. Any other logger, or no collected
            // text, falls back to the generic build error message.
            if (_logger != null && _logger instanceof JwsLogger)
                errMsg = ((JwsLogger)_logger).getAllErrMsgs(_resourceLoader);

            String exceptionMsg = 
                (errMsg != null) ? errMsg :
                    WebServicesCoreMessages
                    .getString("WebServiceCompiler.error.build");
            throw new CompilationException(exceptionMsg);
        }
        
        // Reached only when no errors were found, so compilation never starts after a failed
        // validation.
        accessCompiler(new CompilerAccessBlock()
        {
            public void invoke()
                throws WebServicesException
            {
                try
                {
                    _compiler.compile();
                }
                catch (WsBuildException e)
                {
                    throw new WebServicesException(e);
                }
            }
        });
    }
    
    /**
     * Sets up the environment the WebLogic tools expect for the duration of one block, saving the
     * current properties, streams and context class loader first so the finally clause can restore
     * them.
     */
    private void accessCompiler(CompilerAccessBlock block)
        throws WebServicesException, CompilationException
    {
        final String weblogicHomeKey = "weblogic.home"; //$NON-NLS-1$
        final String xmlInputFactoryKey = "javax.xml.stream.XMLInputFactory"; //$NON-NLS-1$
        final String xmlOutputFactoryKey = "javax.xml.stream.XMLOutputFactory"; //$NON-NLS-1$
        
        final String weblogicHomeValue = System.getProperty(weblogicHomeKey);
        final String xmlInputFactoryValue = System.getProperty(xmlInputFactoryKey);
        final String xmlOutputFactoryValue = System.getProperty(xmlOutputFactoryKey);
    
        final PrintStream outStream = System.out;
        final PrintStream errStream = System.err;            
        final ByteArrayOutputStream captureBaseStream = new ByteArrayOutputStream();
        // Both tees write into one buffer, so stdout and stderr output from the compiler is
        // interleaved there while still reaching the real console.
        final PrintStream captureOutStream = 
            new PrintStream(new TeeOutputStream(outStream, captureBaseStream));
        final PrintStream captureErrStream = 
            new PrintStream(new TeeOutputStream(errStream, captureBaseStream));
        
        Thread thread = Thread.currentThread();
        ClassLoader threadClassLoader = thread.getContextClassLoader();
        try
        {
            // Gives the compiler this class's loader as the context loader for any lookups it
            // makes through the thread.
            thread.setContextClassLoader(getClass().getClassLoader());

            File wlhome = WlsRuntimeUtil.getWlsRuntimePath(_project.getProject());
            // Without a configured runtime the block never runs. Nothing has been changed yet, so
            // the restore in finally writes back the same values.
            if (wlhome == null)
            {
                String msg = _resourceLoader.resource("no-runtime-set", _project.getProject().getName());
                throw new CompilationException(msg);
            }
            // weblogic.home points at the server subdirectory of the runtime path.
            System.setProperty(weblogicHomeKey, new File(wlhome, "server").getAbsolutePath());
            System.setProperty(xmlInputFactoryKey, "weblogic.xml.stax.XMLStreamInputFactory");
            System.setProperty(xmlOutputFactoryKey, "weblogic.xml.stax.XMLStreamOutputFactory");
            // Capture compiler console output while still passing it through
            System.setOut(captureOutStream);
            System.setErr(captureErrStream);
            
            // A WebServicesException from the block passes through unchanged, while
            // RuntimeException and AssertionError are wrapped in CompilationException.
            block.invoke();
        }
        catch(RuntimeException e)
        {
            throw new CompilationException(e);
        }
        catch(AssertionError e)
        {
            throw new CompilationException(e);
        }
        finally
        {
            // The original streams are put back before the tees are closed, and the captured text
            // is then written to the debug log.
            System.setOut(outStream);
            System.setErr(errStream);
            captureOutStream.close();
            captureErrStream.close();
            LoggingService.logDebug(
                WebServicesCorePlugin.getDefault(),captureBaseStream.toString());
            thread.setContextClassLoader(threadClassLoader);
            // Each property returns to its earlier value, or is cleared if it had none.
            setSystemProperty(weblogicHomeKey, weblogicHomeValue);
            setSystemProperty(xmlInputFactoryKey, xmlInputFactoryValue);
            setSystemProperty(xmlOutputFactoryKey, xmlOutputFactoryValue);
        }
    }
    
    /**
     * Needed because System.setProperty throws NullPointerException for a null value, so a
     * property that was unset must be cleared instead.
     */
    private static void setSystemProperty(String key, String value)
    {
        if (value == null)
            System.clearProperty(key);
        else
            System.setProperty(key, value);
    }
    
    /**
     * Depth-first delete, because File.delete fails on a non-empty directory. A null listFiles
     * result, returned on an I/O error, is skipped, and failed deletes are ignored.
     */
    private static void delete(File file)
    {
        if (!file.exists())
            return;
        
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                    delete(child);
            }
        }
        
        file.delete();
    }
    
    /**
     * Runs validation directly, without accessCompiler, and never throws. WebServicesException is
     * logged at debug level and anything else as a warning. The boolean from validateWebServices
     * is ignored and only hasErrors decides whether to stop.
     */
    public void validate(Collection<TypeDeclaration> types)
    {
        try
        {
            if (types == null)
                validateWebServices(null);
            else
            {
                // The declarations are reduced to qualified names, which validateWebServices
                // matches against each registered service's class name.
                Collection<String> typeNames = new ArrayList<String>();
                
                for (TypeDeclaration type : types)
                    typeNames.add(type.getQualifiedName());
                
                validateWebServices(typeNames);
            }
            
            if (hasErrors())
                return;
            
            validateCompiler();
            
            if (hasErrors())
                return;
        }
        catch (WebServicesException e)
        {
            String msg = e.getLocalizedMessage();
            LoggingService.logDebug(WebServicesCorePlugin.getDefault(),msg);
        }
        catch (Throwable t)
        {
            String msg = t.getLocalizedMessage();
            LoggingService.logWarning(WebServicesCorePlugin.getDefault(),msg);
        }
    }
    
    /**
     * Callback run inside accessCompiler. WebServicesException is the only checked exception it
     * may throw, so other checked failures must be wrapped.
     */
    private static interface CompilerAccessBlock
    {
        void invoke()
            throws WebServicesException;
    }
    
    private WebServiceProject _project;
    /**
     * Holds the output directory, WSDL-only flag, descriptors and registered services that the
     * methods above read.
     */
    private JwsCompiler _compiler;
    private WebServiceDeclFactory _webServiceFactory;
    /**
     * Lists the Jws sources registered successfully, in the order they were added.
     */
    private Collection<Jws> _infos = new ArrayList<>(1);
    /**
     * Kept so that compile0 can pull the collected error messages when this logger is a JwsLogger.
     */
    private Logger _logger;
}
