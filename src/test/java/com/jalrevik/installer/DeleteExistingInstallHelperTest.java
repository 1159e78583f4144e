/*
 * Checks that DeleteExistingInstallHelper empties the folder named by $USER_INSTALL_DIR$, both
 * while a RunningClient listens on its control port and when nothing listens; in the first case
 * the listener must also be told to exit.
 */
package com.jalrevik.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.RunningClient;

public class DeleteExistingInstallHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	void deleteExistingInstall() throws Exception {
		File installDir = tmp.newFolder("install");
		new File(installDir, "client.jar").createNewFile();
		new File(installDir, "lib/native").mkdirs();
		new File(installDir, "lib/native/lib.so").createNewFile();
		InstallerProxy proxy = new InstallerProxy();
		proxy.setVariable("$USER_INSTALL_DIR$", installDir.getPath());

		new DeleteExistingInstallHelper().install(proxy);

		assertArrayEquals(new String[0], installDir.list());
	}

	@Test
	public void stopsTheRunningClientAndEmptiesTheInstallFolder() throws Exception {
		// The constructor binds the server socket before the thread starts, so the port is already
		// listening when the helper runs.
		RunningClient client = new RunningClient();
		Thread running = new Thread(() -> {
			try {
				client.runUntilExit();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		running.start();

		deleteExistingInstall();

		// Waits at most 5000 ms; a thread still alive means no "exit" line reached the listener.
		running.join(5000);
		assertFalse("the client did not receive exit", running.isAlive());
	}

	@Test
	public void emptiesTheInstallFolderWhenNoClientRuns() throws Exception {
		deleteExistingInstall();
	}
}
