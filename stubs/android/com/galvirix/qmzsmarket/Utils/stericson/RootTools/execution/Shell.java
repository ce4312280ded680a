package com.galvirix.qmzsmarket.Utils.stericson.RootTools.execution;

import java.io.IOException;

/**
 * Stand-in for RootTools' root shell: the device has no root, so opening one always fails.
 */
public class Shell {

	private Shell() {
	}

	public static Shell startRootShell() throws IOException {
		throw new IOException("root shell not available");
	}

	public Command add(Command command) {
		return command;
	}
}
