/*
 * Lays out an installation under a home directory taken from the command properties. setup
 * resolves the home, creates <home>/bwx/1.3 and exports that path as the BW_HOME system property.
 * It then runs setupBin, setupConfiguration, setupExtensions, setupSystem and setupLogsFolder in
 * that order; each creates folders, and the first, second and fourth also copy classpath
 * resources, some with placeholder values filled in. bwagent.ini is the only file rendered with
 * Mustache, from a template copied a few steps earlier. Folders that already exist are tolerated,
 * but any exception removes the whole version folder and is rethrown.
 */
package com.tibco.bwx.frwk.bootstrap.spi.impl;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.tibco.bw.thor.bootstrap.command.handler.BaseActionHandler;
import com.tibco.bw.thor.bootstrap.command.util.ConsoleCommand;
import com.tibco.bw.thor.bootstrap.utils.FileUtils;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***********************
 * <p>
 * Creates an installation location based on BWX and standard options.
 * </p>
 **********************/
class BWXSetupActionHandler extends BaseActionHandler
{
	private final static String AS_DATASTORE_FOLDER = ".datastore";

	private final static String DOMAINS_FOLDER = "domains";

	private final static String EXT_FOLDER = "ext";

	private final static String CONFIG_FOLDER = "config";

	private final static String BIN_FOLDER = "bin";

	/**
	 * With PRODUCT_FOLDER this names the install path, and both are also substituted into
	 * bwappnode.tra; setupConfiguration rebuilds the same path on its own for the default domains
	 * folder, so all these uses change together.
	 */
	private final static String PRODUCT_VERSION = "1.3";

	private final static String PRODUCT_FOLDER = "bwx";
	
	private final static int DEFAULT_AS_PORT = 5050;
	
	private final static int DEFAULT_AS_REMOTE_LISTEN_PORT = 5075;

	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	String getHelpText() {
		return "Setup the folder layout for the BusinessWorks product";
	}

	/**
	 * BWXProductHandler calls this and turns any exception thrown here into exit code 2.
	 */
	void setup(ConsoleCommand command, Map<String,String> props) throws Exception {

		if (logger.isInfoEnabled()) {
			logger.info("creating BusinessWorks Express product layout");
		}
		// Resolved outside the try, so a failure here throws before anything is created and
		// nothing is cleaned up.
		Path tibco_home = initTibcoHome(props);
		Path bw_home = null;
		try {
			// For a home of /opt/app this yields /opt/app/bwx/1.3; createDirectories also builds
			// the missing bwx parent.
			bw_home = tibco_home.resolve(PRODUCT_FOLDER).resolve(PRODUCT_VERSION);
			try {
				Files.createDirectories(bw_home);
			}
			catch (FileAlreadyExistsException fae) {}

			// Set before the steps run and not cleared on the failure path below, so it stays set
			// in this JVM even when setup fails.
			System.setProperty("BW_HOME", bw_home.toString());

			setupBin(tibco_home, bw_home);

			setupConfiguration(tibco_home, bw_home);

			setupExtensions(bw_home);

			setupSystem(tibco_home, bw_home);
			
			setupLogsFolder(bw_home);

		} catch ( Exception ex ) {

			// bw_home is null only if resolving the path itself failed. The delete removes the
			// whole version folder, including anything that was there before this run; the
			// original exception is then rethrown unchanged.
			if(bw_home != null) {
				FileUtils.deleteFolder(bw_home.toFile(), false);
			}
			throw ex;
		}
		if (logger.isInfoEnabled()) {
			logger.info("Finished creating BusinessWorks Express product layout");
		}
	}

	/**
	 * Creates bin and puts six files in it. Three templates are copied verbatim, bwappnode.tra
	 * gets the home path and the product folder and version filled in, and the two logback files
	 * come from one shared template. Each IOException is wrapped in an Exception naming the file;
	 * other exceptions pass through unwrapped.
	 */
	private void setupBin(Path tibcohome, Path bwhome) throws Exception
	{
		Path bin = bwhome.resolve(BIN_FOLDER);
		try {
			Files.createDirectory (bin);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		Path target = bin.resolve("bwcommon.tra_template");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/bwcommon.tra_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to create bwcommon.tra file", e);
		}

		target = bin.resolve ("bwappnode.tra");
		try {
			HashMap< String, String> varsToBeReplaced = new HashMap<>();
			// Backslashes become forward slashes, so a home of C:\apps is written as C:/apps;
			// every path placed into a generated file gets this same conversion.
			varsToBeReplaced.put("TIBCO_HOME_ESC", tibcohome.toString().replace("\\", "/") );
			varsToBeReplaced.put("PRODUCT_FOLDER_ESC", PRODUCT_FOLDER);
			varsToBeReplaced.put("PRODUCT_VERSION_ESC", PRODUCT_VERSION);

			FileUtils.copyResourceAndSubstitute("com/tibco/bwx/frwk/bootstrap/spi/impl/bwappnode.tra_template", target, varsToBeReplaced);
		} catch (IOException e) {
			throw new Exception ("failed to create bwappnode.tra file", e);
		}
		
		target = bin.resolve ("bwadmin.tra");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/bwadmin.tra_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to create bwadmin.tra file", e);
		}

		target = bin.resolve ("bwagent.tra");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/bwagent.tra_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to create bwagent.tra file", e);
		}
		
		target = bin.resolve("bwadmin-logback.xml");
		try {
			FileUtils.copyResourceAndSubstitute("com/tibco/bwx/frwk/bootstrap/spi/impl/logback.xml_bwadmin_template", target, "(\\%LOGFILE_NAME\\%)",  "${BW_LOG_DIR}/bwadmin.log");
		} catch (IOException e) {
			throw new Exception ("failed to create bwadmin-logback.xml file", e);
		}
		
		target = bin.resolve("bwagent-logback.xml");
		try {
			// Reuses the bwadmin logback template; only the substituted log file name differs,
			// bwagent.log instead of bwadmin.log.
			FileUtils.copyResourceAndSubstitute("com/tibco/bwx/frwk/bootstrap/spi/impl/logback.xml_bwadmin_template", target, "(\\%LOGFILE_NAME\\%)",  "${BW_LOG_DIR}/bwagent.log");
		} catch (IOException e) {
			throw new Exception ("failed to create bwagent-logback.xml file", e);
		}
	}

	/**
	 * Fills config in three phases. It first copies the agent and node templates, some with
	 * substitution. It then renders bwagent.ini from the copied template, using values derived
	 * from the host name and the data store folder. Last, it creates one dbscripts/admin subfolder
	 * per database, each with its create and drop scripts.
	 */
	private void setupConfiguration(Path tibcohome, Path bwhome) throws Exception
	{
		// The host name of this address feeds bwagent_as.json, bwagent_db.json, the membername
		// value and both listen URLs, so all of them name the same host.
		InetAddress address = null;
		try {
			address = InetAddress.getLocalHost();
		} catch (UnknownHostException uhe) {
			//if we cant find the address through the host name 
			//lets fall back to the loopback address, it's better to load agent on 
			//loopback address than not loading it at all
			address = InetAddress.getByName("localhost");
		}

		Path config = bwhome.resolve(CONFIG_FOLDER);
		try {
			Files.createDirectory (config);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore;
		}

		// Copied under its _template name without substitution; within this class only the
		// bwagent.ini template is rendered.
		Path target = config.resolve ("appnode_config.ini_template");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/appnode_config.ini_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to install config.ini file", e);
		}

		target = config.resolve ("appspace_config.ini_template");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/appspace_config.ini_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to install appspace_config.ini file", e);
		}

		target = config.resolve ("jaas.login.conf");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/jaas.login.conf", target);
		} catch (IOException e) {
			throw new Exception ("failed to create jaas.login.conf file", e);
		}

		target = config.resolve ("realm.properties");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/realm.properties", target);
		} catch (IOException e) {
			throw new Exception ("failed to create realm.properties file", e);
		}

		target = config.resolve ("logback.xml");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/logback.xml_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to install logback.xml file", e);
		}

		target = config.resolve ("bwagent-access.xml_template");
		try {
			FileUtils.copyResourceAndSubstitute("com/tibco/bwx/frwk/bootstrap/spi/impl/bwagent-access.xml_template", target, "(\\%LOGFILE_NAME\\%)",  "${BW_LOG_DIR}/bwagent-access.log" );
		} catch (IOException e) {
			throw new Exception ("failed to create bwagent-access.xml_template file", e);
		}
		
		target = config.resolve ("bwappnode-an.tra_template");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/bwappnode-an.tra_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to create bwappnode-an.tra_template file", e);
		}
		
		target = config.resolve ("bwappnode-as.tra_template");
		try {
			// Unlike the -an template, this one receives the version folder path with forward
			// slashes, e.g. C:/apps/bwx/1.3.
			FileUtils.copyResourceAndSubstitute("com/tibco/bwx/frwk/bootstrap/spi/impl/bwappnode-as.tra_template", target, "(\\%BW_HOME\\%)", bwhome.toString().replace("\\", "/") );
		} catch (IOException e) {
			throw new Exception ("failed to create bwappnode-as.tra_template file", e);
		}

		target = config.resolve ("bwagent_as.json");
		try {

			// Map form of the substitution, which fills the home path and host name keys in one
			// call.
			Map<String, String> values = new HashMap<>();
			values.put("TIBCO_HOME",  tibcohome.toString().replace("\\", "/"));
			values.put("HOSTNAME", address.getHostName());

			FileUtils.copyResourceAndSubstitute("com/tibco/bwx/frwk/bootstrap/spi/impl/bwagent_as.json", target, values);
		} catch (IOException e) {
			throw new Exception ("failed to create bwagent_as.json file", e);
		}

		target = config.resolve ("bwagent_db.json");
		try {

			FileUtils.copyResourceAndSubstitute("com/tibco/bwx/frwk/bootstrap/spi/impl/bwagent_db.json", target, "(\\%HOSTNAME\\%)",  address.getHostName());
		} catch (IOException e) {
			throw new Exception ("failed to create bwagent_db.json file", e);
		}

		// This copy is the Mustache source read back below, so it must be written before
		// rendering; it stays in config next to the rendered bwagent.ini.
		target = config.resolve("bwagent.ini_template");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/bwagent.ini_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to install default.ini file", e);
		}

		// When DOMAIN_HOME is set it is used as given and not created here, so its folder must
		// already exist. For a missing parent, createDirectory below throws NoSuchFileException,
		// and setup then removes the version folder.
		String domainsRoot = System.getenv("DOMAIN_HOME");

		// If no DOMAIN_HOME we put domains inside the BW_HOME folder
    	Path dataStoreLocation = null;

		if (domainsRoot == null){

			// Same path as bw_home, rebuilt from the constants, e.g. /opt/app/bwx/1.3/domains.
			Path defaultDomainsRoot = tibcohome.resolve(PRODUCT_FOLDER).resolve(PRODUCT_VERSION).resolve(DOMAINS_FOLDER);

			try {
				Files.createDirectories(defaultDomainsRoot);
			}
			catch (FileAlreadyExistsException e) {
				// Ignore
			}
			domainsRoot = defaultDomainsRoot.toString();

		}

		// For example /opt/app/bwx/1.3/domains/.datastore by default, or <DOMAIN_HOME>/.datastore
		// when the variable is set.
		dataStoreLocation = Paths.get(domainsRoot, AS_DATASTORE_FOLDER);
		try {
			Files.createDirectory (dataStoreLocation);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}
			

		// Context for the Mustache template; a key is used only if a tag of the same name appears
		// in bwagent.ini_template. Values are strings, one boolean and several integers, and one
		// value is a nested map that Mustache exposes to the section of the same key.
		Map<String, Object> scopes = new HashMap<>();
		scopes.put("adminmode", "local");
		scopes.put("adminpersistencetype", "ActiveSpaces");
		scopes.put("httpport", "8079");
		scopes.put("httphost", "0.0.0.0");
		scopes.put("httpaccesslogconfig", "bwagent-access.xml");
		scopes.put("teaagenthost", "0.0.0.0");
		scopes.put("teaagentport", "9091");
		scopes.put("bwagentnetworkname", "bwmetaspace");
		scopes.put("membername", address.getHostName());

		String listenUrl = String.format("tcp://%s:%s", address.getHostName(), DEFAULT_AS_PORT);
		String remoteListenUrl = String.format("tcp://%s:%s", address.getHostName(), DEFAULT_AS_REMOTE_LISTEN_PORT);
		
		// activespaces
		Map<String, Object> activespaces = new HashMap<>();
		activespaces.put("discoveryurl", listenUrl);
		activespaces.put("listenurl", listenUrl);
		activespaces.put("remotelistenurl", remoteListenUrl);
		activespaces.put("agentrole", "server");
		activespaces.put("minseeder", "1");
		activespaces.put("replicationcount", "-1");
		activespaces.put("quorumsize", "1");
		activespaces.put("datastorelocation", dataStoreLocation.toString().replace("\\", "/"));
		activespaces.put("agentasloglevel", "error");
		scopes.put("activespaces", activespaces);

		scopes.put("governanceenabled", false);
		scopes.put("governancejmsserverurl", "tcp://localhost:7222");
		scopes.put("governancejmsusername", "admin");
		scopes.put("governancejmsstoretype", "JKS");
		scopes.put("governancejmsreconnectcount", 120);
		scopes.put("governancejmsreconnecttimeout", 500);
		scopes.put("governancejmsreconnectdelay", 500);
		scopes.put("governancejmsqueuepdreceivername", "governance.de.bw.default");

		// The template is read from the copy made earlier, and the output goes to a separate file,
		// config/bwagent.ini, so reading and writing never share a path; the writer closes before
		// the reader.
		try (FileReader fr = new FileReader(target.toFile())) {
			MustacheFactory mf = new DefaultMustacheFactory();
			Mustache mustache = mf.compile(fr, "bwagent.ini");

			target = config.resolve("bwagent.ini");
			try (FileWriter fw = new FileWriter(target.toFile())) {
				mustache.execute(fw, scopes);
			}
		}

		// createDirectories builds dbscripts and admin on first use; the later database folders
		// only add their own level.
		target = config.resolve("dbscripts").resolve("admin").resolve("postgresql");
		try {
			Files.createDirectories (target);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		// Scripts come from the shared sql/ resource folder rather than this package's folder.
		// Because target is reassigned here, every later step rebuilds its full path from config.
		target = target.resolve("postgresql_create.sql");
		try {
			FileUtils.copyResource("sql/postgresql_create_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install postgresql script file", e);
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("postgresql").resolve("postgresql_drop.sql");
		try {
			FileUtils.copyResource("sql/postgresql_drop_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install postgresql script file", e);
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("mysql");
		try {
			Files.createDirectories (target);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("mysql").resolve("mysql_create.sql");
		try {
			FileUtils.copyResource("sql/mysql_create_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install mysql script file", e);
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("mysql").resolve("mysql_drop.sql");
		try {
			FileUtils.copyResource("sql/mysql_drop_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install mysql script file", e);
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("oracle");
		try {
			Files.createDirectories (target);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("oracle").resolve("oracle_create.sql");
		try {
			FileUtils.copyResource("sql/oracle_create_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install oracle script file", e);
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("oracle").resolve("oracle_drop.sql");
		try {
			FileUtils.copyResource("sql/oracle_drop_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install oracle script file", e);
		}

		target = config.resolve("dbscripts").resolve("admin").resolve( "sqlserver");
		try {
			Files.createDirectories (target);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("sqlserver").resolve("sqlserver_create.sql");
		try {
			FileUtils.copyResource("sql/sqlserver_create_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install sqlserver script file", e);
		}

		target = config.resolve("dbscripts").resolve("admin").resolve("sqlserver").resolve("sqlserver_drop.sql");
		try {
			FileUtils.copyResource("sql/sqlserver_drop_script.sql", target);
		} catch (IOException e) {
			throw new Exception ("failed to install sqlserver script file", e);
		}

	}

	/**
	 * Creates ext, then its palettes and shared subfolders; createDirectory does not create
	 * missing parents, so ext must come first.
	 */
	private void setupExtensions(Path bwhome) throws Exception
	{
		Path extensions = bwhome.resolve(EXT_FOLDER);
		try {
			Files.createDirectory (extensions);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		Path p = extensions.resolve("palettes");
		try {
			Files.createDirectory (p);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		p = extensions.resolve("shared");
		try {
			Files.createDirectory (p);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}
	}
	
	
	/**
	 * Runs last and creates only the logs folder.
	 */
	private void setupLogsFolder(final Path bwhome) throws Exception
	{
		
		final Path target = bwhome.resolve("logs");
		try {
			Files.createDirectory(target);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}
		
	}

	/**
	 * Builds system with palettes, shared, hotfix (with lib, palettes and shared), lib and design
	 * (with features and plugins). Parents are created before children because createDirectory
	 * does not create missing parents. lib also receives a copy of the archive holding this class
	 * and the bw.ini template.
	 */
	private void setupSystem(Path tibcohome, Path bwhome) throws Exception
	{
		Path system = bwhome.resolve("system");
		try {
			Files.createDirectory (system);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		try {
			Files.createDirectory (system.resolve("palettes"));
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		try {
			Files.createDirectory (system.resolve("shared"));
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		Path hotfix = system.resolve("hotfix");
		try {
			Files.createDirectory (hotfix);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		try {
			Files.createDirectory (hotfix.resolve("lib"));
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		try {
			Files.createDirectory (hotfix.resolve("palettes"));
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}


		try {
			Files.createDirectory (hotfix.resolve("shared"));
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		Path systemlib = system.resolve("lib");
		try {
			Files.createDirectory (systemlib);
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}
		
		// Copy the archive containing this class into system/lib
		URL sourceUrl = this.getClass().getProtectionDomain().getCodeSource().getLocation();
		// Going through toURI turns escapes such as %20 back into spaces; a location that is not a
		// file URI makes Paths.get throw, which fails the setup.
		Path source  = Paths.get(sourceUrl.toURI());
		// Called without options, Files.copy throws FileAlreadyExistsException if the archive is
		// already in system/lib. Nothing here catches it, so setup deletes the version folder and
		// rethrows.
		Files.copy(source, systemlib.resolve(source.getFileName()));
		Path target = systemlib.resolve("bw.ini_template");
		try {
			FileUtils.copyResource("com/tibco/bwx/frwk/bootstrap/spi/impl/bw.ini_template", target);
		} catch (IOException e) {
			throw new Exception ("failed to create bw.ini file", e);
		}

		// This call creates design together with features; the next call only adds plugins.
		Path design = system.resolve("design");
		try {
			Files.createDirectories(design.resolve("features"));
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}

		try {
			Files.createDirectories(design.resolve("plugins"));
		}
		catch (FileAlreadyExistsException e) {
			// Ignore
		}
	}
}
