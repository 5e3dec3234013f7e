package com.ibm.jzos;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of this package, from the bundle <code>com/ibm/jzos/messages.properties</code>.
 */
public class Messages {
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.jzos.messages"); //$NON-NLS-1$

    private Messages() {
    }

    /**
     * @return the message for the key, or '!key!' if the bundle has none
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
