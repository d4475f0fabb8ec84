/*
 * Checks the text of each report page built from the sample SQLite book, which is opened once for
 * the whole class, against RunningApp's fixed clock. Each test posts a RunQuery through app.report
 * and looks for fragments of the written page: chart labels, data arrays, period text. The budget
 * test also compares two BudgetQueries paths, and the last test checks which queries end in the
 * chart error page. All tests share one app and its event list.
 */
package com.dalveza.gnucashreporting;

import com.dalveza.gnucashreporting.data.BudgetFiller;
import com.dalveza.gnucashreporting.data.BudgetQueries;
import com.dalveza.gnucashreporting.data.ExpenseFiller;
import com.dalveza.gnucashreporting.data.InvestmentFiller;
import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;
import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Budget;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.entities.Question;
import com.dalveza.gnucashreporting.events.ChartBuildingError;
import com.dalveza.gnucashreporting.events.DatabaseReady;
import com.dalveza.gnucashreporting.events.RunQuery;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The four reports on the sample book, on 2026-12-12. */
class ReportsTest {
    /**
     * Shared by all tests; events recorded by one test stay visible to the next, so tests that
     * read them must look only at what they posted.
     */
    static RunningApp app;

    @BeforeAll
    static void openSampleBook(@TempDir Path folder) throws Exception {
        app = GnuCashReportingTest.openSampleBook(folder);
    }

    /**
     * get() throws NoSuchElementException when no account has that name, which fails the test at
     * once.
     */
    static Account account(List<Account> accounts, String name) {
        return accounts.stream().filter(account -> account.getName().equals(name)).findFirst().get();
    }

    static Account expense(String name) {
        return account(app.injector.getInstance(ExpenseFiller.class).getAccounts(), name);
    }

    static String report(Question.QUESTION_ID question, Account account, Period.PERIOD_ID period) throws Exception {
        // The first budget is passed with every query, even where the question does not use it.
        Budget budget = app.injector.getInstance(BudgetFiller.class).getBudgets().get(0);
        return app.report(new RunQuery(new Question(question), account, new Period(period), budget));
    }

    static void assertHas(String page, String... parts) {
        for (String part : parts) {
            // The failure message shows the page from its body onward, to keep the head's script
            // text out of it.
            assertTrue(page.contains(part), part + " in " + page.substring(page.indexOf("<body>")));
        }
    }

    @Test
    void howMuchDidISpendOnSumsByDescriptionOverLast12Months() throws Exception {
        // The last 12 months end on the clock's date, 2026-12-12, so the range starts on
        // 2025-12-12; spending is summed per transaction description.
        String page = report(Question.QUESTION_ID.Q_EXPENSES, expense("Dining"), Period.PERIOD_ID.PID_LAST12MONTHS);
        assertHas(page, "Spending on Dining", "labels: ['Noodle bar', 'Pizza place']", "data: [42, 75]",
                "2025-12-12 to 2026-12-12", "Chart.js v2.9.4");
    }

    @Test
    void whereDidISpendComparesLastMonthWithThisMonth() throws Exception {
        // November is a whole month; December runs only to the clock's date. The November total of
        // 42 + 91.05 + 59 = 192.05 comes back as the November total in the budget test below.
        String page = report(Question.QUESTION_ID.Q_SPENTWHERE, null, Period.PERIOD_ID.PID_COMPAREMONTHS);
        assertHas(page, "Spending on accounts",
                "labels: ['Expenses:Dining', 'Expenses:Groceries', 'Expenses:Utilities']",
                "label: 'NOVEMBER'", "data: [42, 91.05, 59]", "NOVEMBER: 2026-11-01 to 2026-11-30",
                "label: 'DECEMBER'", "data: [0, 44.2, 0]", "DECEMBER: 2026-12-01 to 2026-12-12");
    }

    @Test
    void budgetForAllAccountsMonthlyAndOneAccountCumulative() throws Exception {
        // The All pseudo-account is built by hand from Account.ALL_ACCOUNTS_ID, since the expense
        // filler's list does not hold it.
        String all = report(Question.QUESTION_ID.Q_BUDGET, new Account(Account.ALL_ACCOUNTS_ID, "All", "", ""),
                Period.PERIOD_ID.PID_MONTHLY);
        assertHas(all, "Budget for All, 2026-01-01 to 2026-12-12", "labels: ['Jan', 'Feb',",
                "label: 'Budget Totals'", "data: [175, 175, 140, 165, 165, 165, 165, 165, 165, 165, 175, 150]",
                "label: 'Totals 2026'", "data: [153.15, 228.3, 164.2, 144, 140.85, 160.1, 135.5, 142.6, 168.3, 145.9, 192.05, 44.2]");

        // Dining has no budget row for March or December: each month keeps its slot with nothing added.
        String dining = report(Question.QUESTION_ID.Q_BUDGET, expense("Dining"), Period.PERIOD_ID.PID_CUMULATIVE);
        // The cumulative budget adds 25 per budgeted month: Jan 25, Feb 50, Mar stays 50, Apr 75.
        // Spending goes from 0 to 75 in February and from 75 to 117 in November, the 42 of the
        // month comparison.
        assertHas(dining, "label: 'Budget for Expenses:Dining'",
                "data: [25, 50, 50, 75, 100, 125, 150, 175, 200, 225, 250, 250]",
                "label: 'Totals for 2026'", "data: [0, 75, 75, 75, 75, 75, 75, 75, 75, 75, 117, 117]");
    }

    @Test
    void budgetAmountsOfEveryAccountAreSummedPerMonthAsInTheTotals() throws Exception {
        // Takes the accessor the open book announced in its first DatabaseReady event.
        BasicDatabaseAccessor accessor = app.events.stream().filter(DatabaseReady.class::isInstance)
                .map(event -> ((DatabaseReady) event).getDatabaseAccessor()).findFirst().get();
        Budget budget = app.injector.getInstance(BudgetFiller.class).getBudgets().get(0);
        BudgetQueries queries = app.injector.getInstance(BudgetQueries.class);
        // The Monthly query over all accounts must give the same monthly costs as the query with a
        // null account.
        assertEquals(queries.getAllExpensesByMonth(accessor, budget, new Period(Period.PERIOD_ID.PID_MONTHLY)).getCosts(),
                queries.getExpensesByMonth(accessor, budget, null).getCosts());
    }

    @Test
    void investmentPerformanceValuesTheHoldingAtEachMonth() throws Exception {
        Account fund = account(app.injector.getInstance(InvestmentFiller.class).getAccounts(), "Index Fund");
        // Last year is 2025, so the holding is valued at each first of month from 2025-01-01, with
        // 2026-01-01 as the end value.
        String page = report(Question.QUESTION_ID.Q_INVESTMENTPERFORMANCE, fund, Period.PERIOD_ID.PID_LASTYEAR);
        assertHas(page, "<h2>Index Fund</h2>", "2025-01-01: 0.00 &rarr; 2026-01-01: 561.00",
                "labels: ['2025-01-01', '2025-02-01', '2025-03-01', '2025-04-01',", "data: [0, 0, 0, 510, ");
    }

    @Test
    void aPeriodTheQuestionCannotTakeShowsTheChartError() throws Exception {
        // Posted directly rather than through report, since no page file is expected; a monthly
        // period cannot go with this question.
        app.eventBus.post(new RunQuery(new Question(Question.QUESTION_ID.Q_EXPENSES), expense("Dining"),
                new Period(Period.PERIOD_ID.PID_MONTHLY), null));
        // Checked straight after post, so the test relies on the error being on the bus by the
        // time post returns.
        assertTrue(app.saw(ChartBuildingError.class));
        app.waitForPage("chartbuildingerror.html");

        // An investment query with no rows for the period draws no chart. Only the events it posts
        // are looked at; the others stay for the tests that read them.
        int seen = app.events.size();
        Account fund = account(app.injector.getInstance(InvestmentFiller.class).getAccounts(), "Index Fund");
        app.eventBus.post(new RunQuery(new Question(Question.QUESTION_ID.Q_INVESTMENTPERFORMANCE), fund,
                new Period(Period.PERIOD_ID.PID_COMPAREMONTHS), null));
        // Only events from index seen onward belong to this query; earlier ones may already hold a
        // ChartBuildingError.
        assertTrue(app.events.subList(seen, app.events.size()).stream().anyMatch(ChartBuildingError.class::isInstance));
    }
}
