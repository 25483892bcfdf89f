// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.bw.thor.bootstrap.command.handler;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in for the host program's base of action handlers.
 */
public abstract class BaseActionHandler
{
	protected Path initTibcoHome(Map<String,String> props) throws Exception {
		String tibcoHome = props.get("TIBCO_HOME");
		if (tibcoHome == null || tibcoHome.isEmpty()) {
			throw new Exception("TIBCO_HOME is not set");
		}
		return Paths.get(tibcoHome);
	}
}
