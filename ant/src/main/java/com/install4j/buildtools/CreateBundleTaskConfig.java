/*
 * Turns the JRE bundle attributes into options, placed after the executable and -J parameters that
 * BaseTaskConfig writes. --createBundle always comes first. Each attribute that is set follows as
 * --name or --name=value, and every jmod file and directory gets an option of its own, in list
 * order.
 */
package com.install4j.buildtools;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Creates a JRE bundle. The command line starts with --createBundle.
 */
public class CreateBundleTaskConfig extends BaseTaskConfig {

    private final File javaHome;
    private final File outputDirectory;
    private final String version;
    private final boolean unpacked;
    private final String id;
    private final String jdkRelease;
    private final String jdkProviderId;
    /**
     * addOption joins this list into a single comma-separated value, so ["java.base","java.sql"]
     * becomes --addModules=java.base,java.sql; a null list adds nothing.
     */
    private final List<String> addModules;
    private final ModuleSet addModuleSet;
    private final List<File> jmodFiles;
    private final List<File> jmodDirs;

    public CreateBundleTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, List<String> vmParameters,
                                  File javaHome, File outputDirectory, String version, boolean unpacked, String id,
                                  String jdkRelease, String jdkProviderId, List<String> addModules,
                                  ModuleSet addModuleSet, List<File> jmodFiles, List<File> jmodDirs) {
        super(installDir, autoProvisioningCacheDir, vmParameters);
        this.javaHome = javaHome;
        this.outputDirectory = outputDirectory;
        this.version = version;
        this.unpacked = unpacked;
        this.id = id;
        this.jdkRelease = jdkRelease;
        this.jdkProviderId = jdkProviderId;
        this.addModules = addModules;
        this.addModuleSet = addModuleSet;
        this.jmodFiles = jmodFiles;
        this.jmodDirs = jmodDirs;
    }

    @Override
    protected void addOptions(List<String> commandLine) {
        commandLine.add("--createBundle");
        addOption(commandLine, "javaHome", javaHome);
        addOption(commandLine, "outputDirectory", outputDirectory);
        addOption(commandLine, "version", version);
        addOption(commandLine, "unpacked", unpacked);
        addOption(commandLine, "id", id);
        addOption(commandLine, "jdkRelease", jdkRelease);
        addOption(commandLine, "jdkProviderId", jdkProviderId);
        addOption(commandLine, "addModules", addModules);
        // The enum is passed as its option string, so MINIMAL gives --addModuleSet=minimal; a null
        // set passes null and adds no option.
        addOption(commandLine, "addModuleSet", addModuleSet == null ? null : addModuleSet.getOptionValue());
        // Unlike addModules, these lists repeat the option once per entry, each with the absolute
        // path. Both lists are iterated directly, so they must not be null.
        for (File jmodFile : jmodFiles) {
            addOption(commandLine, "addJmod", jmodFile);
        }
        for (File jmodDir : jmodDirs) {
            addOption(commandLine, "addJmodDir", jmodDir);
        }
    }
}
