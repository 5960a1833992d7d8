package com.install4j.buildtools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The command line of a task: the executable, the VM parameters as -J options, then one option
 * per attribute that is set, named after the attribute.
 */
public abstract class BaseTaskConfig {

    private static final String EXECUTABLE_NAME = "install4jc";

    private final File installDir;
    private final File autoProvisioningCacheDir;
    private final List<String> vmParameters;

    protected BaseTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, List<String> vmParameters) {
        this.installDir = installDir;
        this.autoProvisioningCacheDir = autoProvisioningCacheDir;
        this.vmParameters = vmParameters;
    }

    @Nullable
    public File getAutoProvisioningCacheDir() {
        return autoProvisioningCacheDir;
    }

    /**
     * Without an install directory, the provisioner looks for an installation in its cache
     * directory.
     */
    public List<String> createCommandLine(InstallationProvisioner provisioner) throws InvalidConfigException {
        List<String> commandLine = new ArrayList<>();
        File executableFile = installDir != null ? BuildToolHelper.getInstall4jExecutableFile(installDir, EXECUTABLE_NAME)
                : provisioner.findExecutable(EXECUTABLE_NAME);
        commandLine.add(executableFile.getAbsolutePath());
        for (String vmParameter : vmParameters) {
            commandLine.add("-J" + vmParameter);
        }
        addOptions(commandLine);
        return commandLine;
    }

    protected abstract void addOptions(List<String> commandLine) throws InvalidConfigException;

    /**
     * Shown in test mode after the command line. Null shows nothing.
     */
    @Nullable
    public String getExtraLoggingOutput() {
        return null;
    }

    protected static void addOption(List<String> commandLine, String name, boolean set) {
        if (set) {
            commandLine.add("--" + name);
        }
    }

    protected static void addOption(List<String> commandLine, String name, @Nullable Object value) {
        if (value instanceof File) {
            value = ((File)value).getAbsolutePath();
        } else if (value instanceof List) {
            value = String.join(",", (List<String>)value);
        }
        if (value != null) {
            commandLine.add("--" + name + "=" + value);
        }
    }
}
