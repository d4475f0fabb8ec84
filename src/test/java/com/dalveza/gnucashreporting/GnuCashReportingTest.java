/*
 * Drives the whole program through its window, starting from RunningApp. The tests open a sample
 * SQLite book through the file chooser and check the question buttons, the three fillers and the
 * budget pickers. Another test opens a missing file and checks for the open error. The last one
 * checks that window bounds stored on close come back on the next start. The helpers turn button
 * texts and picker items into plain string lists for comparison.
 */
package com.dalveza.gnucashreporting;

import com.dalveza.gnucashreporting.data.BudgetFiller;
import com.dalveza.gnucashreporting.data.ExpenseFiller;
import com.dalveza.gnucashreporting.data.InvestmentFiller;
import com.dalveza.gnucashreporting.data.access.SqliteDatabaseAccessor;
import com.dalveza.gnucashreporting.events.DisplayDatabaseOpenError;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dalveza.gnucashreporting.RunningApp.find;
import static com.dalveza.gnucashreporting.RunningApp.onEdt;
import static com.dalveza.gnucashreporting.RunningApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class GnuCashReportingTest {
    @TempDir
    Path folder;

    /**
     * Writes the sample book into a new SQLite file in the test's folder through JDBC; the file
     * holds the book's tables, as the app later opens it.
     */
    static Path sampleBook(Path folder) throws Exception {
        Path book = folder.resolve("book.gnucash");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + book)) {
            RunningApp.loadSampleBook(connection);
        }
        return book;
    }

    static RunningApp openSampleBook(Path folder) throws Exception {
        RunningApp app = new RunningApp();
        app.openFile(sampleBook(folder));
        app.waitUntilOpen();
        return app;
    }

    static List<String> labels(List<? extends AbstractButton> buttons) throws Exception {
        return onEdt(() -> {
            List<String> labels = new ArrayList<>();
            buttons.forEach(button -> labels.add(button.getText().replaceAll("<[^>]*>|\\.button\\{[^}]*}", "")));
            return labels;
        });
    }

    static List<String> items(JComboBox<?> picker) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < picker.getItemCount(); i++) {
            // String.valueOf gives each item's toString, or "null" for a null item.
            items.add(String.valueOf(picker.getItemAt(i)));
        }
        return items;
    }

    @Test
    void windowOpensWithTheOpenDatabaseQuestionOnly() throws Exception {
        RunningApp app = new RunningApp();
        // Before any book opens, the question column holds just this one button.
        assertEquals(List.of("Open a database"), labels(app.questionButtons()));
        app.waitForPage("selectdatabase.html");
    }

    @Test
    void openingTheSampleBookFillsTheQuestionsAndPickers() throws Exception {
        RunningApp app = openSampleBook(folder);
        assertEquals(List.of("How much did I spend on?", "Where did I spend my money during the period?",
                "Am I meeting my budget?", "How is this investment performing?"), labels(app.questionButtons()));
        app.waitForPage("selectquestion.html");
        assertSampleBookFillers(app);
    }

    /** The three fillers hold the sample book's expense accounts, investments and budget. */
    static void assertSampleBookFillers(RunningApp app) {
        assertEquals("[Expenses:Dining, Expenses:Groceries, Expenses:Utilities]",
                app.injector.getInstance(ExpenseFiller.class).getAccounts().toString());
        assertEquals("[Assets:Acme Corp, Assets:Index Fund]",
                app.injector.getInstance(InvestmentFiller.class).getAccounts().toString());
        assertEquals("[Household 2026]", app.injector.getInstance(BudgetFiller.class).getBudgets().toString());
    }

    @Test
    void aMissingBookPostsTheOpenError() throws Exception {
        RunningApp app = new RunningApp();
        app.openFile(folder.resolve("missing.gnucash"));
        // No DatabaseReady comes; the test passes once the open error has reached the bus.
        waitFor(() -> app.saw(DisplayDatabaseOpenError.class));
    }

    @Test
    void aConnectionThatCannotTakeItsModeIsNotHandedOut() throws Exception {
        // The book opens read-only, so asking for a writable connection fails after it opened.
        assertNull(new SqliteDatabaseAccessor(sampleBook(folder).toString()).getWritableDatabaseConnection());
    }

    @Test
    void clickingTheBudgetQuestionShowsItsPickers() throws Exception {
        RunningApp app = openSampleBook(folder);
        onEdt(() -> {
            // Index 2 is the budget question, in the button order asserted in the test above.
            app.questionButtons().get(2).doClick();
            return null;
        });
        @SuppressWarnings("rawtypes")
        List<JComboBox> pickers = onEdt(() -> find(app.frame, JComboBox.class));
        // The find helper walks the tree in order, so index 0 is the budget picker, 1 the accounts
        // and 2 the period; "All" leads the account list.
        assertEquals(3, pickers.size());
        assertEquals(List.of("Household 2026"), items(pickers.get(0)));
        assertEquals(List.of("All", "Expenses:Dining", "Expenses:Groceries", "Expenses:Utilities"), items(pickers.get(1)));
        assertEquals(List.of("Monthly", "Cumulative", "Last Year - Monthly", "Last Year - Cumulative"), items(pickers.get(2)));
        app.waitForPage("selectparams.html");
    }

    @Test
    void closingStoresTheGeometryThatTheNextStartReads() throws Exception {
        // Nothing stored by an earlier run may stand in for what this one stores.
        Preferences.userRoot().node("/com/dalveza/GnuCashReporting").clear();
        RunningApp app = new RunningApp();
        onEdt(() -> {
            // The bounds are set on the Swing thread, and windowClosing is called directly on the
            // frame, so the store runs without a real close from the window system.
            app.frame.setBounds(40, 30, 900, 700);
            app.frame.windowClosing(new WindowEvent(app.frame, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // A second app built in the same JVM reads the geometry the first stored under the
        // preferences node cleared above.
        RunningApp next = new RunningApp();
        // The frame takes pack()'s size first; the X server's answers settle on the stored one.
        waitFor(() -> new Rectangle(40, 30, 900, 700).equals(next.frame.getBounds()));
    }
}
