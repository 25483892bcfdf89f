/*
 * Runs the bwx product handler the way the launcher does and checks its exit codes and the files
 * setup writes. run picks the handler whose type is bwx, passes it a parsed command line and the
 * props, and returns the exit code. Each test's temporary folder serves as TIBCO_HOME.
 */
package com.tibco.bwx.frwk.bootstrap.spi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.bw.thor.bootstrap.command.util.ConsoleCommand;
import com.tibco.bw.thor.bootstrap.spi.ProductHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BWXProductHandlerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A new ServiceLoader on each call builds new handler instances, so no exit code or state
	 * carries over between runs.
	 */
	private int run(String line, Map<String,String> props) {
		for (ProductHandler handler : ServiceLoader.load(ProductHandler.class)) {
			if (handler.getType().equals("bwx")) {
				handler.handleCommand(new ConsoleCommand(line), props);
				return handler.getExitCode();
			}
		}
		throw new AssertionError("no bwx product handler registered");
	}

	private String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), "UTF-8");
	}

	@Test
	public void setupLaysOutTheProductHome() throws Exception {
		Path tibcoHome = folder.getRoot().toPath();
		assertEquals(0, run("bwx setup", Collections.singletonMap("TIBCO_HOME", tibcoHome.toString())));

		// Setup lays the product out under TIBCO_HOME/bwx/1.3.
		Path home = tibcoHome.resolve("bwx").resolve("1.3");
		for (String path : new String[] { "bin/bwcommon.tra_template", "bin/bwagent-logback.xml", "config/logback.xml",
				"config/dbscripts/admin/sqlserver/sqlserver_drop.sql", "ext/shared", "system/hotfix/shared",
				"system/lib/bw.ini_template", "system/design/plugins", "logs", "domains/.datastore" }) {
			assertTrue(path, Files.exists(home.resolve(path)));
		}
		assertTrue(read(home.resolve("bin/bwappnode.tra")).contains("product.home=" + home));
		assertTrue(read(home.resolve("bin/bwadmin-logback.xml")).contains("<file>${BW_LOG_DIR}/bwadmin.log</file>"));
		String agentAs = read(home.resolve("config/bwagent_as.json"));
		assertTrue(agentAs.contains("\"tibcoHome\": \"" + tibcoHome + "\""));
		assertFalse(agentAs.contains("%"));
		String ini = read(home.resolve("config/bwagent.ini"));
		// (?s) lets .* cross lines, so each pattern finds one whole line anywhere in the file. The
		// host may be any text, but the ports must be 5050 and 5075.
		assertTrue(ini, ini.matches("(?s).*\nactivespaces\\.listenurl=tcp://[^\n]+:5050\n.*"));
		assertTrue(ini, ini.matches("(?s).*\nactivespaces\\.remotelistenurl=tcp://[^\n]+:5075\n.*"));
		assertTrue(ini, ini.contains("\ngovernanceenabled=false\ngovernancejmsserverurl=tcp://localhost:7222\n"));
		assertTrue(ini, ini.contains("activespaces.datastorelocation=" + home.resolve("domains/.datastore") + "\n"));
	}

	@Test
	public void failedSetupExitsWithTwoAndRemovesTheProductHome() throws Exception {
		assertEquals(2, run("bwx setup", Collections.emptyMap()));

		Map<String,String> props = Collections.singletonMap("TIBCO_HOME", folder.getRoot().toString());
		assertEquals(0, run("bwx setup", props));
		// A second setup into the same TIBCO_HOME must fail with 2 and leave no bwx/1.3 folder,
		// not even the one the first run made.
		assertEquals(2, run("bwx setup", props));
		assertFalse(Files.exists(folder.getRoot().toPath().resolve("bwx").resolve("1.3")));
	}

	@Test
	public void otherActionExitsWithOne() {
		// Any action other than setup exits with 1.
		assertEquals(1, run("bwx start", Collections.emptyMap()));
	}
}
