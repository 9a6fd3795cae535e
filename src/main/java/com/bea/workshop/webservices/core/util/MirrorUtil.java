/*
 * Maps an APT mirror type declaration back to its workspace file through its source position and
 * PlatformUtil.getFile.
 */
package com.bea.workshop.webservices.core.util;

import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.util.SourcePosition;

import org.eclipse.core.resources.IFile;

public final class MirrorUtil {

    private MirrorUtil() {
    }

    /**
     * The workspace file of the declaration's source, null when it has none.
     */
    public static IFile findFile(TypeDeclaration decl) {
        SourcePosition pos = decl.getPosition();
        // No position, no file, or a file outside every project all give null.
        return pos == null || pos.file() == null ? null : PlatformUtil.getFile(pos.file());
    }
}
