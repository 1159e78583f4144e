/*
 * Checks the existing-installation action on a temporary install folder and home folder. A
 * zoom.bootstrap in the install folder must move to jalrevik/zoom.bootstrap under home, keeping
 * its content, and $INSTALLED_ALREADY$ must become "true". Without that file, home gets no
 * jalrevik folder and the variable stays unset.
 */
package com.jalrevik.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JalrevikCheckForExistingInstallationActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each test gets fresh folders from the TemporaryFolder rule, so no bootstrap file from one
	 * test can be seen by another.
	 */
	InstallerProxy proxyFor(File installDir, File home) {
		InstallerProxy proxy = new InstallerProxy();
		proxy.setVariable("$USER_INSTALL_DIR$", installDir.getPath());
		proxy.setVariable("$USER_HOME$", home.getPath());
		return proxy;
	}

	@Test
	public void movesTheOldBootstrapToTheUsersJalrevikFolder() throws Exception {
		File installDir = tmp.newFolder("install");
		File home = tmp.newFolder("home");
		Files.writeString(new File(installDir, "zoom.bootstrap").toPath(), "old place");
		InstallerProxy proxy = proxyFor(installDir, home);

		new JalrevikCheckForExistingInstallationAction().install(proxy);

		assertFalse(new File(installDir, "zoom.bootstrap").exists());
		// Comparing the content, and not only that the file exists, shows the same file was moved
		// rather than a new one written.
		assertEquals("old place", Files.readString(new File(home, "jalrevik/zoom.bootstrap").toPath()));
		assertEquals("true", proxy.substitute("$INSTALLED_ALREADY$"));
	}

	@Test
	public void anInstallWithoutBootstrapMovesAndSetsNothing() throws Exception {
		File installDir = tmp.newFolder("install");
		File home = tmp.newFolder("home");
		InstallerProxy proxy = proxyFor(installDir, home);

		new JalrevikCheckForExistingInstallationAction().install(proxy);

		assertFalse(new File(home, "jalrevik").exists());
		// substitute gives "" for a variable that was never set, so this means the action did not
		// set $INSTALLED_ALREADY$ at all.
		assertEquals("", proxy.substitute("$INSTALLED_ALREADY$"));
	}
}
