package com.galvirix.qmzsmarket.Utils.stericson.RootTools.execution;

/**
 * Stand-in for RootTools' shell command: it is never run, as the device has no root shell.
 */
public abstract class Command {
	public Command(int id, String... command) {
	}

	public abstract void output(int id, String line);

	public void waitForFinish() throws InterruptedException {
	}
}
