/*
 * Runs the program against a MariaDB server. It loads the sample book over the MySQL JDBC driver,
 * opens it through the MySQL card of the open dialog and checks the fillers. Then it checks that
 * the month-comparison report has the same numbers as on SQLite. Host, database, user and password
 * come from system properties, with defaults.
 */
package com.dalveza.gnucashreporting;

import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.entities.Question;
import com.dalveza.gnucashreporting.events.RunQuery;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** The sample book in the MariaDB server that .ci/run starts on this machine. */
class MariaDbTest {
    /**
     * Each setting can be overridden with -Dgnucash.test.host and its siblings; the default is
     * used when the property is absent.
     */
    static final String HOST = System.getProperty("gnucash.test.host", "localhost");
    static final String DATABASE = System.getProperty("gnucash.test.database", "gnucash_test");
    static final String USER = System.getProperty("gnucash.test.user", "gnucash");
    // An & in the password, as a user may choose, must reach the server as typed.
    static final String PASSWORD = System.getProperty("gnucash.test.password", "gnu&cash");

    @Test
    void theMySqlCardOpensTheBookAndAReportDraws() throws Exception {
        // The book is written straight through JDBC first, so the app's later open through the
        // dialog finds its tables.
        try (Connection connection = DriverManager.getConnection(
                "jdbc:mysql://" + HOST + "/" + DATABASE, USER, PASSWORD)) {
            RunningApp.loadSampleBook(connection);
        }
        RunningApp app = new RunningApp();
        app.openMySql(HOST, DATABASE, USER, PASSWORD);
        app.waitUntilOpen();
        GnuCashReportingTest.assertSampleBookFillers(app);

        // These numbers match ReportsTest's SQLite run, since both use RunningApp's fixed clock
        // and the same sample script.
        String page = app.report(new RunQuery(new Question(Question.QUESTION_ID.Q_SPENTWHERE), null,
                new Period(Period.PERIOD_ID.PID_COMPAREMONTHS), null));
        ReportsTest.assertHas(page, "labels: ['Expenses:Dining', 'Expenses:Groceries', 'Expenses:Utilities']",
                "data: [42, 91.05, 59]", "data: [0, 44.2, 0]");
    }
}
