/*
 * Creates throwaway Java projects for the tests. create writes the given files into a new
 * temporary directory under target and has EclipseHost turn it into a project tied to the RUNTIME
 * folder; unit then finds a type's compilation unit in such a project.
 */
package com.bea.workshop.webservices.core;

import example.EclipseHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Java web projects for the tests, made through the example's start of the runtime.
 */
public final class TestProjects {

    public static final File RUNTIME = new File("target/wlserver");

    private TestProjects() {
    }

    /**
     * A project of that name holding the files, given as path and content pairs.
     */
    public static IJavaProject create(String name, String... files) throws Exception {
        EclipseHost.start();
        Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), name);
        // Arguments come in pairs, a path then its content, so create(n, "src/A.java", "class A
        // {}") writes one file; an odd count ends in an index error.
        for (int i = 0; i < files.length; i += 2) {
            Path file = dir.resolve(files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        return EclipseHost.createProject(dir.toFile(), name, RUNTIME);
    }

    public static ICompilationUnit unit(IJavaProject project, String type) throws Exception {
        // findType gives null for an unknown type, and this then throws NullPointerException.
        return project.findType(type).getCompilationUnit();
    }
}
