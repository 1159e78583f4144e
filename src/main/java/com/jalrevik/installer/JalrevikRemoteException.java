/*
 * Checked exception carrying a numeric error code alongside its message, readable via
 * getErrorCode.
 */
package com.jalrevik.installer;

public class JalrevikRemoteException extends Exception {

	int errorCode;
	
	public JalrevikRemoteException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
		
	public int getErrorCode() {
		return errorCode;
	}
}
