/*
 * Each test writes a build file around the given task elements, runs its target through Ant with
 * the output captured, and checks either the printed text or the BuildException message. run gives
 * the build a small project file, a properties file and a stubs property holding the absolute path
 * of ../stubs. The tasks use that path as autoProvisioningCacheDir. failure expects the build to
 * throw and returns the exception's message.
 */
package com.install4j.ant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs the tasks as Ant does, from a build file, against the stand-in compiler in
 * ../stubs/install4j. Surefire turns on test mode, so the command line is printed.
 */
class AntTasksTest {

    /**
     * This path is relative to the working directory. With the cache dir set to ../stubs, its
     * install4j subdirectory holds bin/install4jc, and the first test expects that file as the
     * executable.
     */
    private static final Path STAND_IN = Path.of("../stubs/install4j/bin/install4jc");

    @TempDir
    Path dir;

    /**
     * System.out is swapped together with the logger's streams, so text printed directly is
     * captured along with Ant log messages. The finally block restores System.out even when the
     * build throws, which failure relies on.
     */
    private String run(String tasks) throws IOException {
        Files.writeString(dir.resolve("hello.install4j"), "<install4j/>");
        Files.writeString(dir.resolve("release.properties"), "appVersion=1.0\n");
        Path buildFile = dir.resolve("build.xml");
        Files.writeString(buildFile, "<project default='t'>"
                + "<taskdef name='install4j' classname='com.install4j.ant.Install4JTask'/>"
                + "<taskdef name='createbundle' classname='com.install4j.ant.CreateBundleTask'/>"
                + "<target name='t'>" + tasks + "</target></project>");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream systemOut = System.out;
        try (PrintStream out = new PrintStream(output, true)) {
            System.setOut(out);
            Project project = new Project();
            DefaultLogger logger = new DefaultLogger();
            logger.setOutputPrintStream(out);
            logger.setErrorPrintStream(out);
            logger.setMessageOutputLevel(Project.MSG_INFO);
            project.addBuildListener(logger);
            project.init();
            project.setBasedir(dir.toString());
            // Makes ${stubs} in task attributes expand to an absolute path, whatever base
            // directory was set on the line before.
            project.setUserProperty("stubs", Path.of("../stubs").toAbsolutePath().toString());
            ProjectHelper.configureProject(project, buildFile.toFile());
            project.executeTarget("t");
        } finally {
            System.setOut(systemOut);
        }
        return output.toString();
    }

    private String failure(String tasks) {
        return assertThrows(BuildException.class, () -> run(tasks)).getMessage();
    }

    @Test
    void install4jRunsTheCompilerWithItsOptionsAndVariables() throws IOException {
        String output = run("<install4j projectFile='hello.install4j' release='1.0' faster='true' autoProvisioningCacheDir='${stubs}'>"
                + "<vmParameter value='-Xmx512m'/><variable name=' greeting ' value='Hi' mediaFileId='m1'/>"
                + "<variableFile file='release.properties'/></install4j>");
        File project = dir.resolve("hello.install4j").toFile();
        // The expected order is the executable, the -J parameter, --release, --faster, the given
        // variable file, then the generated one. The generated file's temp path varies, so only
        // its prefix is matched.
        assertTrue(output.contains("Command: " + STAND_IN.toFile().getCanonicalPath() + " -J-Xmx512m --release=1.0 --faster --variableFile="
                + dir.resolve("release.properties") + " --variableFile="), output);
        // The variable name comes out trimmed and prefixed with its media file id. The colon
        // appears escaped because Properties.store writes ':' in keys as '\:'.
        assertTrue(output.contains("m1\\:greeting=Hi"), output);
        assertTrue(output.contains("Would build " + project), output);
    }

    @Test
    void aFailingCompilerFailsTheBuild() {
        // missing.install4j is never written, and the build's message must end with the return
        // code 1.
        assertTrue(failure("<install4j projectFile='missing.install4j' autoProvisioningCacheDir='${stubs}'/>").endsWith("failed with return code 1"));
    }

    @Test
    void variablesNeedANameAndAValue() {
        // These messages are expected even with no projectFile or cache dir, so the variable
        // checks end the build first.
        assertEquals("The property \"name\" of all variable elements must be set.", failure("<install4j><variable value='x'/></install4j>"));
        assertEquals("The property \"name\" of all variable elements must not be empty.", failure("<install4j><variable name=' ' value='x'/></install4j>"));
        assertEquals("The property \"value\" of all variable elements must be set.", failure("<install4j><variable name='x'/></install4j>"));
    }

    @Test
    void createbundleRunsTheCompilerWithBundleOptions() throws IOException {
        String output = run("<createbundle version='17' addModules='java.base,java.sql' addModuleSet='minimal' autoProvisioningCacheDir='${stubs}'>"
                + "<jmod file='a.jmod'/><jmod dir='mods'/></createbundle>");
        // The relative jmod file and dir resolve against the temp base dir, and the options follow
        // the order that addOptions writes them in.
        assertTrue(output.contains("Would create a JRE bundle with: --createBundle --version=17 --addModules=java.base,java.sql --addModuleSet=minimal --addJmod="
                + dir.resolve("a.jmod") + " --addJmodDir=" + dir.resolve("mods")), output);
    }

    @Test
    void createbundleChecksItsJmodsAndModuleSet() {
        assertEquals("Either the \"file\" or the \"dir\" property has to be set for jmod elements.", failure("<createbundle><jmod/></createbundle>"));
        assertEquals("Cannot set both \"file\" and \"dir\" properties for jmod elements at the same time.",
                failure("<createbundle><jmod file='a.jmod' dir='mods'/></createbundle>"));
        assertEquals("The value \"tiny\" for addModuleSet is not supported.", failure("<createbundle addModuleSet='tiny'/>"));
    }

    @Test
    void theInstallationBesideTheTaskJarComesFirst() throws IOException {
        // The tasks are loaded from target/classes, so their installation directory is ant/
        Path beside = Path.of("bin/install4jc");
        Files.createDirectories(beside.getParent());
        // COPY_ATTRIBUTES keeps the source's file attributes, including the execute permission, so
        // the copy can run.
        Files.copy(STAND_IN, beside, StandardCopyOption.COPY_ATTRIBUTES);
        try {
            String output = run("<install4j projectFile='hello.install4j' autoProvisioningCacheDir='.'/>");
            assertTrue(output.contains("Command: " + beside.toAbsolutePath() + " "), output);
        } finally {
            // The file is deleted before its directory, because Files.delete refuses a non-empty
            // directory.
            Files.delete(beside);
            Files.delete(beside.getParent());
        }
    }

    @Test
    void withoutAnInstallationTheCacheDirectoryIsNamed() {
        // '.' resolves to the temp base dir, which holds no installation, so the message names
        // that directory. The exception's class name leads the message, which shows it arrives
        // wrapped in the BuildException.
        assertEquals("com.install4j.buildtools.InvalidConfigException: No installation with bin/install4jc found in " + dir,
                failure("<install4j projectFile='hello.install4j' autoProvisioningCacheDir='.'/>"));
    }
}
