/*
 * Tests the version line of the About dialog against a local HTTP server. The JVM's HTTP proxy
 * properties point at that server, so the dialog's fetch of the version document comes there.
 * versionLabel builds the dialog through the program's Guice module and joins the text of every
 * label with '|'. It then restores the properties and stops the server.
 */
package com.dalveza.gnucashreporting;

import com.dalveza.gnucashreporting.display.AboutDialog;
import com.google.inject.Guice;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The About dialog reads the latest version through a proxy that is a local server of the test's. */
class AboutDialogTest {

    static String versionLabel(String versionDocument) throws Exception {
        // Port 0 lets the system pick a free port; the proxy port below reads it back from the
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/gnucashreporting/version.xml", exchange -> {
            byte[] body = versionDocument.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These must be set before the dialog is built, because its labels already hold the
        // fetched version when getInstance returns.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            List<String> labels = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                AboutDialog dialog = Guice.createInjector(new GnuCashReportingModule()).getInstance(AboutDialog.class);
                for (JLabel label : RunningApp.find(dialog, JLabel.class)) {
                    labels.add(label.getText());
                }
            });
            return String.join("|", labels);
        } finally {
            // Cleared in finally, so later tests in the same JVM do not send HTTP to a server that
            // has stopped.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    void showsTheLatestVersionBesideThisOne() throws Exception {
        String labels = versionLabel("<versions><gnucashreporting version=\"0.2.5\"/></versions>");
        assertTrue(labels.contains("The latest version is: 0.2.5 <br>You have version: 0.1.0"), labels);
    }

    @Test
    void aDocumentThatDoesNotParseLeavesTheVersionNull() throws Exception {
        // The document breaks off inside a tag and cannot parse, so the label is expected to say
        // null in place of a version.
        String labels = versionLabel("<versions><gnucashreporting");
        assertTrue(labels.contains("The latest version is: null <br>You have version: 0.1.0"), labels);
    }
}
