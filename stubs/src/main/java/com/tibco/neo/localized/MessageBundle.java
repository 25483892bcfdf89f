// Stand-in for the host bootstrap program, which can't be had here (see README.md).
package com.tibco.neo.localized;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the host program's message bundle base: fills each public static BundleMessage
 * field of a subclass from the ResourceBundle that the subclass's BUNDLE_NAME names.
 */
public abstract class MessageBundle
{
	protected static void initializeMessages(Class<? extends MessageBundle> bundleClass) {
		try {
			String bundleName = (String) bundleClass.getField("BUNDLE_NAME").get(null);
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), bundleClass.getClassLoader());
			for (Field field : bundleClass.getFields()) {
				if (field.getType() == BundleMessage.class && Modifier.isStatic(field.getModifiers())) {
					field.set(null, new BundleMessage(bundle.getString(field.getName())));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot initialize the messages of " + bundleClass.getName(), e);
		}
	}
}
