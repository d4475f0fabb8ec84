/*
 * Looks up classpath resources through the class loader of Utils, either as a URL or as an open
 * stream. Both methods treat a missing resource the same way: they log a severe message and throw
 * IllegalArgumentException rather than return null.
 */
package com.dalveza.gnucashreporting.common;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;

public class Utils {
    private static final Logger logger = Logger.getLogger(Utils.class.getName());

    public URL loadResource(String resourceName) {

        URL htmlFile = this.getClass().getClassLoader().getResource(resourceName);

        if (htmlFile == null) {
            logger.severe("Resource not found " + resourceName);
            throw new IllegalArgumentException("Resource not found " + resourceName);
        }

        return htmlFile;
    }

    /**
     * The stream is returned open and never closed here, so the caller must close it.
     */
    public InputStream loadResourceStream(String resourceName) {
        InputStream input = this.getClass().getClassLoader().getResourceAsStream(resourceName);
        if (input == null) {
            logger.severe("Resource not found " + resourceName);
            throw new IllegalArgumentException("Resource not found " + resourceName);
        }

        return input;
    }
}
