// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.bw.thor.bootstrap;

import com.tibco.bw.thor.bootstrap.command.util.ConsoleCommand;
import com.tibco.bw.thor.bootstrap.spi.BWCapabilities;
import com.tibco.bw.thor.bootstrap.spi.ProductHandler;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host program's launcher. "TYPE ACTION" hands the command to the product
 * handler of that type with the process environment as props and exits with its exit code;
 * "capability ID" prints the value of each capability found.
 */
public final class Launcher
{
	private final static Logger logger = LoggerFactory.getLogger(Launcher.class);

	public static void main(String[] args) {
		if (args.length == 2 && "capability".equals(args[0])) {
			for (BWCapabilities capabilities : ServiceLoader.load(BWCapabilities.class)) {
				System.out.println(capabilities.getValue(args[1]));
			}
			return;
		}
		ConsoleCommand command = new ConsoleCommand(String.join(" ", args));
		for (ProductHandler handler : ServiceLoader.load(ProductHandler.class)) {
			if (handler.getType().equals(command.getType())) {
				handler.handleCommand(command, System.getenv());
				System.exit(handler.getExitCode());
			}
		}
		logger.error("No product handler for the command : {}", command.getFullCommand());
		System.exit(1);
	}
}
