/*
 * Selects entries, such as for File.listFiles, whose names end in .atlas.
 */
package com.valrono.spinner.utils;

import java.io.File;
import java.io.FileFilter;

public class AtlasFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        // Case-sensitive name check only, so a directory named this way passes too.
        return pathname.getName().endsWith(".atlas");
    }
}
