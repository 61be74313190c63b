// Stand-in for Easemob's EMError (com.easemob, SDK 2.x).
package com.easemob;

public class EMError {
	public static final int CONNECTION_CONFLICT = -1014;
}
