/*
 * Installer action that looks for zoom.bootstrap inside $USER_INSTALL_DIR$ and, if it is there,
 * moves it into a jalrevik folder under $USER_HOME$, creating that folder when missing.
 * INSTALLED_ALREADY becomes "true" after a successful move and "false" if the move fails. When
 * there is no install directory or no bootstrap file, the variable is not set here at all.
 */
package com.jalrevik.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class JalrevikCheckForExistingInstallationAction extends CustomCodeAction {

	public String getInstallStatusMessage() {
		return "checking for existing installation";
	}

	public String getUninstallStatusMessage() {
		return "uninstall not in use";
	}
	
	static final String PRODUCT_ID = "3cc1d74d-1eef-11b2-ba2b-850857cab2b4";


	public void install(InstallerProxy proxy) throws InstallException {

		String defaultLoc = proxy.substitute("$USER_INSTALL_DIR$");
		File f = new File(defaultLoc);
		Debug.dprint("checking for existing install at: "+f.getAbsolutePath());

		if (f.exists()) {
			Debug.dprint("install exists - checking for zoom.bootstrap");
			File zb = new File(f, "zoom.bootstrap");
			if (zb.exists()) {

				Debug.dprint("zoom.bootstrap exists - moving to user home");

				File destinationDir = new File(proxy.substitute("$USER_HOME$"), "jalrevik");
				
				Debug.dprint("attempting to copy zoom.bootstrap to: "+ destinationDir.getAbsolutePath());

				if (!destinationDir.exists()) {
					Debug.dprint("destination directory does not exist - creating");
					destinationDir.mkdirs();
				}

				// now move the *file* zoom.bootstrap from its current location
				File destination = new File(destinationDir, "zoom.bootstrap");

				// renameTo is a single move with no copy fallback. It can fail, for example across
				// file systems, and the file then stays where it was.
				if (zb.renameTo(destination)) { // try to just move the file
					Debug.dprint("zoom.bootstrap moved");
					proxy.setVariable("INSTALLED_ALREADY", "true");

				} else {
					Debug.dprint("Unable to move zoom.bootstrap");
					proxy.setVariable("INSTALLED_ALREADY", "false");

				}

			}

		}

	}

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException {
	}
}
