/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Settings read from a properties file. A section is the set of keys under a dotted prefix:
 * getSection("DB.shark") sees "DB.shark.Url" as "Url".
 */
public class Config {

    private final Properties properties;
    private final String prefix;

    public Config(Properties properties) {
        this(properties, "");
    }

    private Config(Properties properties, String prefix) {
        this.properties = properties;
        this.prefix = prefix;
    }

    /** Reads a properties file from the class path, or else from the file system. */
    public static Config load(String name) throws ConfigException {
        Properties p = new Properties();
        try {
            InputStream in = Config.class.getClassLoader().getResourceAsStream(name);
            if (null == in) {
                in = new FileInputStream(name);
            }
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ConfigException("Cannot read settings " + name + ": " + e.getMessage());
        }
        return new Config(p);
    }

    /** The section under the name; a ConfigException when no key lies in it. */
    public Config getSection(String name) throws ConfigException {
        String sectionPrefix = prefix + name + ".";
        for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
            if (((String) it.next()).startsWith(sectionPrefix)) {
                return new Config(properties, sectionPrefix);
            }
        }
        throw new ConfigException("No settings section " + sectionPrefix);
    }

    public String getString(String key, String defaultValue) {
        String value = properties.getProperty(prefix + key);
        return (null == value) ? defaultValue : value.trim();
    }

    public boolean getBoolean(String key, boolean defaultValue) throws ConfigException {
        String value = getString(key, null);
        if (null == value) {
            return defaultValue;
        }
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(value);
        }
        throw new ConfigException(prefix + key + " is not a boolean: " + value);
    }

    public int getInt(String key, int defaultValue) throws ConfigException {
        return (int) getDouble(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) throws ConfigException {
        String value = getString(key, null);
        if (null == value) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ConfigException(prefix + key + " is not a number: " + value);
        }
    }
}
