package com.install4j.buildtools;

import java.io.File;

/**
 * Paths of an installation and of the cache where installations are looked up.
 */
public class BuildToolHelper {

    private BuildToolHelper() {
    }

    public static File getInstall4jExecutableFile(File installDir, String executableName) {
        return new File(new File(installDir, "bin"), executableName);
    }

    public static File getDefaultAutoProvisioningCacheDir() {
        return new File(System.getProperty("user.home"), ".install4j/installations");
    }
}
