/*
 * Wraps new ZipFile(path); the caller must close the returned archive, and a missing or unreadable
 * file throws IOException.
 */
package com.ixtadex.utils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Opens zip archives.
 */
public class Decompress {

    public static ZipFile getZipFile(String path) throws IOException {
        return new ZipFile(path);
    }
}
