package com.synomex.utils;

import java.io.File;

public class FileUtility {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The file name without its extension. */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension with its dot, e.g. ".jpg"; "" when there is none. */
    public static String getExtensionWithDot(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }
}
