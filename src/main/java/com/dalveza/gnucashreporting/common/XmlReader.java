package com.dalveza.gnucashreporting.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlReader {
    /**
     * Reads and parses the XML at the URL; a parser failure is raised as IOException, like a
     * failed read.
     */
    public Document getDocument(URL url) throws IOException {
        // The stream is closed whether parsing succeeds or throws, and the whole document is held
        // in memory as a DOM.
        try (InputStream input = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }
}
