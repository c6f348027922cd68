package com.renvafen.common;

public class FileNameUtils {
    /**
     * Base name of the file without directories and extension.
     */
    public static String getFileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
