/*
 * Handles console commands for the "bwx" product type. Only the setup action is run, through a
 * fresh BWXSetupActionHandler. The result is kept in exitCode for getExitCode to report: 0 on
 * success, 2 when setup throws, 1 for any other action.
 */
package com.tibco.bwx.frwk.bootstrap.spi.impl;

import com.tibco.bw.thor.bootstrap.command.util.ConsoleCommand;
import com.tibco.bw.thor.bootstrap.spi.ProductHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for BWX products
 * 
 */
public class BWXProductHandler implements ProductHandler
{
	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	/**
	 * Only ever set to a failure code and never reset, so once one command fails, later commands
	 * on the same instance still report that code.
	 */
	private int exitCode = 0;

	@Override
	public String getType() {
		return "bwx";
	}

	@Override
	public int getExitCode() {
		return exitCode;
	}

	@Override
	public void handleCommand(ConsoleCommand command,Map<String,String> props) {

		// Matched ignoring case, so "SETUP" also works; a null action goes to the else branch
		// because equalsIgnoreCase(null) is false.
		if ("setup".equalsIgnoreCase (command.getAction())) {

			try {

				BWXSetupActionHandler handler = new BWXSetupActionHandler();
			    handler.setup(command, props);

			} catch (Exception e) {
				logger.error("Failed to execute command " + command.getAction(), e);
				exitCode = 2;
			}

		} else {
			logger.error("Unsupported action {} in the command : {}, type help to list all supported actions", command.getAction(), command.getFullCommand());
			exitCode = 1;
		}
	}
}
