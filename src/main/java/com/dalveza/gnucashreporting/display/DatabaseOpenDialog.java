/*
 * Modal dialog for choosing a GnuCash database: a combo box switches a CardLayout between a file
 * chooser card and a MySQL connection form. Either path builds an accessor and calls performOpen.
 * performOpen hides the dialog, posts Busy, and on a new thread posts the three filler refresh
 * events. The dialog listens for DatabaseQueryDone, counts the three replies down and posts
 * DatabaseReady when the count hits zero.
 */
package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;
import com.dalveza.gnucashreporting.data.access.MySQLDatabaseAccessor;
import com.dalveza.gnucashreporting.data.access.SqliteDatabaseAccessor;
import com.dalveza.gnucashreporting.events.Busy;
import com.dalveza.gnucashreporting.events.DatabaseQueryDone;
import com.dalveza.gnucashreporting.events.DatabaseReady;
import com.dalveza.gnucashreporting.events.RefreshBudgetFiller;
import com.dalveza.gnucashreporting.events.RefreshExpenseFiller;
import com.dalveza.gnucashreporting.events.RefreshFundFiller;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DatabaseOpenDialog extends JDialog {

    private static String FILE_FMT = "File";
    private static String MYSQL_FMT = "MySQL";
    /**
     * These strings are both the combo box items and the card names, so the item picked selects
     * the card with the same name.
     */
    private static String[] sources = {FILE_FMT, MYSQL_FMT};

    private JPanel cards;
    private EventBus eventBus;

    /**
     * Set to 3 for each open, one per refresh event. Each DatabaseQueryDone lowers it by one, so
     * 3, 2, 1, 0, and DatabaseReady is posted only at exactly 0. A fourth reply would take it to
     * -1 and post nothing.
     */
    private int queries = 0; // Controls when ready signal is emitted

    @Inject
    public DatabaseOpenDialog(EventBus eventBus) {
        this.eventBus = eventBus;
        // Registration is what delivers DatabaseQueryDone events to onDatabaseQueryDone.
        eventBus.register(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        DataSourceFlipper sourceFlipper = new DataSourceFlipper();

        cards = new JPanel(new CardLayout());
        DatabaseFileChooser fileChooser = new DatabaseFileChooser();
        cards.add(fileChooser, FILE_FMT);
        DatabaseConnectionChooser databaseConnectionChooser = new DatabaseConnectionChooser();
        cards.add(databaseConnectionChooser, MYSQL_FMT);

        panel.add(sourceFlipper, BorderLayout.PAGE_START);
        panel.add(cards, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(600, 400));
        setMinimumSize(new Dimension(600, 400));
        setResizable(false);
        final Container parent = this.getParent();
        // Places the dialog 10 pixels right of and below the owner's top-left corner.
        setLocation(new Point(parent.getX() + 10, parent.getY() + 10));
        setModal(true);
        setContentPane(panel);
        // With no default button, pressing Enter in the MySQL fields does not trigger Open.
        getRootPane().setDefaultButton(null);
    }

    private void performOpen(String filename) {
        performOpen(new SqliteDatabaseAccessor(filename));
    }

    private void performOpen(String host, String dbname, String username, char[] password) {
        performOpen(new MySQLDatabaseAccessor(host, dbname, username, password));
    }

    /**
     * Hides the dialog first so the modal dialog returns control to its caller, then signals Busy
     * before the loading starts.
     */
    private void performOpen(final BasicDatabaseAccessor accessor) {
        closeDialog();
        eventBus.post(new Busy());

        // The refresh events are posted from a new thread, so the Swing event thread is not held
        // while they are handled.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The count must be set before the refresh events are posted, because a handler
                // may post DatabaseQueryDone while post is still running. Otherwise the countdown
                // would start from a stale value.
                queries = 3;

                eventBus.post(new RefreshFundFiller(accessor));
                eventBus.post(new RefreshExpenseFiller(accessor));
                eventBus.post(new RefreshBudgetFiller(accessor));
            }
        });
        thread.start();
    }

    private void closeDialog() {
        setVisible(false);
    }

    private class DataSourceFlipper extends JPanel {
        public DataSourceFlipper() {
            setLayout(new FlowLayout(FlowLayout.LEFT));
            JLabel label = new JLabel("    Data format: ");
            add(label);

            final JComboBox<String> sourceFlipper = new JComboBox<>(sources);
            sourceFlipper.setEditable(false);
            // Selecting a new item fires a DESELECTED event for the old item and then a SELECTED
            // event for the new one. The first shows the old card again and the second shows the
            // new one, so the new card is left showing.
            sourceFlipper.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent itemEvent) {
                CardLayout cl = (CardLayout) DatabaseOpenDialog.this.cards.getLayout();
                cl.show(DatabaseOpenDialog.this.cards, (String)itemEvent.getItem());
                }
            });
            add(sourceFlipper);
        }
    }

    /**
     * Grid layout: labels sit in column 0 and fields span columns 1 to 2 on rows 0 to 3. The Open
     * and Cancel buttons sit at column 2, row 4, anchored to the bottom-right.
     */
    private class DatabaseConnectionChooser extends JPanel {
        public DatabaseConnectionChooser() {
            setLayout(new GridBagLayout());
            setPreferredSize(new Dimension(600, 400));
            DatabaseOpenDialog.this.setResizable(false);

            JLabel hostLabel = new JLabel("Host", JLabel.RIGHT);
            hostLabel.setPreferredSize(new Dimension(100, 20));

            JLabel dbnameLabel = new JLabel("Database Name", JLabel.RIGHT);
            dbnameLabel.setPreferredSize(new Dimension(100, 20));

            JLabel usernameLabel = new JLabel("User Name", JLabel.RIGHT);
            usernameLabel.setPreferredSize(new Dimension(100, 20));

            JLabel passwordLabel = new JLabel("Password", JLabel.RIGHT);
            passwordLabel.setPreferredSize(new Dimension(100, 20));

            final JTextField host = new JTextField(20);
            final JTextField dbname = new JTextField(20);
            final JTextField username = new JTextField(20);
            final JPasswordField password = new JPasswordField(20);

            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(3, 3, 3, 3);
            c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
            add(hostLabel, c);
            c.gridx = 1; c.gridy = 0; c.gridwidth = 2;
            add(host, c);
            c.gridx = 0; c.gridy = 1; c.gridwidth = 1;
            add(dbnameLabel, c);
            c.gridx = 1; c.gridy = 1; c.gridwidth = 2;
            add(dbname, c);
            c.gridx = 0; c.gridy = 2; c.gridwidth = 1;
            add(usernameLabel, c);
            c.gridx = 1; c.gridy = 2; c.gridwidth = 2;
            add(username, c);
            c.gridx = 0; c.gridy = 3; c.gridwidth = 1;
            add(passwordLabel, c);
            c.gridx = 1; c.gridy = 3; c.gridwidth = 2;
            add(password, c);

            JButton open = new JButton("Open");
            open.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // The password is passed on as the char array taken from the field.
                    performOpen(host.getText(),
                            dbname.getText(),
                            username.getText(),
                            password.getPassword());
                }
            });

            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    closeDialog();
                }
            });

            JPanel buttonPanel = new JPanel(new FlowLayout());
            buttonPanel.add(open);
            buttonPanel.add(cancel);
            c.gridwidth = 1; c.gridx = 2; c.gridy = 4; c.anchor = GridBagConstraints.LAST_LINE_END;
            add(buttonPanel, c);
        }
    }

    /**
     * Embeds a JFileChooser as the card. Its own Open and Cancel buttons fire action events, whose
     * command tells the approve and cancel cases apart.
     */
    private class DatabaseFileChooser extends JPanel {
        public DatabaseFileChooser() {
            final JFileChooser cb = new JFileChooser();
            cb.setDialogTitle("Open Database");
            cb.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    String command = actionEvent.getActionCommand();

                    // JFileChooser and this panel are the enclosing classes that have setVisible,
                    // and the call resolves to this panel. So it hides the file-chooser card, not
                    // the dialog.
                    setVisible(false);

                    if(JFileChooser.APPROVE_SELECTION.equals(command)) {
                        File file = cb.getSelectedFile();
                        performOpen(file.getAbsolutePath());
                    }

                    // Closes the dialog on the cancel path as well. After an approve, performOpen
                    // has already hidden it.
                    closeDialog();
                }
            });
            add(cb);
        }
    }

    /**
     * The accessor passed on with DatabaseReady comes from the reply that brings the count to
     * zero.
     */
    @Subscribe
    public void onDatabaseQueryDone(DatabaseQueryDone event) {
        queries--;

        if(0 == queries) {
            eventBus.post(new DatabaseReady(event.getDatabaseAccessor()));
        }
    }
}
