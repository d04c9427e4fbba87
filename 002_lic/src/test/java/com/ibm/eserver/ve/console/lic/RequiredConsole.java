package com.ibm.eserver.ve.console.lic;

import java.util.Vector;

/** SetupConsole whose one image must be installed, by an installer that ends well but leaves it missing. */
public class RequiredConsole extends SetupConsole {

    public RequiredConsole(ExternalTaskCommand command) {
        super(command);
    }

    /**
     * Marks the first image as required, so an image still missing after install is a failure. An
     * empty Vector throws here.
     */
    public Vector getInstallImageInfo(boolean isConsoleInstall) {
        Vector images = super.getInstallImageInfo(isConsoleInstall);
        ((InstallImageInfo) images.get(0)).setInstallRequired(true);
        return images;
    }

    public String getInstallDirective() {
        return "true";
    }
}
