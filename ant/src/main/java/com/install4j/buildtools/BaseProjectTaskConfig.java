/*
 * Builds the part of the command line shared by every project build, after the executable and -J
 * parameters that BaseTaskConfig writes. The common flags and values come first, then whatever the
 * subclass adds through addProjectOptions, and the project file's absolute path comes last.
 * Subclasses fill in addProjectOptions and, if they leave files behind, override cleanup.
 */
package com.install4j.buildtools;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A task that builds from a project file. The project file comes last on the command line.
 */
public abstract class BaseProjectTaskConfig extends BaseTaskConfig {

    private final File projectFile;
    private final boolean verbose;
    private final boolean quiet;
    private final boolean test;
    private final boolean failOnWarning;
    private final String release;
    private final File destination;
    private final String license;

    protected BaseProjectTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, List<String> vmParameters,
                                    File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning,
                                    String release, File destination, String license) {
        super(installDir, autoProvisioningCacheDir, vmParameters);
        this.projectFile = projectFile;
        this.verbose = verbose;
        this.quiet = quiet;
        this.test = test;
        this.failOnWarning = failOnWarning;
        this.release = release;
        this.destination = destination;
        this.license = license;
    }

    /**
     * Order matters: shared options first, subclass options next, the project path last. A false
     * flag or a null value adds nothing, so with only release="1.0" set this writes --release=1.0
     * just before the path.
     */
    @Override
    protected void addOptions(List<String> commandLine) throws InvalidConfigException {
        addOption(commandLine, "verbose", verbose);
        addOption(commandLine, "quiet", quiet);
        addOption(commandLine, "test", test);
        addOption(commandLine, "failOnWarning", failOnWarning);
        addOption(commandLine, "release", release);
        addOption(commandLine, "destination", destination);
        addOption(commandLine, "license", license);
        addProjectOptions(commandLine);
        // A null project file leaves the path off the command line; this method does not fail for
        // it.
        if (projectFile != null) {
            commandLine.add(projectFile.getAbsolutePath());
        }
    }

    protected abstract void addProjectOptions(List<String> commandLine) throws InvalidConfigException;

    /**
     * Removes what the command line left behind. The default leaves nothing.
     */
    public void cleanup() {
    }
}
