package com.dalveza.gnucashreporting.display;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Logger;

/**
 * Opens the URL in the desktop's browser as soon as it is built.
 */
public class BrowserLink {
    private static final Logger logger = Logger.getLogger(BrowserLink.class.getName());

    public BrowserLink(String url) {
        // Any failure, such as a desktop with no browse support or a malformed URL, is only
        // logged, so the constructor never throws.
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            logger.severe("Unable to open " + url + " " + e.getMessage());
        }
    }
}
