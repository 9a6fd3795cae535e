/*
 * Boots an OSGi framework inside the JVM through Atomos, starts a fixed list of bundles in order,
 * and creates workspace Java projects for the example to build. start must run before
 * createProject, because createProject reaches the workspace through ResourcesPlugin, which needs
 * the resources bundle running; setRuntimePath and aptProblems then act on projects made that way.
 * The framework lives in one static field, so a JVM runs at most one host. A shutdown hook saves
 * the workspace and stops the framework when the JVM exits.
 */
package example;

import com.bea.workshop.webservices.core.WebServicesCorePlugin;
import com.bea.workshop.wls.core.WlsRuntimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The IDE's part: starts the Eclipse runtime with this plug-in inside the JVM (Felix Atomos, class
 * path mode) and makes Java web projects in its workspace.
 */
public final class EclipseHost {

    /**
     * The outer loop in start walks this array, so bundles start in this order; a name with no
     * installed bundle is skipped without error.
     */
    private static final String[] BUNDLES = { "org.apache.felix.scr", "org.eclipse.equinox.common",
        "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
        "org.eclipse.core.jobs", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
        "org.eclipse.core.filesystem", "org.eclipse.core.resources", "org.eclipse.jdt.core",
        "org.eclipse.jdt.apt.core", WebServicesCorePlugin.PLUGIN_ID, "com.bea.workshop.webservices.example" };

    /**
     * Set once by start and never cleared; non-null means the runtime is up, which turns later
     * start calls into no-ops.
     */
    private static Framework framework;

    private EclipseHost() {
    }

    /**
     * Starts the runtime once per JVM, with a fresh workspace under target/; a shutdown hook saves
     * the workspace and stops it.
     */
    public static synchronized void start() throws Exception {
        if (framework != null)
            return;
        // The nanoTime suffix gives each run its own storage and workspace folders, so runs don't
        // share OSGi or workspace state.
        Path area = Files.createDirectories(Path.of("target")).resolve("host-" + System.nanoTime());
        Map<String, String> config = new HashMap<String, String>();
        config.put("org.osgi.framework.storage", area.resolve("osgi").toString());
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        config.put("osgi.instance.area", area.resolve("workspace").toString());
        config.put("osgi.checkConfiguration", "false");
        // Atomos content is not started with the framework; only the bundles in BUNDLES are
        // started, by the loop below.
        config.put(Atomos.ATOMOS_CONTENT_START, "false");
        // ant is no bundle on Maven Central, but jdt.apt.core requires one of that name
        Atomos atomos = Atomos.newAtomos(Map.of(), (location, headers) -> {
            // Only the ant jar, and only while it has no symbolic name, gets new headers; every
            // other location keeps its own, signalled by the empty Optional.
            if (!location.contains("ant-1.10") || headers.containsKey("Bundle-SymbolicName"))
                return Optional.empty();
            // Copies the jar's own headers and adds the name and version the requiring bundle
            // looks for.
            Map<String, String> ant = new HashMap<String, String>(headers);
            ant.put("Bundle-SymbolicName", "org.apache.ant");
            ant.put("Bundle-Version", "1.10.15");
            return Optional.of(ant);
        });
        framework = atomos.newFramework(config);
        framework.start();
        for (String name : BUNDLES) {
            for (Bundle bundle : framework.getBundleContext().getBundles()) {
                if (name.equals(bundle.getSymbolicName()))
                    bundle.start();
            }
        }
        // Auto-building is turned off so that builds happen only when createProject asks for a
        // full build, not on every resource change.
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription description = workspace.getDescription();
        description.setAutoBuilding(false);
        workspace.setDescription(description);
        // The hook reads the static field, so it stops the framework this call created; failures
        // there are only printed, since the JVM is exiting anyway.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                ResourcesPlugin.getWorkspace().save(true, null);
                framework.stop();
                framework.waitForStop(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * A Java web project holding a copy of the folder (src/, WebContent/, lib/*.jar), with the
     * JRE, javax.jws-api and the server's annotations on its class path, the server runtime path
     * set and APT enabled, built once.
     */
    public static IJavaProject createProject(File folder, String name, File wlsRuntime) throws Exception {
        // create fails if a project of that name already exists, so each name can be used once per
        // host.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        // Copies the folder's tree straight to the project's location on disk; the workspace sees
        // those files only after the refreshLocal below.
        copy(folder.toPath(), project.getLocation().toFile().toPath());
        Path lib = project.getLocation().toFile().toPath().resolve("lib");
        Files.createDirectories(lib);
        // The jar holding javax.jws.WebService is put into lib, so the lib jar scan below adds it
        // to the class path; an existing file of that name is replaced.
        Files.copy(codeSource(javax.jws.WebService.class), lib.resolve("javax.jws-api.jar"),
            StandardCopyOption.REPLACE_EXISTING);
        project.refreshLocal(IResource.DEPTH_INFINITE, null);
        IProjectDescription description = project.getDescription();
        // Setting the Java nature replaces any natures the project had.
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);

        IJavaProject javaProject = JavaCore.create(project);
        List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
        entries.add(JavaCore.newSourceEntry(project.getFullPath().append("src")));
        // The running JDK's jrt-fs.jar under java.home serves as the JRE library entry.
        entries.add(JavaCore.newLibraryEntry(
            org.eclipse.core.runtime.Path.fromOSString(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null));
        // The jar or folder this JVM loaded the server's annotation classes from goes on the class
        // path by its absolute path.
        entries.add(JavaCore.newLibraryEntry(
            org.eclipse.core.runtime.Path.fromOSString(codeSource(weblogic.jws.WLHttpTransport.class).toString()), null, null));
        try (Stream<Path> jars = Files.list(lib)) {
            // Only .jar files count, and they are sorted by path so the class path order is the
            // same on every run.
            jars.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(p -> entries.add(
                JavaCore.newLibraryEntry(project.getFullPath().append("lib").append(p.getFileName().toString()), null, null)));
        }
        // The raw class path is replaced wholesale by these entries, with bin as the output
        // folder.
        javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
        // getOptions(false) returns only the project-specific options, so the compliance level 17
        // is set on this project and not globally.
        Map<String, String> options = javaProject.getOptions(false);
        JavaCore.setComplianceOptions("17", options);
        javaProject.setOptions(options);
        // Runtime path and APT must be set before the full build below, which runs the annotation
        // processors.
        setRuntimePath(project, wlsRuntime);
        AptConfig.setEnabled(javaProject, true);
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        return javaProject;
    }

    /**
     * Sets the server runtime path of the project as WlsRuntimeUtil reads it; null clears it.
     */
    public static void setRuntimePath(IProject project, File wlsRuntime) throws BackingStoreException {
        org.osgi.service.prefs.Preferences node = new ProjectScope(project).getNode(WlsRuntimeUtil.PREFERENCES);
        if (wlsRuntime == null)
            node.remove(WlsRuntimeUtil.RUNTIME_PATH);
        else
            node.put(WlsRuntimeUtil.RUNTIME_PATH, wlsRuntime.getAbsolutePath());
        // flush writes the node to its backing store, so the setting persists rather than staying
        // only in memory.
        node.flush();
    }

    /**
     * The problems that annotation processing left on the resource, as "SEVERITY line: text".
     */
    public static List<String> aptProblems(IResource resource) throws CoreException {
        List<String> problems = new ArrayList<String>();
        // Only markers on the resource itself (DEPTH_ZERO), including subtypes of PROBLEM; APT
        // markers are told apart by their type prefix.
        for (IMarker marker : resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO)) {
            if (marker.getType().startsWith("org.eclipse.jdt.apt"))
                problems.add((marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR ? "ERROR" : "WARNING")
                    + " line " + marker.getAttribute(IMarker.LINE_NUMBER, 0) + ": " + marker.getAttribute(IMarker.MESSAGE, ""));
        }
        return problems;
    }

    private static Path codeSource(Class<?> cls) throws Exception {
        // Needs a class loaded from a file URL: the location is the jar file for a jar, the folder
        // for a class folder.
        return Path.of(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Relativizing and resolving by string keeps the target on the target's file
                // system, e.g. from/src/hello/A.java becomes to/src/hello/A.java; walk visits a
                // folder before its contents, so folders exist before their files are copied.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
