/*
 * Prints messages prefixed with "Debug: " to standard output while DEBUG is true.
 */
package com.jalrevik.installer;

public class Debug {
	
	private static final boolean DEBUG = true;

	public static final void dprint(String msg) {
		
		if (DEBUG)
			System.out.println("Debug: " + msg);
	}
}
