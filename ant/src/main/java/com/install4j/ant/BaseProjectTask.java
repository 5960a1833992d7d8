/*
 * Defines an abstract Ant task base for project-based builds. Its setters collect the project file
 * and the shared switches that Ant fills from task attributes. At execution a subclass turns them
 * into a config object, the inherited runner executes the command line built from it, and the
 * config is cleaned up afterwards.
 */
package com.install4j.ant;

import com.install4j.buildtools.BaseProjectTaskConfig;

import java.io.File;

import org.apache.tools.ant.BuildException;

public abstract class BaseProjectTask extends BaseTask {

    private File projectFile;
    private boolean verbose = false;
    private boolean quiet = false;
    private boolean test = false;
    private boolean failOnWarning = false;
    private String release = null;
    private File destination = null;
    private String license = null;

    public void setProjectFile(File projectFile) {
        this.projectFile = projectFile;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public void setFailOnWarning(boolean failOnWarning) {
        this.failOnWarning = failOnWarning;
    }

    public boolean isTest() {
        return test;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setDestination(File destination) {
        this.destination = destination;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    protected abstract BaseProjectTaskConfig createTaskConfig(File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning, String release, File destination, String license);

    @Override
    public void execute() throws BuildException {
        // The inherited execute runs before the config is built, so anything it does happens
        // first.
        super.execute();
        BaseProjectTaskConfig taskConfig = createTaskConfig(projectFile, verbose, quiet, test, failOnWarning, release, destination, license);
        try {
            runExecutable(taskConfig);
        } finally {
            // The finally block runs cleanup even when the command fails, but it is skipped when
            // the test switch is on, which leaves the config's results in place to inspect.
            if (!TEST_TASK) {
                taskConfig.cleanup();
            }
        }
    }
}
