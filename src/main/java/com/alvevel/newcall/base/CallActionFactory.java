/*
 * Supplies the call action; getCallAction returns a new NewCallAction for every type string.
 */
package com.alvevel.newcall.base;

public class CallActionFactory {

	private static final String OLD_SOCKET = "tcp";

	private static final String NEW_SOCKET = "socketIO";

	private static boolean isNewSocket(String type) {
		return NEW_SOCKET.equals(type);
	}

	public static ICallAction getCallAction(String type) {
		return new NewCallAction();
	}

}
