/*
 * Adds the build flags and values after the shared project options, then passes variable files to
 * the compiler: every given file first and, only when variables were supplied, a temporary
 * properties file written from them. writeVariablesFile records that file and its text in fields.
 * getExtraLoggingOutput reads those fields for the test-mode log, and cleanup uses them to delete
 * the file. Both therefore see the file only after createCommandLine has run.
 */
package com.install4j.buildtools;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a project. The variables go into a temporary properties file that is passed after the
 * given variable files, so that they take precedence; cleanup deletes it.
 */
public class Install4jTaskConfig extends BaseProjectTaskConfig {

    private final boolean faster;
    private final boolean disableSigning;
    private final boolean disableBundling;
    private final boolean buildSelected;
    private final List<String> buildIds;
    private final List<String> mediaTypes;
    private final boolean incremental;
    private final boolean debug;
    private final boolean preserve;
    private final String winKeystorePassword;
    private final String macKeystorePassword;
    private final boolean disableNotarization;
    private final Map<String, String> variables;
    private final List<File> variableFiles;
    /**
     * Both fields stay null until writeVariablesFile writes the file; null tells
     * getExtraLoggingOutput and cleanup that no file was made.
     */
    private String variablesContent;
    private File variablesFile;

    public Install4jTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, List<String> vmParameters,
                               File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning,
                               String release, File destination, String license,
                               boolean faster, boolean disableSigning, boolean disableBundling, boolean buildSelected,
                               List<String> buildIds, List<String> mediaTypes, boolean incremental, boolean debug,
                               boolean preserve, String winKeystorePassword, String macKeystorePassword,
                               boolean disableNotarization, Map<String, String> variables, List<File> variableFiles) {
        super(installDir, autoProvisioningCacheDir, vmParameters, projectFile, verbose, quiet, test, failOnWarning, release, destination, license);
        this.faster = faster;
        this.disableSigning = disableSigning;
        this.disableBundling = disableBundling;
        this.buildSelected = buildSelected;
        this.buildIds = buildIds;
        this.mediaTypes = mediaTypes;
        this.incremental = incremental;
        this.debug = debug;
        this.preserve = preserve;
        this.winKeystorePassword = winKeystorePassword;
        this.macKeystorePassword = macKeystorePassword;
        this.disableNotarization = disableNotarization;
        this.variables = variables;
        this.variableFiles = variableFiles;
    }

    @Override
    protected void addProjectOptions(List<String> commandLine) throws InvalidConfigException {
        addOption(commandLine, "faster", faster);
        addOption(commandLine, "disableSigning", disableSigning);
        addOption(commandLine, "disableBundling", disableBundling);
        addOption(commandLine, "buildSelected", buildSelected);
        // Each list becomes one comma-joined value, for example buildIds ["12","15"] gives
        // --buildIds=12,15. A null list adds nothing.
        addOption(commandLine, "buildIds", buildIds);
        addOption(commandLine, "mediaTypes", mediaTypes);
        addOption(commandLine, "incremental", incremental);
        addOption(commandLine, "debug", debug);
        addOption(commandLine, "preserve", preserve);
        addOption(commandLine, "winKeystorePassword", winKeystorePassword);
        addOption(commandLine, "macKeystorePassword", macKeystorePassword);
        addOption(commandLine, "disableNotarization", disableNotarization);
        // The given files come before the generated one, so with one given file the line reads
        // --variableFile=<given> --variableFile=<temp>. The class comment relies on this order for
        // precedence.
        for (File variableFile : variableFiles) {
            addOption(commandLine, "variableFile", variableFile);
        }
        // An empty map writes no file, so variablesFile stays null and cleanup does nothing.
        if (!variables.isEmpty()) {
            addOption(commandLine, "variableFile", writeVariablesFile());
        }
    }

    /**
     * Properties.store escapes the keys and values and adds the comment and a timestamp line. The
     * same string is written to disk and kept for logging, so the log shows the text the file
     * holds.
     */
    private File writeVariablesFile() throws InvalidConfigException {
        Properties properties = new Properties();
        properties.putAll(variables);
        StringWriter content = new StringWriter();
        try {
            properties.store(content, "Variables of the install4j task");
            variablesFile = File.createTempFile("install4j-variables", ".properties");
            Files.write(variablesFile.toPath(), content.toString().getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            // Any IOException from storing, creating or writing the file is wrapped here with only
            // its message; variablesContent is assigned only after a successful write.
            throw new InvalidConfigException("Cannot write the variables file: " + e.getMessage());
        }
        variablesContent = content.toString();
        return variablesFile;
    }

    @Override
    public String getExtraLoggingOutput() {
        // Shows the path and then the stored text: the comment line, the timestamp line and one
        // key=value line per variable.
        return variablesFile == null ? null : "Variables in " + variablesFile + ":\n" + variablesContent;
    }

    @Override
    public void cleanup() {
        // Only the generated file is deleted; files passed in variableFiles are left in place.
        if (variablesFile != null) {
            variablesFile.delete();
        }
    }

    /**
     * Supplies a fully built config through one call instead of the long constructor.
     */
    public interface Provider {
        Install4jTaskConfig createTaskConfig();
    }
}
