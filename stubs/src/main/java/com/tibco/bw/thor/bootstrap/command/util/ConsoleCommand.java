// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.bw.thor.bootstrap.command.util;

/**
 * Stand-in for the host program's typed command line: the first word is the product type, the
 * second the action.
 */
public class ConsoleCommand
{
	private final String fullCommand;

	private final String[] words;

	public ConsoleCommand(String line) {
		fullCommand = line.trim();
		words = fullCommand.isEmpty() ? new String[0] : fullCommand.split("\\s+");
	}

	public String getType() {
		return words.length > 0 ? words[0] : null;
	}

	public String getAction() {
		return words.length > 1 ? words[1] : null;
	}

	public String getFullCommand() {
		return fullCommand;
	}
}
