/*
 * Checks that HandlerMessageBundle's message fields hold the text of their keys in the bundle
 * named by BUNDLE_NAME, with {0} filled in from the format argument.
 */
package com.tibco.bwx.frwk.bootstrap.spi.impl;

import static org.junit.Assert.assertEquals;

import java.util.ResourceBundle;

import org.junit.Test;

public class HandlerMessageBundleTest
{
	@Test
	public void fieldsHoldTheirResourcesText() {
		ResourceBundle bundle = ResourceBundle.getBundle(HandlerMessageBundle.BUNDLE_NAME);
		String expected = bundle.getString("BW6_INFR_ERROR_FORMAT").replace("{0}", "disk full");
		assertEquals(expected, HandlerMessageBundle.BW6_INFR_ERROR_FORMAT.format("disk full"));
		assertEquals(bundle.getString("BW6_INFR_READ_CFG"), HandlerMessageBundle.BW6_INFR_READ_CFG.format());
	}
}
