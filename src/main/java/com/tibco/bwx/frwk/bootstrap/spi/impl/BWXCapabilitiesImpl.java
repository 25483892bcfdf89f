/*
 * Answers capability lookups by id: "features.json" returns the text of a JSON resource bundled
 * next to this class, "appsPerAppSpaceLimit" returns 1, and any other id returns null.
 */
package com.tibco.bwx.frwk.bootstrap.spi.impl;

import com.tibco.bw.thor.bootstrap.spi.BWCapabilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 final public class BWXCapabilitiesImpl implements BWCapabilities {

	@Override
	public Object getValue(String id) {
		// A switch on a String calls hashCode on it, so a null id throws NullPointerException
		// rather than returning null.
		switch(id) {
			case "features.json":
				return getFeaturesFile();
			case "appsPerAppSpaceLimit":
				return 1;
			default:
				return null;
		}
	}

	private String getFeaturesFile() {

		// readLine strips line terminators, so the lines are joined with no separator; a file
		// holding "{" and "}" on two lines comes back as "{}".
		try (  BufferedReader br = new BufferedReader(new InputStreamReader(BWXCapabilitiesImpl.class.getClassLoader().getResourceAsStream("com/tibco/bwx/frwk/bootstrap/spi/impl/features.json")))) {

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();

		} catch (Exception ex) {
			logger.error("Failed to read features.json file", ex);
			return "";
		}
	}

	private final static Logger logger = LoggerFactory.getLogger(BWXCapabilitiesImpl.class);
}
