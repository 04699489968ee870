/*
 * Holds call constants: a retry wait and two video-capture switches.
 */
package com.alvevel.newcall;

public class CallConfig {

	public static final int WAITING_RETRY = 5000;

	public static final boolean isSaveVideoCaptureLocation = true;

	public static final boolean isCaptureVideoMovable = true;
}
