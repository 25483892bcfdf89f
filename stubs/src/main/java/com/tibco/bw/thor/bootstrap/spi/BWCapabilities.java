// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.bw.thor.bootstrap.spi;

/**
 * Stand-in for the host program's capability type: the host asks each one for a value by id.
 */
public interface BWCapabilities
{
	Object getValue(String id);
}
