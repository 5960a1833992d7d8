/*
 * Provides the Ant task base that finds the installation directory, collects JVM parameters and a
 * provisioning cache directory, and runs a command line. init resolves the installation directory
 * once, from the parent of the directory this class was loaded from. It does so only if the
 * compiler executable exists there, so getInstallDir stays null otherwise. runExecutable asks the
 * config for its command line, passing a provisioner that falls back to a default cache directory
 * and forwards messages to the Ant log. It then hands the command to Ant's Execute.
 */
package com.install4j.ant;

import com.ejt.framework.util.LoadingDescriptor;
import com.install4j.buildtools.BaseTaskConfig;
import com.install4j.buildtools.BuildToolHelper;
import com.install4j.buildtools.InstallationProvisioner;
import com.install4j.buildtools.InvalidConfigException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.jetbrains.annotations.Nullable;

public abstract class BaseTask extends Task {

    /**
     * Read once, when the class loads, through Boolean.getBoolean, so it is true only when that
     * system property is set to "true" in any letter case.
     */
    public static final boolean TEST_TASK = Boolean.getBoolean("install4j.testBuildToolTask");

    private File installDir;
    private File autoProvisioningCacheDir;
    private List<VmParameter> vmParameters = new ArrayList<>();

    protected abstract String getApplicationName();

    @Override
    public void init() throws BuildException {
        super.init();

        File baseDir = LoadingDescriptor.getInstance(getClass()).getBaseDir();
        if (baseDir == null) {
            // A null base directory fails the task during init, before any attribute is used.
            throw new BuildException("Cannot find " + getApplicationName() + " installation directory");
        }
        try {
            // Canonicalizing resolves the ".." so that the stored directory and the executable
            // path are real paths.
            File antJarParentDir = new File(baseDir, "..").getCanonicalFile();
            File executableFile = BuildToolHelper.getInstall4jExecutableFile(antJarParentDir, getCompilerExecutableName());
            // installDir is set only when the executable is found; otherwise the hook decides, and
            // by default the task carries on with a null installDir.
            if (executableFile.exists()) {
                installDir = antJarParentDir;
            } else {
                preconfiguredExecutableFileNotFound(executableFile);
            }
        } catch (IOException e) {
            // An IOException from canonicalization or from the hook is rethrown unchecked rather
            // than as a BuildException.
            throw new RuntimeException(e);
        }
    }

    protected String getCompilerExecutableName() {
        return "install4jc";
    }

    /**
     * This is a no-op by default, so a missing executable is not an error at this point.
     */
    protected void preconfiguredExecutableFileNotFound(File executableFile) throws IOException {
    }

    public void setAutoProvisioningCacheDir(File autoProvisioningCacheDir) {
        this.autoProvisioningCacheDir = autoProvisioningCacheDir;
    }

    protected File getAutoProvisioningCacheDir() {
        return autoProvisioningCacheDir;
    }

    public void addConfiguredVmParameter(VmParameter vmParameter) {
        vmParameters.add(vmParameter);
    }

    /**
     * Elements whose value is null or empty are dropped, and the rest keep the order in which they
     * were declared.
     */
    protected List<String> getVmParameters() {
        List<String> strings = new ArrayList<>();
        for (VmParameter vmParameter : vmParameters) {
            String value = vmParameter.value;
            if (value != null && !value.isEmpty()) {
                strings.add(value);
            }
        }
        return strings;
    }

    @Nullable
    protected File getInstallDir() {
        return installDir;
    }

    protected void runExecutable(BaseTaskConfig config) throws BuildException {
        try {
            List<String> commandLine = config.createCommandLine(new InstallationProvisioner() {
                @Override
                protected File getCacheDirectory() {
                    // The config's own cache directory takes precedence, and the default is used
                    // only when that is null.
                    File install4jDistDir = config.getAutoProvisioningCacheDir();
                    if (install4jDistDir != null) {
                        return install4jDistDir;
                    }
                    return BuildToolHelper.getDefaultAutoProvisioningCacheDir();
                }

                @Override
                protected void log(String message) {
                    BaseTask.this.log(message, Project.MSG_INFO);
                }

                @Override
                protected void logVerbose(String message) {
                    BaseTask.this.log(message, Project.MSG_VERBOSE);
                }
            });
            // In test mode the full command is printed on one line, prefixed with "Command:" and
            // space-separated, before it runs.
            if (TEST_TASK) {
                System.out.print("Command:");
                for (String line : commandLine) {
                    System.out.print(' ');
                    System.out.print(line);
                }
                System.out.println();
                String extraLoggingOutput = config.getExtraLoggingOutput();
                if (extraLoggingOutput != null) {
                    System.out.println(extraLoggingOutput);
                }
            }

            Execute.runCommand(this, commandLine.toArray(new String[0]));
        } catch (InvalidConfigException e) {
            // A config error is rethrown as a BuildException so that Ant reports it as a build
            // failure.
            throw new BuildException(e);
        }
    }

    /**
     * Returns null for null input so callers can pass "not set" through. The delimiter is quoted
     * so it matches literally. String.split drops trailing empty parts, so "a,b,," with "," gives
     * [a, b]. The result is a fixed-size list.
     */
    protected List<String> split(@Nullable String string, String delimiter) {
        if (string == null) {
            return null;
        } else {
            return Arrays.asList(string.split(Pattern.quote(delimiter)));
        }
    }

    public static class VmParameter {
        private String value;

        public void setValue(String value) {
            this.value = value;
        }
    }

}
