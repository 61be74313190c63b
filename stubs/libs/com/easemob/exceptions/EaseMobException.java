// Stand-in for Easemob's EaseMobException (com.easemob.exceptions, SDK 2.x).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
