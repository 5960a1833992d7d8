/*
 * Provides an Ant task that builds a bundle-creation config from its attributes and nested jmod
 * elements, then runs the inherited executable with it. If a Provider was passed to the
 * constructor, the Provider's config is used instead and every attribute value is ignored. The
 * deprecated single addJmod and addJmodDir attributes are merged with the nested elements into one
 * file list and one directory list. Unlike the project tasks, execute neither calls the parent's
 * execute nor does any cleanup afterwards.
 */
package com.install4j.ant;

import com.install4j.buildtools.CreateBundleTaskConfig;
import com.install4j.buildtools.ModuleSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jetbrains.annotations.NotNull;

public class CreateBundleTask extends BaseTask {

    private File javaHome;
    private File outputDirectory;
    private String version;
    private boolean unpacked;
    private String id;
    private String jdkRelease;
    private String jdkProviderId;
    private String addModules;
    private ModuleSet addModuleSet;
    private File addJmod;
    private File addJmodDir;
    private List<Jmod> jmods = new ArrayList<>();

    /**
     * When this is null, the config is assembled from the fields at execute time.
     */
    private Provider provider;

    /**
     * Ant uses this no-argument constructor, so tasks declared in a build file run without a
     * provider.
     */
    public CreateBundleTask() {
        this(null);
    }

    public CreateBundleTask(Provider provider) {
        this.provider = provider;
    }

    public void setJavaHome(File javaHome) {
        this.javaHome = javaHome;
    }

    public void setOutputDirectory(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUnpacked(boolean unpacked) {
        this.unpacked = unpacked;
    }

    public void setJdkRelease(String jdkRelease) {
        this.jdkRelease = jdkRelease;
    }

    public void setJdkProviderId(String jdkProviderId) {
        this.jdkProviderId = jdkProviderId;
    }

    public void setAddModules(String addModules) {
        this.addModules = addModules;
    }

    public void setAddModuleSet(String addModuleSet) {
        this.addModuleSet = ModuleSet.getFromOptionValue(addModuleSet);
        // An unknown option value fails as soon as the attribute is set, not at execute. The guard
        // on the argument lets a null value through with no error.
        if (this.addModuleSet == null && addModuleSet != null) {
            throw new BuildException("The value \"" + addModuleSet + "\" for addModuleSet is not supported.");
        }
    }

    @Deprecated
    public void setAddJmod(File addJmod) {
        this.addJmod = addJmod;
    }

    @Deprecated
    public void setAddJmodDir(File addJmodDir) {
        this.addJmodDir = addJmodDir;
    }

    public void addConfiguredJmod(Jmod jmod) {
        // Validation runs before the element is stored, so a jmod element with neither or both
        // properties fails while Ant configures it.
        jmod.check();
        jmods.add(jmod);
    }

    @Override
    protected String getApplicationName() {
        return "install4j";
    }

    @Override
    public void execute() throws BuildException {
        // runExecutable turns a config error into a BuildException.
        runExecutable(createTaskConfig());
    }

    @NotNull
    private CreateBundleTaskConfig createTaskConfig() {
        if (provider != null) {
            return provider.createTaskConfig();
        } else {
            return new CreateBundleTaskConfig(getInstallDir(), getAutoProvisioningCacheDir(), getVmParameters(),
                    javaHome, outputDirectory, version, unpacked, id,
                    jdkRelease, jdkProviderId, getAddModules(), addModuleSet, getJmodFiles(),
                    getJmodDirs());
        }
    }

    private List<String> getAddModules() {
        if (addModules == null) {
            return null;
        } else {
            // The string is split on commas without trimming, so "a, b" yields "a" and " b", and
            // trailing empty entries are dropped.
            return Arrays.asList(addModules.split(","));
        }
    }

    private List<File> getJmodFiles() {
        List<File> files = new ArrayList<>();
        // The deprecated attribute goes first, then the nested elements in declaration order.
        // Because check allows exactly one property per element, each element adds to exactly one
        // of the two lists.
        if (addJmod != null) {
            files.add(addJmod);
        }
        for (Jmod jmod : jmods) {
            if (jmod.file != null) {
                files.add(jmod.file);
            }
        }
        return files;
    }

    private List<File> getJmodDirs() {
        List<File> files = new ArrayList<>();
        if (addJmodDir != null) {
            files.add(addJmodDir);
        }
        for (Jmod jmod : jmods) {
            if (jmod.dir != null) {
                files.add(jmod.dir);
            }
        }
        return files;
    }

    /**
     * A Provider supplies a complete config and replaces the one built from the attributes.
     */
    public interface Provider {
        CreateBundleTaskConfig createTaskConfig();
    }

    /**
     * A nested jmod element names either one jmod file or one directory, never both, as enforced
     * by check.
     */
    public static class Jmod {
        private File file;
        private File dir;

        public void setFile(File file) {
            this.file = file;
        }

        public void setDir(File dir) {
            this.dir = dir;
        }

        private void check() throws BuildException {
            if (file == null && dir == null) {
                throw new BuildException("Either the \"file\" or the \"dir\" property has to be set for jmod elements.");
            }
            if (file != null && dir != null) {
                throw new BuildException("Cannot set both \"file\" and \"dir\" properties for jmod elements at the same time.");
            }
        }
    }
}
