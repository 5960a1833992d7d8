package com.install4j.buildtools;

import java.io.File;
import java.util.Arrays;

/**
 * Finds an installation in a cache directory, one installation per subdirectory. Nothing is
 * downloaded.
 */
public abstract class InstallationProvisioner {

    protected abstract File getCacheDirectory();

    protected abstract void log(String message);

    protected abstract void logVerbose(String message);

    /**
     * The subdirectories are tried in name order; the first one with the executable wins.
     */
    File findExecutable(String executableName) throws InvalidConfigException {
        File cacheDirectory = getCacheDirectory();
        logVerbose("Looking for an installation in " + cacheDirectory);
        File[] installDirs = cacheDirectory.listFiles(File::isDirectory);
        if (installDirs != null) {
            Arrays.sort(installDirs);
            for (File installDir : installDirs) {
                File executableFile = BuildToolHelper.getInstall4jExecutableFile(installDir, executableName);
                if (executableFile.isFile()) {
                    log("Using the installation in " + installDir);
                    return executableFile;
                }
            }
        }
        throw new InvalidConfigException("No installation with bin/" + executableName + " found in " + cacheDirectory);
    }
}
