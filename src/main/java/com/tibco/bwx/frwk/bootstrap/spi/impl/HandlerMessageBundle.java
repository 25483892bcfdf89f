/*
 * Declares message constants as static BundleMessage fields tied to the bundle named by
 * BUNDLE_NAME. The static block passes this class to MessageBundle.initializeMessages; nothing in
 * this file assigns the fields.
 */
package com.tibco.bwx.frwk.bootstrap.spi.impl;

import com.tibco.neo.localized.BundleMessage;
import com.tibco.neo.localized.MessageBundle;

public class HandlerMessageBundle extends MessageBundle {
    public static final String BUNDLE_NAME = "com.tibco.bwx.frwk.bootstrap.spi.impl.Resources";
    public static BundleMessage BW6_INFR_DEBUG_FORMAT1;
    public static BundleMessage BW6_INFR_ERROR_FORMAT;
    public static BundleMessage BW6_INFR_EXCP_FORMAT;
    public static BundleMessage BW6_INFR_READ_CFG;
    public static BundleMessage BW6_INFR_TRACE_FORMAT1;
    public static BundleMessage BW6_INFR_UNEXP_EXCP_FORMAT;
    public static BundleMessage BW6_INFR_WARN_FORMAT;
    public HandlerMessageBundle() {
    }

    static {
        // Runs once when the class is first initialized, before other code can read any of its
        // static fields.
        MessageBundle.initializeMessages(HandlerMessageBundle.class);
    }
}
