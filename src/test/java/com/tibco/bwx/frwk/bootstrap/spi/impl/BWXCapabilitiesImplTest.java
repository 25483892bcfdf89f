/*
 * Checks that the capabilities implementation found through ServiceLoader returns the
 * features.json resource text with its newlines removed, 1 for appsPerAppSpaceLimit, and null for
 * an unknown id.
 */
package com.tibco.bwx.frwk.bootstrap.spi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tibco.bw.thor.bootstrap.spi.BWCapabilities;

import java.io.InputStream;
import java.util.ServiceLoader;

import org.junit.Test;

public class BWXCapabilitiesImplTest
{
	@Test
	public void answersTheHostsCapabilityQuestions() throws Exception {
		BWCapabilities capabilities = ServiceLoader.load(BWCapabilities.class).iterator().next();
		try (InputStream in = getClass().getResourceAsStream("features.json")) {
			String text = new String(in.readAllBytes(), "UTF-8");
			assertEquals(text.replace("\n", ""), capabilities.getValue("features.json"));
		}
		// The expected 1 is boxed to an Integer, so a Long or other number type holding 1 would
		// not be equal.
		assertEquals(1, capabilities.getValue("appsPerAppSpaceLimit"));
		assertNull(capabilities.getValue("unknown"));
	}
}
