package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.GnuCashReporting;
import com.dalveza.gnucashreporting.common.XmlReader;
import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AboutDialog extends JDialog {
    private static final Logger logger = Logger.getLogger(AboutDialog.class.getName());

    private static final String APP_VERSION = "0.1.0";
    private static final String VERSION_URL = "http://www.larchworks.example/gnucashreporting/version.xml";
    private static final String VERSION_TAG = "gnucashreporting";
    private static final String VERSION_LABEL = "<html>The latest version is: %s <br>You have version: %s<br></html>";

    private final XmlReader xmlReader;

    /**
     * Stays null when the version lookup fails, and the label then shows the text null in place of
     * the latest version.
     */
    private String latestVersion;

    @Inject
    public AboutDialog(CopyrightPanel copyrightPanel, LogoPanel logoPanel, XmlReader xmlReader) {
        this.xmlReader = xmlReader;

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(GnuCashReporting.BACKGROUND_PANEL_COLOR);

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(400, 200));
        setMinimumSize(new Dimension(400, 200));
        setResizable(false);
        setModal(true);
        setContentPane(panel);
        setEscapeKey();
        setLocationRelativeTo(null);

        // The lookup runs before getAboutPanel, which reads latestVersion when it builds the label
        // text. An I/O failure is only logged, so the dialog still opens.
        try {
            refreshVersion();
        } catch (IOException e) {
            logger.severe("Unable to get version number " + e.getMessage());
        }

        panel.add(logoPanel, BorderLayout.NORTH);
        panel.add(getAboutPanel(), BorderLayout.CENTER);
        panel.add(copyrightPanel, BorderLayout.SOUTH);

        pack();
    }

    private JPanel getAboutPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(GnuCashReporting.BACKGROUND_PANEL_COLOR);

        JLabel versionLabel = new JLabel("", JLabel.CENTER);
        versionLabel.setForeground(Color.BLACK);
        // The first %s is the fetched latest version and the second is the hard-coded APP_VERSION.
        versionLabel.setText(String.format(VERSION_LABEL, latestVersion, APP_VERSION));

        JLabel dalvezaLabel = new JLabel("<html><br><b><u>Go to Larchworks.example</u></b></html>",
                                             JLabel.CENTER);
        // A click constructs a BrowserLink with the site address. The object is not kept.
        dalvezaLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                new BrowserLink("http://larchworks.example");
            }
        });
        // The hand cursor is set on the whole dialog while the pointer moves over the label, and
        // the exit listener below puts the default cursor back.
        dalvezaLabel.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent mouseEvent) {
                AboutDialog.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
        });
        dalvezaLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent mouseEvent) {
                AboutDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        panel.add(versionLabel);
        panel.add(dalvezaLabel);

        return panel;
    }

    /**
     * Registered with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child has focus. It only
     * hides the dialog, leaving it ready to be shown again.
     */
    private void setEscapeKey() {
        getRootPane().registerKeyboardAction(new ActionListener() {
                                                 @Override
                                                 public void actionPerformed(ActionEvent actionEvent) {
                                                     setVisible(false);
                                                 }
                                             }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Reads the first element with the version tag and takes the value of its first attribute as
     * the latest version.
     */
    private void refreshVersion() throws IOException {
        Document versionDocument = xmlReader.getDocument(new URL(VERSION_URL));
        NodeList versionNodes = versionDocument.getElementsByTagName(VERSION_TAG);
        latestVersion = versionNodes.item(0).getAttributes().item(0).getNodeValue();
    }
}
