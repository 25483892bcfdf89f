// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.bw.thor.bootstrap.spi;

import com.tibco.bw.thor.bootstrap.command.util.ConsoleCommand;

import java.util.Map;

/**
 * Stand-in for the host program's product handler type: the launcher picks the handler whose
 * type is the first word of the command.
 */
public interface ProductHandler
{
	String getType();

	int getExitCode();

	void handleCommand(ConsoleCommand command, Map<String,String> props);
}
