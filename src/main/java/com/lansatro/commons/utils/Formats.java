/*
 * Holds the charset name that IOUtils and ZipUtils pass when turning bytes into text.
 */
package com.lansatro.commons.utils;

/**
 * Names of the text encodings used by the archives and XML files.
 */
public class Formats {

    public static final String UTF_8 = "UTF-8";
}
