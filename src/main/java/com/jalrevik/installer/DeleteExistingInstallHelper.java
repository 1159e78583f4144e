/*
 * Installer action that clears out a previous installation. It first asks a running instance to
 * exit through RemoteJalrevikContextHelper.stopRunningInstance, then recursively deletes
 * everything inside $USER_INSTALL_DIR$ but keeps that directory itself. Failures in either step
 * are only printed through Debug, and the action carries on.
 */
package com.jalrevik.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class DeleteExistingInstallHelper extends CustomCodeAction {

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy proxy) throws InstallException {

		// An IOException, for example when nothing listens on the control port, is logged and the
		// deletion still runs.
		try {
			Debug.dprint("attempting to stop running instance via telnet");
			RemoteJalrevikContextHelper.stopRunningInstance();
			Debug.dprint("stop via telnet success");
		} catch (IOException ix) {
			Debug.dprint("Unable to stop running instance via telnet: " + ix.getMessage());
		}

		File f = new File(proxy.substitute("$USER_INSTALL_DIR$"));
		if (f.exists()) {
			Debug.dprint("deleting contents of " + f.getAbsolutePath());
			try {
				cleanup(f);
				Debug.dprint("content deleted");
			} catch (IOException e) {
				Debug.dprint("unable to delete contents: " + e.getMessage());
			}
		}
	}

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException {
	}

	static void cleanup(File installDir) throws IOException {

		File[] files = installDir.listFiles();
		for (File f : files) {
			delete(f);
		}
	}

	/**
	 * A directory's contents are removed through deleteDir before the directory itself, because
	 * File.delete does not remove a non-empty directory. The boolean results of File.delete are
	 * ignored.
	 */
	static void delete(File fileOrDirToDelete) throws IOException {

		if (fileOrDirToDelete == null)
			return;

		if (fileOrDirToDelete.isDirectory()) {

			deleteDir(fileOrDirToDelete);

			fileOrDirToDelete.delete();

		} else {
			fileOrDirToDelete.delete();
		}

	}

	static void deleteDir(File dir) throws IOException {
		File[] files = dir.listFiles();
		for (File f : files) {
			delete(f);
			f.delete();
		}
	}

}
