/*
 * Runs the main reporting window: a Swing frame with a question list on the left, a logo and
 * parameter strip on top, and an embedded JavaFX web view in the centre that shows either a fixed
 * HTML page or a generated chart. Parts talk over a shared Guava event bus that the constructor
 * joins, and each handled event swaps the page shown. A query run reads the chosen question,
 * account, period and budget, calls the matching query class, and fills a parameter map. It then
 * renders a chart template through the template toolkit, writes the HTML to a temporary file and
 * loads that file in the web view. Window bounds are saved to user preferences on closing and
 * restored at start.
 */
package com.dalveza.gnucashreporting;

import com.dalveza.gnucashreporting.common.TemplateToolkit;
import com.dalveza.gnucashreporting.common.Utils;
import com.dalveza.gnucashreporting.data.BudgetQueries;
import com.dalveza.gnucashreporting.data.ExpenseQueries;
import com.dalveza.gnucashreporting.data.InvestmentQueries;
import com.dalveza.gnucashreporting.data.QuestionFiller;
import com.dalveza.gnucashreporting.data.access.BasicDatabaseAccessor;
import com.dalveza.gnucashreporting.display.AboutDialog;
import com.dalveza.gnucashreporting.display.DatabaseOpenDialog;
import com.dalveza.gnucashreporting.display.LogoPanel;
import com.dalveza.gnucashreporting.display.ParamPanel;
import com.dalveza.gnucashreporting.display.QuestionPanel;
import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Budget;
import com.dalveza.gnucashreporting.entities.Expense;
import com.dalveza.gnucashreporting.entities.ExpenseDataset;
import com.dalveza.gnucashreporting.entities.Investment;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.entities.Question;
import com.dalveza.gnucashreporting.events.Busy;
import com.dalveza.gnucashreporting.events.ChartBuildingError;
import com.dalveza.gnucashreporting.events.DatabaseReady;
import com.dalveza.gnucashreporting.events.DisplayDatabaseOpenError;
import com.dalveza.gnucashreporting.events.QuestionButtonClicked;
import com.dalveza.gnucashreporting.events.RunQuery;
import com.dalveza.gnucashreporting.exceptions.ChartBuildingException;
import com.dalveza.gnucashreporting.exceptions.InvalidPeriodException;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Clock;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;

public class GnuCashReporting extends JFrame implements WindowListener {
    private static final Logger logger = Logger.getLogger(GnuCashReporting.class.getName());

    private static final int DEFAULT_WINDOW_WIDTH = 1500;
    private static final int DEFAULT_WINDOW_HEIGHT = 1000;

    private static final String DATABASE_HTML_FILE = "selectdatabase.html";
    private static final String QUESTION_HTML_FILE = "selectquestion.html";
    private static final String PARAMETERS_HTML_FILE = "selectparams.html";
    private static final String BUSY_HTML_FILE = "busy.html";
    public static final Color BACKGROUND_PANEL_COLOR = new Color(238, 236, 214);
    private static final String DATABASE_OPEN_ERROR = "databaseopenerror.html";
    private static final String CHARTJS_FILENAME = "Chart.bundle.js";
    private static final String CHART_BUILDING_ERROR = "chartbuildingerror.html";
    /**
     * Preferences node under the user root that holds the four window keys below: written in
     * windowClosing, read back in initialize on the next start.
     */
    private static String ourNodeName = "/com/dalveza/GnuCashReporting";

    private static Preferences prefs = Preferences.userRoot().node(ourNodeName);
    private static final String PROP_WINDOWX = "WindowX";
    private static final String PROP_WINDOWY = "WindowY";
    private static final String PROP_WINDOWW = "WindowW";
    private static final String PROP_WINDOWH = "WindowH";

    private static final String INVESTMENT_CHART_TMPLT_ID = "InvestmentChartTemplate";
    private static final String INVESTMENT_CHART_HTML_FILE = "investmentchart.ftl";
    private static final String EXPENSE_CHART_HTML_FILE = "expensechart.ftl";
    private static final String EXPENSE_CHART_TMPLT_ID = "ExpenseChartTemplate";
    private static final String BUDGET_CHART_TMPLT_ID = "BudgetChartTemplate";
    private static final String BUDGET_CHART_HTML_FILE = "budgetchart.ftl";

    /**
     * RGB triples taken in dataset order, so the first dataset of a chart gets the first colour,
     * the second the second, and so on; there are only three.
     */
    private static final ImmutableList<String> chartColors = ImmutableList.of("92, 135, 212", "41, 182, 105", "182, 34, 41");
    /**
     * X-axis labels for the budget chart, matched by position to the monthly sums built by
     * getExpenseSet(expenses, period): slot 0 is January.
     */
    private static final ImmutableList<String> monthLabels = ImmutableList.of("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");


    private int windowWidth;

    private AboutDialog aboutDialog;
    private BudgetQueries budgetQueries;
    private final Clock clock;
    private final DatabaseOpenDialog databaseOpenDialog;
    private EventBus eventBus;
    private ExpenseQueries expenseQueries;
    private LogoPanel logoPanel;
    private ParamPanel paramPanel;
    private QuestionFiller questionFiller;
    private QuestionPanel questionPanel;
    private final InvestmentQueries investmentQueries;
    private final TemplateToolkit templateToolkit;
    private Utils utils;

    /**
     * Created in getJfxBrowserPanel and given a fresh scene for each page shown.
     */
    private JFXPanel jfxPanel;
    /**
     * Null until the first DatabaseReady event, then passed to every query call in onRunQuery.
     */
    private BasicDatabaseAccessor databaseAccessor;


    /**
     * Guice supplies every panel, dialog and query class. The frame joins the event bus before
     * initialize builds and shows the window, so its handlers are live by the time the window is
     * visible.
     */
    @Inject
    public GnuCashReporting(AboutDialog aboutDialog, BudgetQueries budgetQueries, Clock clock,
                            DatabaseOpenDialog databaseOpenDialog, EventBus eventBus, ExpenseQueries expenseQueries,
                            LogoPanel logoPanel, ParamPanel paramPanel, QuestionFiller questionFiller, QuestionPanel questionPanel,
                            InvestmentQueries investmentQueries, TemplateToolkit templateToolkit, Utils utils) {
        this.aboutDialog = aboutDialog;
        this.budgetQueries = budgetQueries;
        this.clock = clock;
        this.databaseOpenDialog = databaseOpenDialog;
        this.eventBus = eventBus;
        this.expenseQueries = expenseQueries;
        this.logoPanel = logoPanel;
        this.paramPanel = paramPanel;
        this.questionFiller = questionFiller;
        this.questionPanel = questionPanel;
        this.investmentQueries = investmentQueries;
        this.templateToolkit = templateToolkit;
        this.utils = utils;
        eventBus.register(this);
        initialize();
    }

    /**
     * Packing sets an initial size, which is then replaced by the stored width and height, or the
     * defaults when none are stored. The position is restored only when both stored coordinates
     * exist, since -1 marks a missing key. The listener is added last, so the closing hook saves
     * the final bounds.
     */
    private void initialize() {
        buildMainPanel();
        windowWidth = prefs.getInt(PROP_WINDOWW, DEFAULT_WINDOW_WIDTH);
        int windowHeight =  prefs.getInt(PROP_WINDOWH, DEFAULT_WINDOW_HEIGHT);
        setSize(windowWidth, windowHeight);
        setResizable(true);
        // JFrame runs window listeners before acting on EXIT_ON_CLOSE, so windowClosing stores the
        // bounds before the JVM exits.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("GnuCash Reporting");
        setVisible(true);

        int x = prefs.getInt(PROP_WINDOWX, -1);
        int y = prefs.getInt(PROP_WINDOWY, -1);
        if((x != -1) && (y != -1)) {
            // The size goes with the position: without a window manager, a late answer to pack()'s
            // size can stand in for the stored one, and a move alone would send it on.
            setBounds(x, y, windowWidth, windowHeight);
        }

        addWindowListener(this);
    }

    /**
     * Top strip goes north, the web view fills the centre and the question panel sits west.
     */
    private void buildMainPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(getTopPanel(), BorderLayout.NORTH);
        mainPanel.add(getJfxBrowserPanel(), BorderLayout.CENTER);
        mainPanel.add(questionPanel, BorderLayout.WEST);
        this.getContentPane().add(mainPanel);
        this.setJMenuBar(buildMenuBar());
        this.pack();
        // The first page is queued only now that pack() has attached the JFXPanel: a WebView built
        // on the JavaFX thread while the panel is being attached can deadlock both threads.
        setJFXPanelContentFromResource(DATABASE_HTML_FILE);
    }

    /**
     * Open shows the same dialog as the open-database question; About shows the about dialog.
     */
    private JMenuBar buildMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.setMnemonic(KeyEvent.VK_F);
        JMenuItem open = new JMenuItem("Open", KeyEvent.VK_O);
        open.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                databaseOpenDialog.setVisible(true);
            }
        });
        file.add(open);

        JMenuItem exit = new JMenuItem("Exit", KeyEvent.VK_X);
        exit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Sending WINDOW_CLOSING, rather than disposing, lets each frame run its own close
                // handling: for this frame the bounds are saved, then the exit-on-close operation
                // ends the program.
                Frame[] frames = Frame.getFrames();
                for (Frame frame : frames) {
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        file.add(exit);

        menuBar.add(file);

        JMenu about = new JMenu("About");
        JMenuItem aboutItem = new JMenuItem("About", KeyEvent.VK_A);
        aboutItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                aboutDialog.setVisible(true);
            }
        });
        about.add(aboutItem);

        menuBar.add(about);

        return menuBar;
    }

    private JPanel getTopPanel() {
        final JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBackground(BACKGROUND_PANEL_COLOR);
        topPanel.setPreferredSize(new Dimension(windowWidth, LogoPanel.LOGO_PANEL_HEIGHT));

        topPanel.add(logoPanel, BorderLayout.WEST);
        topPanel.add(paramPanel, BorderLayout.CENTER);
        return topPanel;
    }

    /**
     * Creating a JFXPanel starts the JavaFX runtime, which must be running before
     * Platform.runLater can be used in setJFXPanelContentFromFile.
     */
    private JFXPanel getJfxBrowserPanel() {
        jfxPanel = new JFXPanel();
        jfxPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return jfxPanel;
    }

    private void setJFXPanelContentFromResource(String resourceName) {
        // The resource URL is turned into a string that the web engine loads as a location.
        URL htmlFile = utils.loadResource(resourceName);
        setJFXPanelContentFromFile(htmlFile.toString());
    }

    /**
     * Each call queues work on the JavaFX application thread, which builds a new WebView and Scene
     * and replaces the old one along with its page. Queued pages are shown in call order, so the
     * last request wins. Callers on any thread can use it.
     */
    private void setJFXPanelContentFromFile(String fileName) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                final WebView webView = new WebView();
                jfxPanel.setScene(new Scene(webView));
                webView.getEngine().load(fileName);
            }
        });
    }

    /**
     * The injector is built on the main thread and the frame on the Swing event thread, because
     * the constructor creates and shows Swing components. The catch covers only injector creation
     * and scheduling; a failure inside run happens later on the event thread.
     */
    public static void main(String[] args) {
        try {
            final Injector injector = Guice.createInjector(new GnuCashReportingModule());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    injector.getInstance(GnuCashReporting.class);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    @Override
    public void windowOpened(WindowEvent windowEvent) {

    }

    /**
     * These values are the bounds that initialize restores at the next start.
     */
    @Override
    public void windowClosing(WindowEvent windowEvent) {
        prefs.putInt(PROP_WINDOWX, this.getX());
        prefs.putInt(PROP_WINDOWY, this.getY());
        prefs.putInt(PROP_WINDOWW, this.getWidth());
        prefs.putInt(PROP_WINDOWH, this.getHeight());
    }

    @Override
    public void windowClosed(WindowEvent windowEvent) {

    }

    @Override
    public void windowIconified(WindowEvent windowEvent) {

    }

    @Override
    public void windowDeiconified(WindowEvent windowEvent) {

    }

    @Override
    public void windowActivated(WindowEvent windowEvent) {

    }

    @Override
    public void windowDeactivated(WindowEvent windowEvent) {

    }

    /**
     * The event's getId returns the whole Question. The open-database question shows the dialog;
     * every other question shows the parameters page and lets the parameter panel lay out inputs
     * for that question.
     */
    @Subscribe
    public void onQuestionButtonClicked(QuestionButtonClicked questionButtonClicked) {
        Question question = questionButtonClicked.getId();
        if(question == null) {
            logger.severe("Invalid question");
            return;
        }

        if(Question.QUESTION_ID.Q_OPENDATABASE.equals(question.getId())) {
            databaseOpenDialog.setVisible(true);
        } else {
            setJFXPanelContentFromResource(PARAMETERS_HTML_FILE);
            paramPanel.displayParams(question);
        }
    }

    @Subscribe
    public void onDatabaseReady(DatabaseReady event) {
        // The accessor is stored at once, so a query posted after this event finds it. Queries
        // that run before any DatabaseReady event receive a null accessor.
        databaseAccessor = event.getDatabaseAccessor();
        // The event comes on the thread that opened the book, so the UI is reset on the Swing
        // event thread, as Swing components require.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setJFXPanelContentFromResource(QUESTION_HTML_FILE);
                questionPanel.setQuestions();
                paramPanel.clearParams();
            }
        });
    }

    @Subscribe
    public void onBusy(Busy event) {
        // Guava's event bus calls this handler on the posting thread by default; the page swap
        // still happens on the JavaFX thread through runLater.
        setJFXPanelContentFromResource(BUSY_HTML_FILE);
    }

    @Subscribe
    public void onDatabaseOpenError(DisplayDatabaseOpenError event) {
        setJFXPanelContentFromResource(DATABASE_OPEN_ERROR);
    }

    @Subscribe
    public void onChartBuildingError(ChartBuildingError event) {
        setJFXPanelContentFromResource(CHART_BUILDING_ERROR);
    }

    /**
     * Builds a chart page for the requested question. Common parameters come first: the account
     * name, and the chart library source, which is read on every run. Each question branch adds
     * its own data, picks a template and an id, and the result is rendered, saved and loaded. A
     * ChartBuildingException or InvalidPeriodException from any step posts ChartBuildingError,
     * whose handler shows the error page in place of a chart.
     */
    @Subscribe
    public void onRunQuery(RunQuery runQuery) {
        String template;
        String templateId;
        ImmutableMap<String, Object> params;

        try {
            Question question = runQuery.getQuestion();
            Account account = runQuery.getAccount();
            Period period = runQuery.getPeriod();
            Budget budget = runQuery.getBudget();
            String chartJSBody = getChartJSBody();
            ImmutableMap.Builder<String, Object> paramsBuilder = new ImmutableMap.Builder<String, Object>();

            // When no account is chosen, the literal "accounts" stands in as the name shown on the
            // chart.
            paramsBuilder.put("accountname", (account != null) ? account.getName() : "accounts");
            paramsBuilder.put("chartscript", chartJSBody);

            switch (question.getId()) {
                case Q_EXPENSES:
                case Q_SPENTWHERE: {
                    ArrayList<ExpenseDataset> datasets = Lists.newArrayList();
                    int datasetIndex = 0;

                    ArrayList<Period> periods;
                    // A COMPARE period expands into its comparable periods, one dataset each;
                    // MONTH and YEAR give a single dataset. Any other type raises
                    // InvalidPeriodException and so shows the error page.
                    if (Period.PERIOD_TYPE.COMPARE.equals(period.getPeriodType())) {
                        periods = period.getComparablePeriods();
                    } else if(Period.PERIOD_TYPE.MONTH.equals(period.getPeriodType()) || Period.PERIOD_TYPE.YEAR.equals(period.getPeriodType())) {
                        periods = Lists.newArrayList(period);
                    } else {
                        throw new InvalidPeriodException();
                    }

                    // One query covers all datasets. Each returned Expense holds one cost per
                    // dataset position, read back below by index. Spent-where ignores the account;
                    // the plain expense query filters by it.
                    ArrayList<Expense> expenses;
                    if(Question.QUESTION_ID.Q_SPENTWHERE.equals(question.getId())) {
                        expenses = expenseQueries.getSpentWhereByPeriod(databaseAccessor, period);
                    } else {
                        expenses = expenseQueries.getExpenseByPeriod(databaseAccessor, account, period);
                    }

                    // One label per expense, in query order, so label i lines up with value i in
                    // every dataset.
                    ArrayList<String> chartLabels = getChartLabels(expenses);

                    for(Period p : periods) {
                        ExpenseDataset expenseDataset = new ExpenseDataset();
                        expenseDataset.setStartDate(p.getPeriodStart(clock));
                        expenseDataset.setEndDate(p.getPeriodEnd(clock));

                        // Month periods are labelled with the month of the start date, all others
                        // with the start year as text.
                        if (Period.PERIOD_TYPE.MONTH.equals(p.getPeriodType())) {
                            expenseDataset.setLabel(p.getPeriodStart(clock).getMonth().toString());
                        } else {
                            expenseDataset.setLabel(String.valueOf(p.getPeriodStart(clock).getYear()));
                        }
                        expenseDataset.setChartColor(chartColors.get(datasetIndex));
                        // datasetIndex selects which of each expense's costs belongs to this
                        // period; for a compare of two periods, index 0 fills the first dataset
                        // and index 1 the second.
                        expenseDataset.setExpenses(getExpenseSet(expenses, datasetIndex));
                        datasetIndex++;
                        datasets.add(expenseDataset);
                    }

                    paramsBuilder.put("chartlabels", chartLabels);
                    paramsBuilder.put("datasets", datasets);

                    params = paramsBuilder.build();
                    template = getChartTemplate(EXPENSE_CHART_HTML_FILE);
                    templateId = EXPENSE_CHART_TMPLT_ID;
                    break;
                }
                case Q_INVESTMENTPERFORMANCE:
                    ArrayList<Investment> investments = investmentQueries.getInvestmentPerformance(databaseAccessor, account, period);
                    paramsBuilder.put("investments", investments);
                    // Takes the first and last rows as the start and end points, so an empty
                    // result shows the chart error page.
                    if (investments.isEmpty()) {
                        throw new ChartBuildingException();
                    }
                    // Market values are formatted with two decimals in the default locale; for
                    // example 1234.5 becomes "1234.50".
                    paramsBuilder.put("startdate", investments.get(0).getDate());
                    paramsBuilder.put("startvalue", String.format("%.2f", investments.get(0).getMarketValue()));
                    paramsBuilder.put("enddate", investments.get(investments.size() - 1).getDate());
                    paramsBuilder.put("endvalue", String.format("%.2f", investments.get(investments.size() - 1).getMarketValue()));

                    params = paramsBuilder.build();
                    template = getChartTemplate(INVESTMENT_CHART_HTML_FILE);
                    templateId = INVESTMENT_CHART_TMPLT_ID;
                    break;
                // Budget charts always use twelve month labels and at most two datasets: the
                // budget in the first colour and the actual spending in the second.
                case Q_BUDGET: {
                    ArrayList<ExpenseDataset> datasets = Lists.newArrayList();

                    paramsBuilder.put("startdate", period.getPeriodStart(clock));
                    paramsBuilder.put("enddate", period.getPeriodEnd(clock));
                    paramsBuilder.put("chartlabels", monthLabels);

                    ExpenseDataset budgetDataset = new ExpenseDataset();
                    ExpenseDataset expenseDataset = new ExpenseDataset();
                    Expense budgetExpense;
                    ArrayList<Expense> spentExpenses;

                    // The all-accounts entry, known by its guid, takes whole-book totals; any
                    // other account takes figures for that account only, with its parent name in
                    // the label.
                    if (Account.ALL_ACCOUNTS_ID.equals(account.getGuid())) {
                        budgetExpense = budgetQueries.getAllExpensesByMonth(databaseAccessor, budget, period);
                        spentExpenses = expenseQueries.getSpentWhereByPeriod(databaseAccessor, period);
                        budgetDataset.setLabel("Budget Totals");
                        expenseDataset.setLabel("Totals " + period.getPeriodStart(clock).getYear());
                    } else {
                        budgetExpense = budgetQueries.getExpensesByMonth(databaseAccessor, budget, account);
                        spentExpenses = expenseQueries.getSpentWhereByPeriod(databaseAccessor, account, period);
                        budgetDataset.setLabel("Budget for " + account.getParentName() + ":" + account.getName());
                        expenseDataset.setLabel("Totals for " + period.getPeriodStart(clock).getYear());
                    }

                    budgetDataset.setChartColor(chartColors.get(0));
                    expenseDataset.setChartColor(chartColors.get(1));

                    // A dataset is added only when it has data, so the chart can end up with two,
                    // one or no datasets.
                    if (budgetExpense != null) {
                        // The single budget row is wrapped in a list so it goes through the same
                        // monthly summing as the spent rows.
                        budgetDataset.setExpenses(getExpenseSet(Lists.newArrayList(budgetExpense), period));
                        datasets.add(budgetDataset);
                    }

                    if (spentExpenses.size() > 0) {
                        expenseDataset.setExpenses(getExpenseSet(spentExpenses, period));
                        datasets.add(expenseDataset);
                    }

                    paramsBuilder.put("datasets", datasets);

                    params = paramsBuilder.build();
                    template = getChartTemplate(BUDGET_CHART_HTML_FILE);
                    templateId = BUDGET_CHART_TMPLT_ID;
                    break;
                }
                default:
                    throw new ChartBuildingException();
            }

            String parsedHtml = parseTemplate(params, templateId, template);

            File file = saveTemplateFile(parsedHtml);
            setJFXPanelContentFromFile(file.toURI().toString());
        } catch (ChartBuildingException | InvalidPeriodException e) {
            eventBus.post(new ChartBuildingError());
        }
    }


    /**
     * One value per expense: the cost at the given dataset position, parsed from its string form.
     * The list order matches getChartLabels.
     */
    private ArrayList<Float> getExpenseSet(ArrayList<Expense> expenses, Integer datasetIndex) {
        ArrayList<Float> expenseSet = Lists.newArrayList();
        for(Expense expense : expenses) {
            expenseSet.add(Float.valueOf(expense.getCost(datasetIndex)));
        }
        return expenseSet;
    }

    /**
     * Sums cost slot i across all expenses into slot i, adding a zero slot the first time a
     * position is seen, so rows of different lengths still line up. For example, costs [10, 20]
     * and [5] give [15, 20]. For the two cumulative period ids each slot then adds the one before
     * it, turning [15, 20] into [15, 35].
     */
    private ArrayList<Float> getExpenseSet(ArrayList<Expense> expenses, Period period) {
        ArrayList<Float> expenseSet = Lists.newArrayList();

        for(Expense expense : expenses) {
            for (int i = 0; i < expense.getCostCount(); i++) {
                if (expenseSet.size() <= i) {
                    expenseSet.add(0f);
                }
                expenseSet.set(i, expenseSet.get(i) + Float.parseFloat(expense.getCost(i)));
            }
        }
        if (Period.PERIOD_ID.PID_CUMULATIVE.equals(period.getId()) ||
            Period.PERIOD_ID.PID_LASTYEARCUMULATIVE.equals(period.getId())) {
            for(int i = 1; i < expenseSet.size(); i++) {
                expenseSet.set(i, expenseSet.get(i) + expenseSet.get(i-1));
            }
        }
        return expenseSet;
    }

    private ArrayList<String> getChartLabels(ArrayList<Expense> expenses) {
        ArrayList<String> chartLabels = Lists.newArrayList();
        for (Expense expense : expenses) {
            chartLabels.add(expense.getDescription());
        }
        return chartLabels;
    }

    /**
     * Returns the file whose URI onRunQuery loads in the web view. A write failure becomes a
     * ChartBuildingException and so leads to the error page.
     */
    private File saveTemplateFile(String parsedHtml) throws ChartBuildingException {
        try {
            // The file is deleted on JVM exit, so one file per chart builds up for the length of
            // the session. It is written as UTF-8, the charset the templates are read in and
            // declare.
            File file = File.createTempFile("GCR-", ".html");
            file.deleteOnExit();
            Files.write(file.toPath(), parsedHtml.getBytes(Charsets.UTF_8));
            return file;
        } catch (IOException e) {
            logger.severe("Failed to create temp file");
            throw new ChartBuildingException();
        }
    }

    /**
     * The template is loaded under its id, then rendered with the parameter map. Any exception
     * from either step, checked or not, is turned into a ChartBuildingException.
     */
    private String parseTemplate(ImmutableMap<String, Object> params, String templateId, String template) throws ChartBuildingException {
        try {
            templateToolkit.loadTemplate(templateId, template);

            return templateToolkit.renderWithParams(templateId, params);
        } catch(Exception e) {
            logger.info("error parsing template");
            throw new ChartBuildingException();
        }
    }

    /**
     * Reads the whole template resource as UTF-8 text on every run; the same reader serves all
     * three chart templates.
     */
    private String getChartTemplate(String chartHtmlFile) throws ChartBuildingException {
        try {
            InputStream htmlStream = utils.loadResourceStream(chartHtmlFile);
            String template = IOUtils.toString(htmlStream, Charsets.UTF_8);
            htmlStream.close();
            return template;
        } catch (IOException e) {
            logger.severe("Unable to read investment template");
            throw new ChartBuildingException();
        }
    }

    /**
     * Reads the chart library as UTF-8 text and returns it. onRunQuery passes it to the template
     * as "chartscript" so the generated page can carry the library inside it.
     */
    private String getChartJSBody()  throws ChartBuildingException {
        try {
            InputStream chartjs = utils.loadResourceStream(CHARTJS_FILENAME);
            String chartJSBody = IOUtils.toString(chartjs, Charsets.UTF_8);
            chartjs.close();
            return chartJSBody;
        } catch (IOException e) {
            logger.severe("Unable to read chartjs resource");
            throw new ChartBuildingException();
        }
    }

}
