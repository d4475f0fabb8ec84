/*
 * Builds a fixed-height banner panel holding the logo image read from a bundled resource, sized to
 * the question column's width and painted with the shared panel background.
 */
package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.GnuCashReporting;
import com.dalveza.gnucashreporting.common.Utils;
import com.google.inject.Inject;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LogoPanel extends JPanel {
  private static final Logger logger = Logger.getLogger(LogoPanel.class.getName());
  private static final String LOGO_FILE = "gnucash-reporting-logo.png";
  public static final int LOGO_PANEL_HEIGHT = 75;

  @Inject
  public LogoPanel(Utils utils) {
    final InputStream logoFile = utils.loadResourceStream(LOGO_FILE);
    ImageIcon image = null;
    // Try-with-resources closes the stream once it has been read; on an IOException the error is
    // only logged and the label is left with a null icon.
    try (logoFile) {
      image = new ImageIcon(ImageIO.read(logoFile));
    } catch (IOException e) {
      logger.severe("error reading logo");
    }
    final JLabel label = new JLabel();
    label.setIcon(image);
    label.setAlignmentX(LEFT_ALIGNMENT);
    // Width comes from QuestionPanel.QUESTION_PANEL_WIDTH (200), so the banner matches the
    // question column, with a height of 75.
    setPreferredSize(new Dimension(QuestionPanel.QUESTION_PANEL_WIDTH, LOGO_PANEL_HEIGHT));
    setBackground(GnuCashReporting.BACKGROUND_PANEL_COLOR);
    add(label);
  }
}
