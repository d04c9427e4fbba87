/*
 * Gives InstallableConsole what InstallTest needs: a name, the receiver command as the launch, the
 * jar name setup.jar that Fixture.serve publishes, and a cp command as the install step.
 * isInstalled checks for home/console.txt, which only the install command creates, so the console
 * counts as missing until the install has run.
 */
package com.ibm.eserver.ve.console.lic;

import java.io.File;

/** An installable console: installed once its install command has copied console.txt into the fixture's home. */
public class SetupConsole extends InstallableConsole {

    public SetupConsole(ExternalTaskCommand command) {
        super(command);
    }

    public String getConsoleName() {
        return "Setup Console";
    }

    public String getLaunchDirective() {
        return Fixture.receiverCommand();
    }

    public boolean isInstalled() {
        return new File(Fixture.dir.toFile(), "home/console.txt").exists();
    }

    public String getConnectionFileName() {
        return Fixture.connectionFile();
    }

    public String getInstallJarName() {
        return "setup.jar";
    }

    public String getInstallDirective() {
        // No separator is added after getTmpDir, so the copy finds console.txt only when that
        // directory name ends in one.
        return "cp " + LicUtils.getTmpDir() + "console.txt " + Fixture.dir.resolve("home/console.txt");
    }

    public int getInstallMinutes() {
        return 1;
    }

    public boolean isRebootAfterInstall() {
        return false;
    }
}
