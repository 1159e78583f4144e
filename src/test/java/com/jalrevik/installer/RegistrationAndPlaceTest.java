/*
 * Drives RegistrationHelper and CreatePlaceHelper against one in-process HTTP back end, started
 * once for the class and reached through the jalrevik.server system property. user.home points at
 * a class-wide temporary folder so the bootstrap file lands there, and both properties are
 * restored after all tests. Accounts live on in that one back end across tests, so each test uses
 * its own usernames. Results are read back through $USER_REGISTERED$, $BOOTSTRAP_FILE_PATH$ and
 * $JALREVIK_ERROR$.
 */
package com.jalrevik.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.BackEnd;

/** RegistrationHelper and CreatePlaceHelper against the back-end stand-in, with user.home in a temporary folder. */
public class RegistrationAndPlaceTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	static BackEnd backEnd;
	static String userHome;

	@BeforeClass
	public static void startBackEnd() throws Exception {
		// Port 0 lets the system pick a free port, and getPort reads back the one actually bound.
		backEnd = new BackEnd(0);
		System.setProperty("jalrevik.server", "http://127.0.0.1:" + backEnd.getPort());
		// The old user.home is saved before the override so stopBackEnd can restore it for later
		// test classes in the same JVM.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@AfterClass
	public static void stopBackEnd() {
		backEnd.stop();
		System.clearProperty("jalrevik.server");
		System.setProperty("user.home", userHome);
	}

	/**
	 * Takes alternating names and values: proxy("A", "1", "B", "2") sets A=1 and B=2. An odd count
	 * throws ArrayIndexOutOfBoundsException on the last name.
	 */
	static InstallerProxy proxy(String... namesAndValues) {
		InstallerProxy proxy = new InstallerProxy();
		for (int i = 0; i < namesAndValues.length; i += 2)
			proxy.setVariable(namesAndValues[i], namesAndValues[i + 1]);
		return proxy;
	}

	static InstallerProxy register(String username, String password) throws Exception {
		InstallerProxy proxy = proxy("USER_NAME", username, "USER_PASSWORD", password, "USER_REPEAT_PASSWORD", password,
			"USER_EMAIL_ADDRESS", username + "@mail.example", "USER_EMAIL_OPTIN", "1");
		new RegistrationHelper().install(proxy);
		return proxy;
	}

	static InstallerProxy createPlace(String username, String password, String placeName) throws Exception {
		InstallerProxy proxy = proxy("USER_NAME", username, "USER_PASSWORD", password, "USER_PLACE_NAME", placeName);
		new CreatePlaceHelper().install(proxy);
		return proxy;
	}

	@Test
	public void registersWithTheGuiAndTheConsoleNames() throws Exception {
		assertEquals("true", register("ann", "secret").substitute("$USER_REGISTERED$"));

		// With INSTALLER_UI set to CONSOLE, the same fields come under the names with the _1
		// suffix, and registration must still succeed.
		InstallerProxy console = proxy("INSTALLER_UI", "CONSOLE", "USER_NAME_1", "bob", "USER_PASSWORD_1", "pw",
			"USER_REPEAT_PASSWORD_1", "pw", "USER_EMAIL_ADDRESS_1", "bob@mail.example", "USER_EMAIL_OPTIN_1", "0");
		new RegistrationHelper().install(console);
		assertEquals("true", console.substitute("$USER_REGISTERED$"));
	}

	@Test
	public void refusesDifferentPasswordsAndATakenUsername() throws Exception {
		InstallerProxy mismatch = proxy("USER_NAME", "cid", "USER_PASSWORD", "one", "USER_REPEAT_PASSWORD", "two",
			"USER_EMAIL_ADDRESS", "cid@mail.example");
		new RegistrationHelper().install(mismatch);
		assertEquals("false", mismatch.substitute("$USER_REGISTERED$"));
		assertTrue(mismatch.substitute("$JALREVIK_ERROR$").contains("passwords entered are not the same"));

		// The first registration of dee succeeds, so the second one, with another password, is
		// refused for the name alone.
		register("dee", "secret");
		InstallerProxy taken = register("dee", "other");
		assertEquals("false", taken.substitute("$USER_REGISTERED$"));
		assertTrue(taken.substitute("$JALREVIK_ERROR$").contains("dee is already taken"));
	}

	@Test
	public void createsAPlaceOnceAndWritesTheBootstrap() throws Exception {
		register("eve", "secret");
		InstallerProxy proxy = createPlace("eve", "secret", "Eve's place");

		File bootstrap = new File(home.getRoot(), "jalrevik/zoom.bootstrap");
		assertEquals(bootstrap.getAbsolutePath(), proxy.substitute("$BOOTSTRAP_FILE_PATH$"));
		// domainName read back from the written file must equal the place name that was sent.
		assertEquals("Eve's place", StreamCoder.getProperties(new FileInputStream(bootstrap)).getProperty("domainName"));

		// The back end keeps each account's places in a set and answers 409 on a repeat, so this
		// second request must fail.
		InstallerProxy again = createPlace("eve", "secret", "Eve's place");
		assertEquals("failed", again.substitute("$BOOTSTRAP_FILE_PATH$"));
		assertTrue(again.substitute("$JALREVIK_ERROR$").startsWith("Place already exists"));
	}

	@Test
	public void refusesAPlaceForWrongCredentials() throws Exception {
		register("fay", "secret");
		// With the wrong password, the back end answers 401, and the helper must report failure.
		InstallerProxy proxy = createPlace("fay", "wrong", "home");
		assertEquals("failed", proxy.substitute("$BOOTSTRAP_FILE_PATH$"));
		assertTrue(proxy.substitute("$JALREVIK_ERROR$").startsWith("Unable to create place"));
	}
}
