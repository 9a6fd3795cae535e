/*
 * Drives WSRuntimeImpl on small Eclipse projects that TestProjects.create builds from pairs of
 * path and content, then checks the files, messages and model values that come out. Most tests
 * make a fresh WSRuntimeImpl for each call, on either a whole project or one compilation unit from
 * TestProjects.unit. Between two builds of the same project, only what the project's build folder
 * holds carries over. The project build tests inspect the build/weboutput tree and the derived
 * flag. The single service tests look at the WSDL written beside the source, one test walks an
 * IGenInfo, and the last checks that close releases the loaders of the static factory.
 */
package com.bea.workshop.webservices.core.runtimes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.workshop.webservices.core.TestProjects;
import com.bea.workshop.webservices.core.compiler.CompilationException;
import com.bea.workshop.webservices.core.compiler.WebServiceCompiler;
import com.bea.workshop.webservices.core.gen.IGenInfo;

import example.EclipseHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.jupiter.api.Test;

import weblogic.wsee.wsdl.WsdlException;

/**
 * Each job of the runtime, on projects made through the example's start.
 */
class WSRuntimeImplTest {

    /**
     * A minimal service with one public method and the HTTP transport URI greeting. Other tests
     * reuse it with the package or the method renamed through String.replace, so the literal words
     * hello and sayHello must stay in the text.
     */
    private static final String HELLO = "package hello;\n@javax.jws.WebService\n@weblogic.jws.WLHttpTransport(serviceUri = \"greeting\")\n"
        + "public class Hello {\n  public String sayHello(String name) { return name; }\n}\n";

    @Test
    void buildsTheProjectsServicesIntoItsWebOutput() throws Exception {
        // Two services, one with an explicit transport URI and one without, plus a web.xml that
        // the build is expected to copy unchanged into the web output.
        IJavaProject jp = TestProjects.create("build", "src/hello/Hello.java", HELLO,
            "src/hello/Plain.java", "package hello;\n@javax.jws.WebService\npublic class Plain {\n  public int one() { return 1; }\n}\n",
            "WebContent/WEB-INF/web.xml", "<web-app/>");
        IProject p = jp.getProject();
        new WSRuntimeImpl(p).getWebServiceProjectCompiler().build(null);

        // Each service's WSDL is expected twice, under WEB-INF/wsdls and under the web output's
        // own wsdls folder; the file name is the assertion message.
        for (String wsdl : new String[] { "HelloService.wsdl", "PlainService.wsdl" }) {
            assertTrue(p.getFile("build/weboutput/WEB-INF/wsdls/" + wsdl).exists(), wsdl);
            assertTrue(p.getFile("build/weboutput/wsdls/" + wsdl).exists(), wsdl);
        }
        // The address must hold the project name, build, as its context path, followed by greeting
        // from the transport annotation; the closing quote in the expected text ensures nothing
        // follows the URI.
        assertTrue(read(p.getFile("build/weboutput/wsdls/HelloService.wsdl")).contains("/build/greeting\""));
        // Service sources are kept under build/jws-src and must not be copied into WEB-INF, while
        // the compiled classes do land under WEB-INF/classes.
        assertTrue(p.getFile("build/jws-src/hello/Hello.java").exists());
        assertFalse(p.getFile("build/weboutput/WEB-INF/hello/Hello.java").exists());
        assertTrue(p.getFile("build/weboutput/WEB-INF/classes/hello/Hello.class").exists());
        assertEquals("<web-app/>", read(p.getFile("build/weboutput/WEB-INF/web.xml")));
        // Every resource under build, folders included, must be flagged derived; the visitor
        // returns true so that it descends into each folder.
        p.getFolder("build").accept(r -> {
            assertTrue(r.isDerived(), r.toString());
            return true;
        });

        // no change: the classes are not compiled again, so a marked class file stays as it is
        Path built = p.getFile("build/classes/hello/Hello.class").getLocation().toFile().toPath();
        // The marker is written into build/classes but read back from the WEB-INF/classes copy, so
        // it proves the build still copies classes across while leaving the unchanged source
        // uncompiled.
        Files.writeString(built, "unchanged");
        new WSRuntimeImpl(p).getWebServiceProjectCompiler().build(null);
        assertEquals("unchanged", read(p.getFile("build/weboutput/WEB-INF/classes/hello/Hello.class")));

        // Renaming sayHello to greet edits the source through the workspace, with force on and no
        // local history, so the next build sees a change and must recompile.
        p.getFile("src/hello/Hello.java").setContents(new ByteArrayInputStream(
            HELLO.replace("sayHello", "greet").getBytes(StandardCharsets.UTF_8)), true, false, null);
        new WSRuntimeImpl(p).getWebServiceProjectCompiler().build(null);
        // Method names are stored as plain text in a class file, so finding greet shows the class
        // was rebuilt from the edited source.
        assertTrue(read(p.getFile("build/weboutput/WEB-INF/classes/hello/Hello.class")).contains("greet"));
    }

    @Test
    void buildFailsOnAMissingRuntimeAndOnAnInvalidService() throws Exception {
        // The abstract class is invalid, yet with no runtime path set the build reports only the
        // missing runtime, so that check is expected to come first.
        IJavaProject jp = TestProjects.create("invalid", "src/bad/Bad.java",
            "package bad;\n\n@javax.jws.WebService\npublic abstract class Bad {\n}\n");
        EclipseHost.setRuntimePath(jp.getProject(), null);
        CompilationException e = assertThrows(CompilationException.class,
            () -> new WSRuntimeImpl(jp.getProject()).getWebServiceProjectCompiler().build(null));
        assertEquals("No server runtime is set for project invalid.", e.getMessage());

        EclipseHost.setRuntimePath(jp.getProject(), TestProjects.RUNTIME);
        e = assertThrows(CompilationException.class,
            () -> new WSRuntimeImpl(jp.getProject()).getWebServiceProjectCompiler().build(null));
        assertEquals("Errors:\nThe web service class bad.Bad must not be abstract ("
            + jp.getProject().getFile("src/bad/Bad.java").getLocation().toOSString() + ", line 4)", e.getMessage());
    }

    @Test
    void projectWithoutServicesEndsWithAnEmptyWebInf() throws Exception {
        // A project with no web service still ends with a WEB-INF folder, and old.txt, left there
        // beforehand, must not remain among its members.
        IProject p = TestProjects.create("none", "src/a/A.java", "package a;\npublic class A {}\n").getProject();
        // The stale file is written straight to disk with java.io, outside the workspace API.
        p.getFile("build/weboutput/WEB-INF/old.txt").getLocation().toFile().getParentFile().mkdirs();
        Files.writeString(p.getFile("build/weboutput/WEB-INF/old.txt").getLocation().toFile().toPath(), "old");
        new WSRuntimeImpl(p).getWebServiceProjectCompiler().build(null);
        IFolder webInf = p.getFolder("build/weboutput/WEB-INF");
        assertTrue(webInf.exists());
        assertEquals(0, webInf.members().length);
    }

    @Test
    void buildsAServiceWhoseEndpointInterfaceIsInAJar() throws Exception {
        // Compiles an endpoint interface under target with the system Java compiler, where a
        // result of 0 means success, then packs its source and class into a jar, so the project
        // can see the interface only through that library.
        Path dir = Files.createTempDirectory(Path.of("target"), "api");
        Path source = Files.createDirectories(dir.resolve("api")).resolve("Greeting.java");
        Files.writeString(source, "package api;\npublic interface Greeting {\n  String greet(String name);\n}\n");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
        File jar = dir.resolve("greeting.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] { "api/Greeting.java", "api/Greeting.class" }) {
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(dir.resolve(name)));
            }
        }
        // The empty lib/greeting.jar entry only creates the file with the project; its content is
        // replaced by the real jar just below.
        IJavaProject jp = TestProjects.create("cow", "src/impl/GreetingImpl.java",
            "package impl;\n@javax.jws.WebService(endpointInterface = \"api.Greeting\")\n"
                + "public class GreetingImpl implements api.Greeting {\n  public String greet(String name) { return name; }\n}\n",
            "lib/greeting.jar", "");
        Files.copy(jar.toPath(), jp.getProject().getFile("lib/greeting.jar").getLocation().toFile().toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The jar was copied on disk behind the workspace, so a refresh and a full build come
        // before the runtime build that has to resolve api.Greeting.
        jp.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
        jp.getProject().build(org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD, null);

        new WSRuntimeImpl(jp.getProject()).getWebServiceProjectCompiler().build(null);
        assertTrue(jp.getProject().getFile("build/weboutput/WEB-INF/classes/impl/GreetingImpl.class").exists());
        assertTrue(jp.getProject().getFile("build/weboutput/wsdls/GreetingImplService.wsdl").exists());
    }

    @Test
    void writesTheWsdlOfOneServiceBesideIt() throws Exception {
        IJavaProject jp = TestProjects.create("wsdl", "src/hello/Hello.java", HELLO);
        // A META-INF folder is made beside the source before compiling, and it must be gone
        // afterwards.
        File metaInf = jp.getProject().getFolder("src/hello/META-INF").getLocation().toFile();
        metaInf.mkdirs();
        // The runtime wraps a single compilation unit, so its compiler builds that one service and
        // writes the WSDL into the source folder next to the class.
        WebServiceCompiler compiler = new WSRuntimeImpl(TestProjects.unit(jp, "hello.Hello")).getWebServiceCompiler();
        compiler.compile();

        IFile wsdl = compiler.getWsdlFileFor("hello.Hello");
        assertEquals(jp.getProject().getFile("src/hello/HelloService.wsdl"), wsdl);
        String text = read(wsdl);
        assertTrue(text.contains("<service name=\"HelloService\">"), text);
        assertTrue(text.contains("location=\"http://localhost:7001/wsdl/greeting\""), text);
        // The portType takes the class's simple name, and its first operation is sayHello; the
        // newline and four-space indent are part of what is matched.
        assertTrue(text.contains("<portType name=\"Hello\">\n    <operation name=\"sayHello\">"), text);
        assertFalse(metaInf.exists());
        // Asking for a class that this compiler did not build throws IllegalArgumentException
        // instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> compiler.getWsdlFileFor("hello.Other"));
    }

    @Test
    void annotationProcessorValidationMarksTheFaultyServices() throws Exception {
        IJavaProject jp = TestProjects.create("apt",
            "src/v/Generic.java", "package v;\n@javax.jws.WebService\npublic class Generic {\n"
                + "  public java.util.List<String> names() { return null; }\n}\n",
            "src/v/Abstract.java", "package v;\n@javax.jws.WebService\npublic abstract class Abstract {\n}\n",
            "src/v/Clean.java", "package v;\n@javax.jws.WebService\npublic class Clean {\n  public int one() { return 1; }\n}\n");
        IProject p = jp.getProject();
        assertEquals(List.of("WARNING line 3: Web methods with parameterized types (generics) in their parameters or return type are not supported."),
            EclipseHost.aptProblems(p.getFile("src/v/Generic.java")));
        assertEquals(List.of("ERROR line 3: The web service class v.Abstract must not be abstract"),
            EclipseHost.aptProblems(p.getFile("src/v/Abstract.java")));
        assertEquals(List.of(), EclipseHost.aptProblems(p.getFile("src/v/Clean.java")));
    }

    @Test
    void readsEachServicesNameUriAndHttpsNeed() throws Exception {
        // The three constraint classes name their Transport constant through a plain import, a
        // static import and a fully qualified name, so each form of reference is read.
        IJavaProject jp = TestProjects.create("facts", "src/f/Hello.java", HELLO.replace("hello", "f"),
            "src/f/Https.java", "package f;\nimport weblogic.jws.*;\n@javax.jws.WebService(serviceName = \"Secure\")\n"
                + "@WLHttpsTransport(serviceUri = \"secure\")\npublic class Https {}\n",
            "src/f/Integral.java", "package f;\nimport weblogic.jws.security.UserDataConstraint;\n@javax.jws.WebService\n"
                + "@UserDataConstraint(transport = UserDataConstraint.Transport.INTEGRAL)\npublic class Integral {}\n",
            "src/f/Confidential.java", "package f;\nimport static weblogic.jws.security.UserDataConstraint.Transport.*;\n"
                + "@javax.jws.WebService\n@weblogic.jws.security.UserDataConstraint(transport = CONFIDENTIAL)\npublic class Confidential {}\n",
            "src/f/None.java", "package f;\n@javax.jws.WebService\n"
                + "@weblogic.jws.security.UserDataConstraint(transport = weblogic.jws.security.UserDataConstraint.Transport.NONE)\npublic class None {}\n");
        // Each row holds a class, its service name, URI and HTTPS need. Without serviceName, the
        // name is the simple name plus Service, as in IntegralService. Without a transport URI,
        // the URI is the simple name, as in Integral. HTTPS is needed for an HTTPS transport or an
        // INTEGRAL or CONFIDENTIAL constraint, but not for NONE.
        String[][] expected = { { "f.Hello", "HelloService", "greeting", "false" }, { "f.Https", "Secure", "secure", "true" },
            { "f.Integral", "IntegralService", "Integral", "true" }, { "f.Confidential", "ConfidentialService", "Confidential", "true" },
            { "f.None", "NoneService", "None", "false" } };
        for (String[] e : expected) {
            WSRuntimeImpl runtime = new WSRuntimeImpl(TestProjects.unit(jp, e[0]));
            assertEquals(e[1], runtime.getWSServiceName(), e[0]);
            assertEquals(e[2], runtime.getServiceUri(), e[0]);
            assertEquals(Boolean.parseBoolean(e[3]), runtime.requiresHttpsTraffic(), e[0]);
        }
    }

    @Test
    void analysesAWsdlForCodeGeneration() throws Exception {
        // orders.wsdl is read from the examples folder. broken.wsdl ends after an open service
        // element without closing it or definitions, so it is not well-formed XML.
        IProject p = TestProjects.create("gen", "orders.wsdl", Files.readString(Path.of("examples/orders.wsdl")),
            "broken.wsdl", "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\"><service name=\"S\">").getProject();
        WSRuntimeImpl runtime = new WSRuntimeImpl(p);
        IGenInfo info = runtime.createGenInfo(p.getFile("orders.wsdl"));
        runtime.analyzeWsdl(info, new org.eclipse.core.runtime.NullProgressMonitor());

        assertEquals(2, info.getServiceCount());
        assertEquals("StatusService", info.getServiceName(1));
        assertTrue(info.infoIsComplete() && info.hasComplexServices() && info.hasPorts());
        assertEquals(List.of("tylar"), List.of(info.getTypeFamilies()));
        // getItems(false) leaves out OrderCallbackPort and getItems(true) adds it, while
        // StatusService is listed by its service name alone, with no port name.
        assertEquals(List.of("OrderService OrderPort", "StatusService"), names(info.getItems(false)));
        assertEquals(List.of("OrderService OrderPort", "OrderService OrderCallbackPort", "StatusService"), names(info.getItems(true)));
        IGenInfo.Item order = info.getItems(false).get(0);
        assertEquals("OrderPortType.java", order.getInterfaceFileName());
        assertEquals("OrderPortTypeImpl.java", order.getImplementationFileName());
        // before a selection: the first service, its first port's binding and the first port type's names
        assertEquals("OrderBinding", info.getSelectedSrcBindingName().getLocalPart());
        assertEquals("OrderPortType.java", info.getSelectedInterfaceFileName());
        assertEquals(List.of("OrderPortType.java", "OrderCallbackPortType.java", "StatusQuery.java"), info.getInterfaceFileNames());

        // Selecting the second item moves the selected service, binding and implementation file
        // name from the Order defaults to those of StatusService.
        info.setSelected(info.getItems(false).get(1));
        assertEquals("StatusService", info.getSelectedServiceName().getLocalPart());
        assertEquals("StatusBinding", info.getSelectedSrcBindingName().getLocalPart());
        assertEquals("StatusQueryImpl.java", info.getSelectedImplementationFileName());
        // With a service count of 2, index 2 is past the end and raises
        // ArrayIndexOutOfBoundsException rather than giving null.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> info.getServiceName(2));

        IGenInfo broken = runtime.createGenInfo(p.getFile("broken.wsdl"));
        // The parse failure reaches the caller wrapped in InvocationTargetException with the
        // WsdlException as its cause, and the info is left incomplete.
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
            () -> runtime.analyzeWsdl(broken, new org.eclipse.core.runtime.NullProgressMonitor()));
        assertInstanceOf(WsdlException.class, e.getCause());
        assertFalse(broken.infoIsComplete());
    }

    /**
     * Turns items into their full names, such as "OrderService OrderPort", so that whole lists can
     * be compared as plain strings.
     */
    private static List<String> names(List<IGenInfo.Item> items) {
        List<String> names = new ArrayList<String>();
        for (IGenInfo.Item item : items)
            names.add(item.getFullName());
        return names;
    }

    @Test
    void closeClosesTheSharedClassLoaders() throws Exception {
        Path dir = Files.createTempDirectory(Path.of("target"), "loader");
        Files.writeString(dir.resolve("a.txt"), "a");
        // The loader comes from the static _factory shared by all runtimes. Closing a
        // WSRuntimeImpl made without a project must close it, after which the URLClassLoader can
        // no longer load a.txt from its URLs.
        ClassLoader loader = WSRuntimeImpl._factory.createClassLoader(List.of(dir.toFile()), null);
        assertNotNull(loader.getResource("a.txt"));
        assertTrue(loader instanceof URLClassLoader);
        new WSRuntimeImpl().close();
        assertEquals(null, loader.getResource("a.txt"));
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so binary class files and UTF-8 XML can both
     * be read without decoding errors and searched for ASCII text.
     */
    private static String read(IFile file) throws Exception {
        return Files.readString(file.getLocation().toFile().toPath(), StandardCharsets.ISO_8859_1);
    }
}
