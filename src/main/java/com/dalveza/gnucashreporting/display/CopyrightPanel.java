package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.GnuCashReporting;
import com.google.inject.Inject;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CopyrightPanel extends JPanel {
    private static final String COPYRIGHT_TEXT = "Copyright (c) 2019 Larchworks";
    private static final int COPYRIGHT_FONT_SIZE = 9;

    @Inject
    public CopyrightPanel() {
        setBackground(GnuCashReporting.BACKGROUND_PANEL_COLOR);

        JLabel copyright = new JLabel(COPYRIGHT_TEXT, JLabel.CENTER);
        // Keeps the panel's default font family but uses plain style at 9 points.
        copyright.setFont(new Font(getFont().getName(), Font.PLAIN, COPYRIGHT_FONT_SIZE));
        copyright.setForeground(Color.BLACK);

        add(copyright);
    }
}
