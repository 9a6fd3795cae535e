/*
 * Tests four behaviours other code depends on, against an Eclipse host started once before all
 * tests: how JwsLogger groups messages, how FileChangeDetector reports new and changed files, how
 * ReaderUtil matches annotations with and without bindings, and how GenInfo lists the ports of a
 * WSDL with no callback role. Project and WSDL files are written under target.
 */
package com.bea.workshop.webservices.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bea.workshop.common.ast.ReaderUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.webservices.core.compiler.JwsLogger;
import com.bea.workshop.webservices.core.compiler.WebServiceCompilerImpl;
import com.bea.workshop.webservices.core.gen.GenInfo;
import com.bea.workshop.webservices.core.util.FileChangeDetector;

import example.EclipseHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.wsee.tools.logging.EventLevel;
import weblogic.wsee.tools.logging.LogEvent;
import weblogic.wsee.wsdl.WsdlFactory;

/**
 * The rules the jobs rest on.
 */
class CoreRulesTest {

    @BeforeAll
    static void startHost() throws Exception {
        EclipseHost.start();
    }

    @Test
    void jwsLoggerKeepsFatalThenErrorMessagesUnderTheirHeadings() {
        JwsLogger logger = new JwsLogger();
        ResourceLoader texts = new ResourceLoader(WebServiceCompilerImpl.class);
        logger.log(EventLevel.WARNING, "w");
        logger.log(EventLevel.INFO, "i");
        logger.log(EventLevel.DEBUG, "d");
        // Warnings, infos and debug messages never enter the error text, which stays null until an
        // error or a fatal message is logged.
        assertNull(logger.getAllErrMsgs(texts));

        LogEvent event = new LogEvent();
        event.setText("e1");
        event.setSourceURI(new File("/x/A.java").toURI());
        event.setLine(7);
        logger.log(EventLevel.ERROR, event);
        logger.log(EventLevel.FATAL, "f1");
        logger.log(EventLevel.ERROR, "e2");
        // Fatal messages come first under their heading even though one was logged after an error,
        // and an event with a source and a line has them appended in parentheses.
        assertEquals("Fatal errors:\nf1Errors:\n\ne1 (" + new File("/x/A.java") + ", line 7)\ne2", logger.getAllErrMsgs(texts));
    }

    @Test
    void fileChangeDetectorTellsNewAndChangedFiles() throws Exception {
        // Each run uses a fresh temporary directory, so files left by earlier runs cannot affect
        // the detector.
        Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "changes");
        File a = Files.writeString(dir.resolve("A.java"), "a").toFile();
        File b = Files.writeString(dir.resolve("B.java"), "b").toFile();
        FileChangeDetector detector = new FileChangeDetector();
        // A file seen for the first time counts as changed; the same unchanged file then does not.
        assertTrue(detector.anyFileHasChanged(List.of(a)));
        assertFalse(detector.anyFileHasChanged(List.of(a)));
        // Adding b makes the result true even though a is unchanged.
        assertTrue(detector.anyFileHasChanged(List.of(a, b)));
        Files.writeString(b.toPath(), "b2");
        assertTrue(detector.anyFileHasChanged(List.of(a, b)));
        assertFalse(detector.anyFileHasChanged(List.of(a, b)));
        Files.delete(a.toPath());
        // A deleted file cannot be read, so it counts as changed.
        assertTrue(detector.anyFileHasChanged(List.of(a)));
    }

    @Test
    void readerUtilMatchesAnnotationsByBindingOrByTheNameAsWritten() throws Exception {
        // R imports WLHttpTransport by name, weblogic.jws.security by wildcard and
        // WLHttpsTransport from another package, and writes WebService in full.
        IJavaProject jp = TestProjects.create("reader",
            "src/r/Marker.java", "package r;\npublic @interface Marker {}\n",
            "src/r/R.java", "package r;\nimport weblogic.jws.WLHttpTransport;\nimport weblogic.jws.security.*;\n"
                + "import other.WLHttpsTransport;\n@WLHttpTransport @UserDataConstraint @WLHttpsTransport @Marker\n"
                + "@javax.jws.WebService\npublic class R {}\n");
        TypeDeclaration written = ReaderUtil.getPrimaryType(ReaderUtil.parse(TestProjects.unit(jp, "r.R"), false));
        TypeDeclaration bound = ReaderUtil.getPrimaryType(ReaderUtil.parse(TestProjects.unit(jp, "r.R"), true));
        for (TypeDeclaration td : new TypeDeclaration[] { written, bound }) {
            assertEquals("WLHttpTransport", ReaderUtil.findAnnotationMatch(td, "weblogic.jws.WLHttpTransport").getTypeName().toString());
            assertEquals("UserDataConstraint", ReaderUtil.findAnnotationMatch(td, "weblogic.jws.security.UserDataConstraint").getTypeName().toString());
            assertEquals("javax.jws.WebService", ReaderUtil.findAnnotationMatch(td, "javax.jws.WebService").getTypeName().toString());
            // WLHttpsTransport is imported from package other, so it must not match the
            // weblogic.jws name.
            assertNull(ReaderUtil.findAnnotationMatch(td, "weblogic.jws.WLHttpsTransport"));
        }
        // the same package needs no import: only the binding knows it
        assertNull(ReaderUtil.findAnnotationMatch(written, "r.Marker"));
        // Index 3 of the modifiers list is @Marker, after the three annotations written before it
        // on the same line.
        assertSame(bound.modifiers().get(3), ReaderUtil.findAnnotationMatch(bound, "r.Marker"));
    }

    @Test
    void aPartnerLinkWithoutACallbackRoleMarksNoPortAsCallback() throws Exception {
        Path wsdl = Files.createTempFile(Files.createDirectories(Path.of("target")), "nocallback", ".wsdl");
        // Renaming the role Callback to Caller leaves no port marked as a callback, so all three
        // ports of the example come back as items.
        Files.writeString(wsdl, Files.readString(Path.of("examples/orders.wsdl")).replace("\"Callback\"", "\"Caller\""));
        GenInfo info = new GenInfo(null);
        info.setWsdlDefinitions(WsdlFactory.getInstance().parse(wsdl.toUri().toString()));
        assertEquals(3, info.getItems(false).size());
    }
}
