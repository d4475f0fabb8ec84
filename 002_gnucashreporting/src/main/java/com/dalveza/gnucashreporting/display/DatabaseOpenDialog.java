/*
 * Shows a modal dialog where the user chooses a data source: a SQLite file picked in an embedded
 * file chooser, or MySQL host, database, user and password. A combo box switches between the two
 * input panels, which sit as cards in one CardLayout. Either choice builds a database accessor.
 * The dialog then hides itself, posts Busy, and posts three refresh events from a new thread. The
 * dialog is registered on the EventBus and counts the DatabaseQueryDone replies. It posts
 * DatabaseReady only after all three replies have arrived.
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
import javax.swing.SwingConstants;

public class DatabaseOpenDialog extends JDialog {
	private static String FILE_FMT = "File";
	private static String MYSQL_FMT = "MySQL";
	/**
	 * These strings are also the card names, so the item picked in the combo box can be passed
	 * straight to CardLayout.show. File comes first, so the file card is the one shown at start.
	 */
	private static String[] sources = { FILE_FMT, MYSQL_FMT };

	private JPanel cards;
	private EventBus eventBus;
	/**
	 * Countdown of outstanding refresh queries. It is set to 3 when an open starts and decremented
	 * once per DatabaseQueryDone.
	 */
	private int queries = 0;

	@Inject
	public DatabaseOpenDialog(EventBus eventBus) {
		this.eventBus = eventBus;
		// Registration is what lets onDatabaseQueryDone receive DatabaseQueryDone events.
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
		Container parent = getParent();
		// Places the dialog 10 pixels right of and below its parent's position.
		setLocation(new Point(parent.getX() + 10, parent.getY() + 10));
		setModal(true);
		setContentPane(panel);
		// With no default button, pressing Enter in the MySQL fields does not press Open.
		getRootPane().setDefaultButton(null);
	}

	private void performOpen(String filename) {
		performOpen(new SqliteDatabaseAccessor(filename));
	}

	private void performOpen(String host, String dbname, String username, char[] password) {
		performOpen(new MySQLDatabaseAccessor(host, dbname, username, password));
	}

	/**
	 * Hides the dialog, posts Busy, then sends the refresh requests from a separate thread, so the
	 * calling thread is not held up by the subscribers.
	 */
	private void performOpen(BasicDatabaseAccessor accessor) {
		closeDialog();

		eventBus.post(new Busy());

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// This must equal the number of refresh events posted below. It is set before any
				// of them is posted, so an early DatabaseQueryDone counts down from the right
				// value.
				queries = 3;
				eventBus.post(new RefreshFundFiller(accessor));
				eventBus.post(new RefreshExpenseFiller(accessor));
				eventBus.post(new RefreshBudgetFiller(accessor));
			};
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
			JComboBox<String> sourceFlipper = new JComboBox<String>(sources);
			sourceFlipper.setEditable(false);
			sourceFlipper.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent itemEvent) {
					// cards is the container we want to flip (declared - assigned
					// elsewhere)
					CardLayout cl = (CardLayout) (cards.getLayout());
					// JComboBox fires a deselect event for the old item and then a select event
					// for the new one, so the chosen card is the one left showing.
					cl.show(cards, (String) itemEvent.getItem());
				};
			});
			add(sourceFlipper);
		}
	}

	private class DatabaseConnectionChooser extends JPanel {
		public DatabaseConnectionChooser() {
			setLayout(new GridBagLayout());
			setPreferredSize(new Dimension(600, 400));
			// JPanel has no setResizable, so this call resolves to the enclosing dialog.
			setResizable(false);

			JLabel hostLabel = new JLabel("Host", SwingConstants.RIGHT);
			hostLabel.setPreferredSize(new Dimension(100, 20));
			JLabel dbnameLabel = new JLabel("Database Name", SwingConstants.RIGHT);
			dbnameLabel.setPreferredSize(new Dimension(100, 20));
			JLabel usernameLabel = new JLabel("User Name", SwingConstants.RIGHT);
			usernameLabel.setPreferredSize(new Dimension(100, 20));
			JLabel passwordLabel = new JLabel("Password", SwingConstants.RIGHT);
			passwordLabel.setPreferredSize(new Dimension(100, 20));
			JTextField host = new JTextField(20);
			JTextField dbname = new JTextField(20);
			JTextField username = new JTextField(20);
			JPasswordField password = new JPasswordField(20);

			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(3, 3, 3, 3);

			// Grid layout: labels sit in column 0, and the input fields span columns 1 and 2 on
			// rows 0 to 3.
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			add(hostLabel, c);
			c.gridx = 1;
			c.gridy = 0;
			c.gridwidth = 2;
			add(host, c);

			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 1;
			add(dbnameLabel, c);
			c.gridx = 1;
			c.gridy = 1;
			c.gridwidth = 2;
			add(dbname, c);

			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			add(usernameLabel, c);
			c.gridx = 1;
			c.gridy = 2;
			c.gridwidth = 2;
			add(username, c);

			c.gridx = 0;
			c.gridy = 3;
			c.gridwidth = 1;
			add(passwordLabel, c);
			c.gridx = 1;
			c.gridy = 3;
			c.gridwidth = 2;
			add(password, c);

			JButton open = new JButton("Open");
			open.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					// getPassword returns the password as a char array, and that array goes to the
					// MySQL accessor.
					performOpen(host.getText(), dbname.getText(), username.getText(), password.getPassword());
				}
			});

			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					// Cancel only hides the dialog; no event is posted.
					closeDialog();
				}
			});

			JPanel buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.add(open);
			buttonPanel.add(cancel);
			c.gridwidth = 1;;
			// The button row sits under the fields in column 2, anchored to the bottom-right of
			// its cell.
			c.gridx= 2;
			c.gridy = 4;
			c.anchor = GridBagConstraints.LAST_LINE_END;
			add(buttonPanel, c);
		}
	}

	private class DatabaseFileChooser extends JPanel {
		public DatabaseFileChooser() {
			// The chooser is embedded as a plain component, so its own Open and Cancel buttons
			// report through action events instead of a showOpenDialog return value.
			final JFileChooser cb = new JFileChooser();

			cb.setDialogTitle("Open Database");
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					String command = actionEvent.getActionCommand();
					// This call resolves to the file panel, not to the dialog.
					setVisible(false);
					if (JFileChooser.APPROVE_SELECTION.equals(command)) {
						File file = cb.getSelectedFile();
						// The absolute path becomes the SQLite accessor's file name.
						performOpen(file.getAbsolutePath());
					}
					// Hides the dialog on cancel as well. After an approve, performOpen has
					// already hidden it.
					closeDialog();
				}
			});
			add(cb);
		}
	}

	@Subscribe
	public void onDatabaseQueryDone(DatabaseQueryDone event) {
		// Pre-decrement means the third reply brings the count from 1 to 0, and DatabaseReady is
		// posted with that reply's accessor. Further replies drive the count negative, so no
		// second DatabaseReady is posted until the next open resets it.
		if (--queries == 0) {
			eventBus.post(new DatabaseReady(event.getDatabaseAccessor()));
		}
	}
}
