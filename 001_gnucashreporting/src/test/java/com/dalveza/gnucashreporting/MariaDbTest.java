package com.dalveza.gnucashreporting;

import com.dalveza.gnucashreporting.data.BudgetFiller;
import com.dalveza.gnucashreporting.data.ExpenseFiller;
import com.dalveza.gnucashreporting.data.InvestmentFiller;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.entities.Question;
import com.dalveza.gnucashreporting.events.RunQuery;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The sample book in the MariaDB server that .ci/run starts on this machine. */
class MariaDbTest {
    static final String HOST = System.getProperty("gnucash.test.host", "localhost");
    static final String DATABASE = System.getProperty("gnucash.test.database", "gnucash_test");
    static final String USER = System.getProperty("gnucash.test.user", "gnucash");
    static final String PASSWORD = System.getProperty("gnucash.test.password", "gnucash");

    @Test
    void theMySqlCardOpensTheBookAndAReportDraws() throws Exception {
        try (Connection connection = DriverManager.getConnection(
                "jdbc:mysql://" + HOST + "/" + DATABASE, USER, PASSWORD)) {
            RunningApp.loadSampleBook(connection);
        }
        RunningApp app = new RunningApp();
        app.openMySql(HOST, DATABASE, USER, PASSWORD);
        app.waitUntilOpen();
        assertEquals("[Expenses:Dining, Expenses:Groceries, Expenses:Utilities]",
                app.injector.getInstance(ExpenseFiller.class).getAccounts().toString());
        assertEquals("[Assets:Acme Corp, Assets:Index Fund]",
                app.injector.getInstance(InvestmentFiller.class).getAccounts().toString());
        assertEquals("[Household 2026]", app.injector.getInstance(BudgetFiller.class).getBudgets().toString());

        String page = app.report(new RunQuery(new Question(Question.QUESTION_ID.Q_SPENTWHERE), null,
                new Period(Period.PERIOD_ID.PID_COMPAREMONTHS), null));
        assertTrue(page.contains("labels: ['Expenses:Dining', 'Expenses:Groceries', 'Expenses:Utilities']"), page);
        assertTrue(page.contains("data: [42, 91.05, 59]"), page);
        assertTrue(page.contains("data: [0, 44.2, 0]"), page);
    }
}
