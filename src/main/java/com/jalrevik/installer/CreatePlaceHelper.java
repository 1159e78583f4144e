/*
 * Installer action that creates a place for an existing account and records where the resulting
 * bootstrap file was saved. install reads the username, password and place name from installer
 * variables. It builds a RemoteJalrevikContextHelper from three URLs that Version derives from the
 * client-type token. It then stores either the saved file's path or the marker "failed" in
 * $BOOTSTRAP_FILE_PATH$.
 */
package com.jalrevik.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CreatePlaceHelper extends CustomCodeAction {

	static final String IS_REGISTERED = "$USER_REGISTERED$";
	static final String IS_REGISTERED_C = "$USER_REGISTERED_1$";
	static final String JALREVIK_ERROR = "$JALREVIK_ERROR$";
	static final String USERNAME = "$USER_NAME$";
	static final String USERNAME_C = "$USER_NAME_1$";
	static final String PASSWORD = "$USER_PASSWORD$";
	static final String PASSWORD_C = "$USER_PASSWORD_1$";
	static final String REPEAT_PASSWORD = "$USER_REPEAT_PASSWORD$";
	static final String REPEAT_PASSWORD_C = "$USER_REPEAT_PASSWORD_1$";
	static final String EMAIL_ADDRESS = "$USER_EMAIL_ADDRESS$";
	static final String EMAIL_ADDRESS_C = "$USER_EMAIL_ADDRESS_1$";
	static final String EMAIL_OPTIN = "$USER_EMAIL_OPTIN$";
	static final String EMAIL_OPTIN_C = "$USER_EMAIL_OPTIN_1$";
	static final String BOOTSTRAP_FILE_PATH = "$BOOTSTRAP_FILE_PATH$";
	static final String BOOTSTRAP_FILE_PATH_C = "$BOOTSTRAP_FILE_PATH_1$";
	static final String PLACE_NAME = "$USER_PLACE_NAME$";
	static final String PLACE_NAME_C = "$USER_PLACE_NAME_1$";
	final static String ZOOM_BOOTSTRAP_FILE = "zoom.bootstrap";

	public CreatePlaceHelper() {
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy proxy) throws InstallException {

		// When the UI variable is exactly CONSOLE, each lookup below reads the _1 variant of its
		// variable instead of the plain one.
		boolean console = proxy.substitute("$INSTALLER_UI$").equals("CONSOLE");

		String username = proxy.substitute(console ? USERNAME_C : USERNAME);
		String password = proxy.substitute(console ? PASSWORD_C : PASSWORD);
		String placeName = proxy.substitute(console ? PLACE_NAME_C : PLACE_NAME);
		String clientTypeToken = proxy.substitute("$JALREVIK_CLIENT_TYPE$");

		System.out.println("CreatePlaceHelper: trying to create place for " + username + " : " + placeName);

		RemoteJalrevikContextHelper jalrevik = new RemoteJalrevikContextHelper(Version.getCoreRestAPIUri(clientTypeToken), Version.getMRestAPIUri(clientTypeToken),
			Version.getDomainCreateUrl(clientTypeToken));

		try {
			// setCredentials must come before createInitialProfileForDomain, which URL-encodes the
			// stored username and password into its request.
			jalrevik.setCredentials(username, password);
			String filePath = jalrevik.createInitialProfileForDomain(placeName);
			proxy.setVariable(BOOTSTRAP_FILE_PATH, filePath);
		} catch (Exception e) {
			proxy.setVariable(JALREVIK_ERROR, e.getMessage());
			proxy.setVariable(BOOTSTRAP_FILE_PATH, "failed");
		}
	}

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException {
	}
}
