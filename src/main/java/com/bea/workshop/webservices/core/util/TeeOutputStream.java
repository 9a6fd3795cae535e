/*
 * Duplicates every write and flush to two caller-owned streams, first then second.
 */
package com.bea.workshop.webservices.core.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to two streams. Closing it only flushes them: both belong to the caller.
 */
public class TeeOutputStream extends OutputStream {

    private final OutputStream _first;
    private final OutputStream _second;

    public TeeOutputStream(OutputStream first, OutputStream second) {
        _first = first;
        _second = second;
    }

    @Override
    public void write(int b) throws IOException {
        _first.write(b);
        // If the first stream throws, the second never gets the bytes.
        _second.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        _first.write(b, off, len);
        _second.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        _first.flush();
        _second.flush();
    }

    @Override
    public void close() throws IOException {
        // close only flushes, so a try-with-resources around the tee leaves both streams open for
        // their owners.
        flush();
    }
}
