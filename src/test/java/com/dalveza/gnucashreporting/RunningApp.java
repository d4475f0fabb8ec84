/*
 * Starts the program as its main does, through Guice and the program's module, but with the clock
 * fixed and every bus event recorded. Tests then drive the window: they click the question
 * buttons, fill the open dialog's file chooser or MySQL card, and poll for events, button counts
 * or the page the report WebView shows. Swing work goes through onEdt, and JavaFX work through
 * Platform.runLater. report finds the page a query wrote by comparing the GCR- files in the temp
 * directory before and after posting.
 */
package com.dalveza.gnucashreporting;

import com.dalveza.gnucashreporting.display.DatabaseOpenDialog;
import com.dalveza.gnucashreporting.display.OButton;
import com.dalveza.gnucashreporting.events.DatabaseReady;
import com.dalveza.gnucashreporting.events.RunQuery;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebView;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program as main starts it (Guice with GnuCashReportingModule), with a fixed clock, plus
 * ways to drive its window and to see the events on its bus.
 */
class RunningApp {
    /**
     * Every report period is measured from this instant, so expected dates and sums in the tests
     * hold on any day they run.
     */
    static final Clock CLOCK = Clock.fixed(Instant.parse("2026-12-12T12:00:00Z"), ZoneOffset.UTC);

    final Injector injector;
    final EventBus eventBus;
    final GnuCashReporting frame;
    /**
     * Copy-on-write, because events may be added from the posting thread while a test thread
     * streams over the list.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();

    RunningApp() throws Exception {
        // Overriding only the Clock binding keeps every other binding as main's module makes it.
        injector = Guice.createInjector(Modules.override(new GnuCashReportingModule())
                .with(binder -> binder.bind(Clock.class).toInstance(CLOCK)));
        eventBus = injector.getInstance(EventBus.class);
        // The frame is built on the Swing thread, as Swing components need.
        frame = onEdt(() -> injector.getInstance(GnuCashReporting.class));
        // Registered after the frame is built, so events posted while it is constructed are not
        // recorded.
        eventBus.register(this);
    }

    @Subscribe
    public void record(Object event) {
        events.add(event);
    }

    boolean saw(Class<?> eventType) {
        return events.stream().anyMatch(eventType::isInstance);
    }

    /** Clicks "Open a database" and returns the open dialog once it shows. */
    DatabaseOpenDialog showOpenDialog() throws Exception {
        // The click is queued, not waited on; the dialog is then polled for, so the test thread is
        // never held up by what the click opens.
        SwingUtilities.invokeLater(() -> questionButtons().get(0).doClick());
        waitFor(() -> openDialog() != null);
        return openDialog();
    }

    /** Picks the file in the dialog's file chooser, as Open in the chooser does. */
    void openFile(Path file) throws Exception {
        DatabaseOpenDialog dialog = showOpenDialog();
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(file.toFile());
            // approveSelection fires the chooser's approve action, as its Open button would.
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Waits until the book is open and the four questions stand in the question column, and the
     * Swing thread has done resetting the window for it.
     */
    void waitUntilOpen() throws Exception {
        waitFor(() -> saw(DatabaseReady.class));
        waitFor(() -> questionButtons().size() == 4);
        // An empty task on the Swing thread returns only after work queued before it has run.
        onEdt(() -> null);
    }

    /** Fills the dialog's MySQL card and clicks its Open button. */
    void openMySql(String host, String dbname, String username, String password) throws Exception {
        DatabaseOpenDialog dialog = showOpenDialog();
        onEdt(() -> {
            find(dialog, JComboBox.class).get(0).setSelectedItem("MySQL");
            List<JTextField> fields = new ArrayList<>();
            for (JTextField field : find(dialog, JTextField.class)) {
                // The chooser's own text fields are skipped; the rest, in tree order, are host,
                // database, user and password.
                if (SwingUtilities.getAncestorOfClass(JFileChooser.class, field) == null) {
                    fields.add(field);
                }
            }
            fields.get(0).setText(host);
            fields.get(1).setText(dbname);
            fields.get(2).setText(username);
            fields.get(3).setText(password);
            for (JButton button : find(dialog, JButton.class)) {
                // Only the card's Open button is clicked; the file chooser has a button with the
                // same text.
                if ("Open".equals(button.getText()) && SwingUtilities.getAncestorOfClass(JFileChooser.class, button) == null) {
                    button.doClick();
                }
            }
            return null;
        });
    }

    /**
     * Returns the first showing DatabaseOpenDialog among all windows of the JVM, or null while
     * none shows.
     */
    private static DatabaseOpenDialog openDialog() {
        for (Window window : Window.getWindows()) {
            if (window instanceof DatabaseOpenDialog && window.isShowing()) {
                return (DatabaseOpenDialog) window;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    List<OButton<?>> questionButtons() {
        // OButton is found as a raw class, so the list is cast through List<?> to give it the
        // wildcard element type.
        return (List<OButton<?>>) (List<?>) find(frame, OButton.class);
    }

    /** The address the report area's WebView loaded last. */
    String page() throws Exception {
        JFXPanel panel = find(frame, JFXPanel.class).get(0);
        CompletableFuture<String> location = new CompletableFuture<>();
        // WebView state must be read on the JavaFX thread; the future carries the location back to
        // the caller.
        Platform.runLater(() -> location.complete(((WebView) panel.getScene().getRoot()).getEngine().getLocation()));
        // Waits at most 20 seconds and throws TimeoutException past that.
        return location.get(20, TimeUnit.SECONDS);
    }

    void waitForPage(String name) throws Exception {
        waitFor(() -> {
            try {
                // While the panel or its scene is not ready yet, the exception counts as not there
                // yet and the poll goes on.
                return page().endsWith(name);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Posts the query on the program's bus and returns the report page it wrote. */
    String report(RunQuery query) throws Exception {
        // The post must write exactly one new GCR- file before it returns; any other new GCR- file
        // written at the same time would break the count.
        File[] before = reports();
        eventBus.post(query);
        File[] after = reports();
        assertEquals(before.length + 1, after.length, "one new report page");
        for (File file : after) {
            if (!Arrays.asList(before).contains(file)) {
                waitForPage(file.getName());
                return new String(Files.readAllBytes(file.toPath()), "UTF-8");
            }
        }
        return null;
    }

    private static File[] reports() {
        return new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("GCR-"));
    }

    static <T> T onEdt(Callable<T> work) throws Exception {
        // A list holds the result, since the lambda cannot assign a local. A thrown exception is
        // wrapped, and invokeAndWait then throws it as InvocationTargetException.
        List<T> result = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(work.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get(0);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds, then checks once more so that a late success
        // still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /**
     * Depth-first in component order, with a matching container listed before its children; get(0)
     * in the callers depends on this order.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /** Runs stubs/sample-book.sql on the connection, dropping the tables it creates first. */
    static void loadSampleBook(Connection connection) throws Exception {
        // The script path is relative to the working directory, so tests must run from the project
        // root.
        String script = new String(Files.readAllBytes(Paths.get("stubs", "sample-book.sql")), "UTF-8");
        try (Statement statement = connection.createStatement()) {
            // Comment lines are removed first, then the text is split at a semicolon followed by a
            // newline, one statement per piece.
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
                if (sql.trim().startsWith("CREATE TABLE")) {
                    // The third word is the table name: "CREATE TABLE t (" gives "t". Dropping it
                    // first lets the script run again on a database that already holds the book.
                    statement.execute("DROP TABLE IF EXISTS " + sql.trim().split("\\s+")[2]);
                }
                // Blank pieces, such as the text after the last semicolon, are skipped.
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql);
                }
            }
        }
    }
}
