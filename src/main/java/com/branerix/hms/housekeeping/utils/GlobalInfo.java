package com.branerix.hms.housekeeping.utils;

import java.util.HashMap;

/**
 * Process-wide key/value store for the connection settings and credentials. setEncGlobalInfoProperty
 * stores the encrypted text of a value (so getGlobalInfoProperty returns that text, fit to be
 * saved in preferences), and getEncGlobalInfoProperty returns the clear value whether it was stored
 * encrypted or in the clear.
 */
public class GlobalInfo {

    private static final HashMap<String, Object> properties = new HashMap<String, Object>();
    private static SecureDataKeystoreUtility keystoreUtility;

    public static synchronized Object getGlobalInfoProperty(String key) {
        return properties.get(key);
    }

    public static synchronized void setGlobalInfoProperty(String key, Object value) {
        properties.put(key, value);
    }

    public static synchronized void removeGlobalInfoProperty(String key) {
        properties.remove(key);
    }

    /**
     * If encryption fails, the value is logged as an error and kept in the clear.
     */
    public static synchronized void setEncGlobalInfoProperty(String key, String value) {
        String stored = value;
        if (!GenericUtility.isStringBlank(value)) {
            try {
                stored = getKeystoreUtility().encryptData(value);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        properties.put(key, stored);
    }

    public static synchronized String getEncGlobalInfoProperty(String key) {
        return getDecryptedString((String) properties.get(key));
    }

    /**
     * Returns the clear text of a value made by setEncGlobalInfoProperty. A value that is not such
     * an encrypted text (GCM checks it) is returned unchanged.
     */
    public static String getDecryptedString(String value) {
        if (GenericUtility.isStringBlank(value)) {
            return value;
        }
        try {
            return getKeystoreUtility().decryptData(value);
        } catch (Exception e) {
            return value;
        }
    }

    private static synchronized SecureDataKeystoreUtility getKeystoreUtility() {
        if (keystoreUtility == null) {
            keystoreUtility = new SecureDataKeystoreUtility(GenericUtility.getApplicationContext());
        }
        return keystoreUtility;
    }
}
