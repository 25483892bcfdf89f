// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.neo.localized;

import java.text.MessageFormat;

/**
 * Stand-in for the host program's localized message: the text of one bundle key.
 */
public class BundleMessage
{
	private final String text;

	public BundleMessage(String text) {
		this.text = text;
	}

	public String format(Object... args) {
		return MessageFormat.format(text, args);
	}
}
