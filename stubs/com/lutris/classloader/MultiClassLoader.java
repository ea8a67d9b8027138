/*
 * Stand-in for the data-object runtime (written from its callers).
 */
package com.lutris.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/** Loads classes from a class path of jars and directories set after construction. */
public class MultiClassLoader extends ClassLoader {

    private URLClassLoader loader;

    public MultiClassLoader(ClassLoader parent) {
        super(null == parent ? MultiClassLoader.class.getClassLoader() : parent);
    }

    public void setClassPath(String path) throws MalformedURLException {
        String[] entries = path.split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = new File(entries[i]).toURI().toURL();
        }
        loader = new URLClassLoader(urls, getParent());
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        if (null == loader) {
            throw new ClassNotFoundException(name);
        }
        return loader.loadClass(name);
    }
}
