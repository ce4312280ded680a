package com.galvirix.qmzsmarket.Utils.stericson.RootTools;

import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the RootTools library: a device without root. It never runs a shell.
 */
public class RootTools {

	public static boolean isRootAvailable() {
		return false;
	}

	public static boolean isAccessGiven() throws TimeoutException {
		return false;
	}
}
