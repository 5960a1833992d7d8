/*
 * Provides an Ant task for project builds that adds build, signing and variable options to the
 * shared project settings. createTaskConfig merges the inherited values with its own into one
 * config object; a provider given to the constructor replaces all of them. buildIds and mediaTypes
 * are comma-separated strings that stay null when unset. Variables are keyed by their
 * media-file-qualified name, and variable files combine the deprecated attribute with the nested
 * elements.
 */
package com.install4j.ant;

import com.install4j.buildtools.BaseProjectTaskConfig;
import com.install4j.buildtools.Install4jTaskConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class Install4JTask extends BaseProjectTask {

    private boolean faster = false;
    private boolean disableSigning = false;
    private boolean disableBundling = false;
    private boolean buildSelected = false;
    private String buildIds = null;
    private String mediaTypes = null;
    private boolean incremental = false;
    private boolean debug = false;
    private boolean preserve = false;
    private String winKeystorePassword = null;
    private String macKeystorePassword = null;
    private boolean disableNotarization = false;
    private List<Variable> variables = new ArrayList<>();
    private List<VariableFile> variableFiles = new ArrayList<>();
    private File variableFile = null;

    /**
     * When this is non-null, it supplies the config and the attribute values are ignored.
     */
    private Install4jTaskConfig.Provider provider;

    public Install4JTask() {
        this(null);
    }

    public Install4JTask(Install4jTaskConfig.Provider provider) {
        this.provider = provider;
    }

    public void setPreserve(boolean preserve) {
        this.preserve = preserve;
    }

    public void setFaster(boolean faster) {
        this.faster = faster;
    }

    public void setDisableSigning(boolean disableSigning) {
        this.disableSigning = disableSigning;
    }

    public void setDisableBundling(boolean disableBundling) {
        this.disableBundling = disableBundling;
    }

    public void setBuildSelected(boolean buildSelected) {
        this.buildSelected = buildSelected;
    }

    public void addConfiguredVariable(Variable variable) {
        // check also trims the name in place, so the stored element carries the trimmed name.
        variable.check();
        variables.add(variable);
    }

    public void addConfiguredVariableFile(VariableFile variableFile) {
        // No check is run here, so each element's file is passed on as set.
        variableFiles.add(variableFile);
    }

    @Deprecated
    public void setVariableFile(File variableFile) {
        this.variableFile = variableFile;
    }

    public void setBuildIds(String buildIds) {
        this.buildIds = buildIds;
    }

    public void setMediaTypes(String mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    public void setWinKeystorePassword(String winKeystorePassword) {
        this.winKeystorePassword = winKeystorePassword;
    }

    public void setDisableNotarization(boolean disableNotarization) {
        this.disableNotarization = disableNotarization;
    }

    public void setMacKeystorePassword(String macKeystorePassword) {
        this.macKeystorePassword = macKeystorePassword;
    }

    @Override
    protected String getApplicationName() {
        return "install4j";
    }

    @Override
    protected BaseProjectTaskConfig createTaskConfig(File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning, String release, File destination, String license) {
        if (provider != null) {
            return provider.createTaskConfig();
        } else {
            return new Install4jTaskConfig(getInstallDir(), getAutoProvisioningCacheDir(), getVmParameters(),
                    projectFile, verbose, quiet, test, failOnWarning, release, destination, license,
                    faster, disableSigning, disableBundling, buildSelected, split(buildIds, ","),
                    split(mediaTypes, ","), incremental, debug, preserve,
                    winKeystorePassword, macKeystorePassword, disableNotarization, getVariables(),
                    getVariableFiles());
        }
    }

    private List<File> getVariableFiles() {
        List<File> files = new ArrayList<>();
        // The deprecated attribute's file comes first, followed by the nested elements in
        // declaration order.
        if (variableFile != null) {
            files.add(variableFile);
        }
        for (VariableFile variableFile : variableFiles) {
            files.add(variableFile.file);
        }
        return files;
    }

    private Map<String, String> getVariables() {
        // A linked map keeps declaration order. A later variable with the same qualified name
        // overwrites the earlier value but keeps the first position, so name "v" given twice
        // yields one entry holding the second value.
        Map<String, String> variablesMap = new LinkedHashMap<>();
        for (Variable variable : variables) {
            variablesMap.put(variable.getQualifiedName(), variable.value);
        }
        return variablesMap;
    }

    public static class Variable {
        private String name;
        private String value;
        private String mediaFileId;

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setMediaFileId(String mediaFileId) {
            this.mediaFileId = mediaFileId;
        }

        /**
         * A media file id prefixes the name with a colon, so id "m" and name "v" give "m:v", while
         * without an id the key is just "v".
         */
        private String getQualifiedName() {
            if (mediaFileId != null) {
                return mediaFileId + ":" + name;
            } else {
                return name;
            }
        }

        /**
         * The checks run in order. A missing name fails first; the name is then trimmed, so "  "
         * fails as empty; finally a missing value fails. An empty value is accepted.
         */
        private void check() throws BuildException {
            if (name == null) {
                throw new BuildException("The property \"name\" of all variable elements must be set.");
            }
            name = name.trim();
            if (name.isEmpty()) {
                throw new BuildException("The property \"name\" of all variable elements must not be empty.");
            }
            if (value == null) {
                throw new BuildException("The property \"value\" of all variable elements must be set.");
            }
        }
    }

    public static class VariableFile {
        private File file;

        public void setFile(File file) {
            this.file = file;
        }
    }
}
