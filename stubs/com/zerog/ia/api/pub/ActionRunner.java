// Plays the installer's (InstallAnywhere's) part for one custom code action:
//   ActionRunner <action class name> [NAME=VALUE ...]
// loads the action by its class name, runs install with a proxy holding the variables, then prints every variable.
package com.zerog.ia.api.pub;

import java.util.Map;

public class ActionRunner {

	public static void main(String[] args) throws Exception {
		InstallerProxy proxy = new InstallerProxy();
		proxy.setVariable("USER_HOME", System.getProperty("user.home"));
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			proxy.setVariable(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		CustomCodeAction action = (CustomCodeAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		String message = action.getInstallStatusMessage();
		if (message != null)
			System.out.println(message);
		action.install(proxy);

		for (Map.Entry<String, Object> variable : proxy.variables.entrySet())
			System.out.println(variable.getKey() + "=" + variable.getValue());
	}
}
