/*
 * Installer action that signs up a new account and activates it in one pass. install reads the
 * username, password, repeated password, email and opt-in flag, using the _1 variants under the
 * console UI. Mismatched passwords are rejected before any network call. Otherwise it calls
 * signupUser and then activateUser on a RemoteJalrevikContextHelper. The outcome lands in
 * $USER_REGISTERED$ as "true" or "false", with the reason for a failure in $JALREVIK_ERROR$.
 */
package com.jalrevik.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RegistrationHelper extends CustomCodeAction {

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
	final static String ZOOM_BOOTSTRAP_FILE = "zoom.bootstrap";

	public RegistrationHelper() {
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy proxy) throws InstallException {

		boolean console = proxy.substitute("$INSTALLER_UI$").equals("CONSOLE");

		String username = proxy.substitute(console ? USERNAME_C : USERNAME);
		String password = proxy.substitute(console ? PASSWORD_C : PASSWORD);
		String r_password = proxy.substitute(console ? REPEAT_PASSWORD_C : REPEAT_PASSWORD);
		String email = proxy.substitute(console ? EMAIL_ADDRESS_C : EMAIL_ADDRESS);
		String optIn = proxy.substitute(console ? EMAIL_OPTIN_C : EMAIL_OPTIN);
		String clientTypeToken = proxy.substitute("$JALREVIK_CLIENT_TYPE$");

		// The check is local, so a mismatch costs no remote call; the early return leaves
		// $USER_REGISTERED$ at "false".
		if (!password.equals(r_password)) {

			proxy.setVariable(JALREVIK_ERROR, "The passwords entered are not the same as eachother. Please re-enter");
			proxy.setVariable(IS_REGISTERED, "false");
			return;
		}

		System.out.println("RegistrationHelper: trying to create account for " + username + " : " + email + " optin = " + optIn);

		// Only the exact string "1" counts as opting in; "true" or any other value gives false.
		boolean emailOptIn = optIn.equals("1");

		RemoteJalrevikContextHelper jalrevik = new RemoteJalrevikContextHelper(Version.getCoreRestAPIUri(clientTypeToken), Version.getMRestAPIUri(clientTypeToken),
			Version.getDomainCreateUrl(clientTypeToken));

		try {
			// Sign-up returns the activation token that activation needs, so the two calls must
			// run in this order with the same username and password.
			String activationToken = jalrevik.signupUser(username, password, email, emailOptIn);
			jalrevik.activateUser(username, password, activationToken);
			proxy.setVariable(IS_REGISTERED, "true");
		} catch (JalrevikRemoteException ex) {
			proxy.setVariable(JALREVIK_ERROR, ex.getMessage());
			proxy.setVariable(IS_REGISTERED, "false");
		} catch (Exception ex) {
			ex.printStackTrace();
			proxy.setVariable(JALREVIK_ERROR, "Unable to create account. " + ex.getMessage());
			proxy.setVariable(IS_REGISTERED, "false");
		}

	}

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException {
	}
}
