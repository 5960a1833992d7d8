package com.ejt.framework.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

import org.jetbrains.annotations.Nullable;

/**
 * Where a class was loaded from. The base directory is the directory that holds the jar file or
 * the classes directory, or null if the class has no code source on disk.
 */
public class LoadingDescriptor {

    private final File baseDir;

    private LoadingDescriptor(File baseDir) {
        this.baseDir = baseDir;
    }

    public static LoadingDescriptor getInstance(Class<?> loadedClass) {
        CodeSource codeSource = loadedClass.getProtectionDomain().getCodeSource();
        if (codeSource == null || codeSource.getLocation() == null) {
            return new LoadingDescriptor(null);
        }
        try {
            return new LoadingDescriptor(new File(codeSource.getLocation().toURI()).getAbsoluteFile().getParentFile());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new LoadingDescriptor(null);
        }
    }

    @Nullable
    public File getBaseDir() {
        return baseDir;
    }
}
