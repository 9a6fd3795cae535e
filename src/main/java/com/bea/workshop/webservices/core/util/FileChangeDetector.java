/*
 * Compares each file's current bytes with the copy stored under its absolute path by the previous
 * call, storing the new bytes as it goes.
 */
package com.bea.workshop.webservices.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the content of the files it is shown, by path, and tells whether any of them is new or
 * changed since it last saw it.
 */
public class FileChangeDetector {

    private final Map<String, byte[]> _contents = new HashMap<String, byte[]>();

    public boolean anyFileHasChanged(Collection<File> files) {
        // Every file is read and stored even after a change is found, so the next call compares
        // against all of them.
        boolean changed = false;
        for (File file : files) {
            byte[] content;
            try {
                content = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                // An unreadable or deleted file stores null and counts as changed on this call and
                // on every later one while it stays unreadable.
                content = null;
            }
            byte[] old = _contents.put(file.getAbsolutePath(), content);
            changed |= content == null || old == null || !Arrays.equals(old, content);
        }
        return changed;
    }
}
