package com.galvirix.qmzsmarket.Utils.stericson.RootTools.execution;

/**
 * Stand-in for RootTools' capturing command; see Command.
 */
public class CommandCapture extends Command {

	public CommandCapture(int id, String... command) {
		super(id, command);
	}

	@Override
	public void output(int id, String line) {
	}
}
