/*
 * Wraps a jar file on disk and copies chosen entries into a workspace folder. extractFiles opens
 * the jar and walks its entries; for each match it creates missing parent folders as derived, then
 * creates or overwrites the file and collects it for the caller. The jar and each entry stream are
 * closed on return or on failure.
 */
package com.bea.workshop.webservices.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * A jar on disk whose entries can be written into the workspace.
 */
public class JarFileProxy {

    private final File _file;

    public JarFileProxy(File file) {
        _file = file;
    }

    /**
     * Writes each entry whose name ends in suffix under dest at its path, and adds its file to out.
     */
    public void extractFiles(Collection<IFile> out, String suffix, IFolder dest, IProgressMonitor monitor)
        throws IOException, CoreException {
        try (JarFile jar = new JarFile(_file)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                JarEntry entry = entries.nextElement();
                // Matching is on the end of the whole entry name, so suffix .xsd takes both
                // schemas/a.xsd and a.xsd.
                if (entry.isDirectory() || !entry.getName().endsWith(suffix))
                    continue;
                // The entry's path is kept below dest, so entry META-INF/x.wsdl lands at
                // dest/META-INF/x.wsdl.
                IFile file = dest.getFile(new Path(entry.getName()));
                PlatformUtil.ensureFolder((IFolder) file.getParent(), true, monitor);
                try (InputStream in = jar.getInputStream(entry)) {
                    // An existing file is overwritten with force and no local history; a missing
                    // one is created with force.
                    if (file.exists())
                        file.setContents(in, true, false, monitor);
                    else
                        file.create(in, true, monitor);
                }
                // A file whose write throws is never added, so out holds only files that were
                // written.
                out.add(file);
            }
        }
    }
}
