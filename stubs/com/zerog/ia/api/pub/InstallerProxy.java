// Stand-in for the installer's (InstallAnywhere's) API: only the members the actions use.
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the installer's variables. "$NAME$" and "NAME" name the same variable.
 */
public class InstallerProxy {

	private static final Pattern VARIABLE = Pattern.compile("\\$([^$\\s]+)\\$");

	final Map<String, Object> variables = new TreeMap<>();

	/** Replaces each $NAME$ in the text with that variable's value; an unknown one with an empty string. */
	public String substitute(String text) {
		Matcher m = VARIABLE.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(Objects.toString(variables.get(m.group(1)), "")));
		m.appendTail(sb);
		return sb.toString();
	}

	public void setVariable(String name, Object value) {
		Matcher m = VARIABLE.matcher(name);
		variables.put(m.matches() ? m.group(1) : name, value);
	}
}
