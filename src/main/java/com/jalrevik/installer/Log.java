/*
 * Minimal logging helpers that prefix each message with the current date and a tag. i and d write
 * to standard output, while e and w write to standard error. The overloads that take a Throwable
 * also print its stack trace. None of the methods consults DEBUG.
 */
package com.jalrevik.installer;

import java.util.Date;

public class Log {
	
	
	static final boolean DEBUG = true;

	
	public static void i(String tag, String message) {
		System.out.println(new Date().toString()+" : " + tag + " - " + message);
	}

	public static void d(String tag, String message) {
		System.out.println(new Date().toString()+" : " + tag + " - " + message);
	}
	
	public static void e(String tag, String message, Throwable th) {
		System.err.println(new Date().toString()+" : " + tag + " - " + message);
		th.printStackTrace();
	}
	
	public static void e(String tag, String message) {
		System.err.println(new Date().toString()+" : " + tag + " - " + message);
	}

	public static void w(String tag, String message) {
		System.err.println(new Date().toString()+" : " + tag + " - " + message);
	}
	
	public static void w(String tag, String message, Throwable th) {
		System.err.println(new Date().toString()+" : " + tag + " - " + message);
		th.printStackTrace();
	}
}
