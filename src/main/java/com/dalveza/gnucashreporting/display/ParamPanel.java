/*
 * Builds the row of parameter controls for a selected question and posts a RunQuery when Submit is
 * pressed. displayParams clears the panel, then lays out on a GridBagLayout an optional budget
 * picker in column 0, an optional account picker in column 1, an optional period picker in column
 * 2 and a Submit button in column 3, with labels in row 0 and controls from row 1. Budget and
 * account pickers depend on the question's id, the period picker on its type. The picker fields
 * are reset and refilled on each display, and the Submit listener reads whichever are non-null at
 * click time.
 */
package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.GnuCashReporting;
import com.dalveza.gnucashreporting.data.BudgetFiller;
import com.dalveza.gnucashreporting.data.ExpenseFiller;
import com.dalveza.gnucashreporting.data.InvestmentFiller;
import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Budget;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.entities.Question;
import com.dalveza.gnucashreporting.events.RunQuery;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ParamPanel extends JPanel {
  private static final int PARAM_PANEL_WIDTH = 1000;
  private static final int PARAM_PANEL_HEIGHT = 25;
  private BudgetPeriods budgetPeriods;
  private BudgetFiller budgetFiller;
  private EventBus eventBus;
  private ExpenseFiller expenseFiller;
  private InvestmentFiller investmentFiller;
  private ExpensePeriods expensePeriods;
  private InvestmentPeriods investmentPeriods;
  /**
   * These three fields are set by the display methods on each displayParams call and stay null
   * when the current question offers no such choice.
   */
  private JComboBox<Account> accountPicker;
  private JComboBox<Period> periodPicker;
  private JComboBox<Budget> budgetPicker;

  @Inject
  public ParamPanel(BudgetFiller budgetFiller, BudgetPeriods budgetPeriods, EventBus eventBus,
                    ExpenseFiller expenseFiller, ExpensePeriods expensePeriods,
                    InvestmentFiller investmentFiller, InvestmentPeriods investmentPeriods) {
    this.budgetPeriods = budgetPeriods;
    this.budgetFiller = budgetFiller;
    this.eventBus = eventBus;
    this.expenseFiller = expenseFiller;
    this.investmentFiller = investmentFiller;
    this.expensePeriods = expensePeriods;
    this.investmentPeriods = investmentPeriods;
    setPreferredSize(new Dimension(PARAM_PANEL_WIDTH, PARAM_PANEL_HEIGHT));
    setBackground(GnuCashReporting.BACKGROUND_PANEL_COLOR);
    this.setLayout(new GridBagLayout());
  }

  /**
   * Order matters: clearParams first removes the previous question's controls, and
   * displayCategoryPicker must run before displayPeriodPicker because the latter checks
   * accountPicker to choose its indent.
   */
  public void displayParams(Question question) {
    clearParams();

    displayBudgetPicker(question);
    displayCategoryPicker(question);
    displayPeriodPicker(question);
    displaySubmitButton(question);

    // Components were swapped on a panel that may already be showing, so revalidate recomputes the
    // layout and repaint redraws it.
    revalidate();
    repaint();
  }

  public void clearParams() {
    removeAll();
    setBackground(GnuCashReporting.BACKGROUND_PANEL_COLOR);
    revalidate();
    repaint();
  }

  private void displayBudgetPicker(Question question) {
    final GridBagConstraints c = new GridBagConstraints();
    // Reset first so a picker from an earlier question isn't kept when this question has none.
    budgetPicker = null;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    // A 50-pixel left inset indents the first column from the panel edge.
    c.insets = new Insets(0, 50, 0, 0);
    // Only budget questions get the label and a picker filled, in order, with whatever
    // budgetFiller returns.
    if (Question.QUESTION_ID.Q_BUDGET.equals(question.getId())) {
      final JLabel label = new JLabel("Choose a budget");
      add(label, c);

      // TODO refactor, like in periods classes (move duplicate stuff to superclass)
      budgetPicker = new JComboBox<>(budgetFiller.getBudgets().toArray(new Budget[0]));
    }
    // The same constraints object is reused for the control, moved to row 1 under its label and
    // anchored to the cell's lower-left corner.
    c.gridy = 1;
    c.anchor = GridBagConstraints.LAST_LINE_START;

    if (budgetPicker != null) {
      add(budgetPicker, c);
    }
  }

  private void displayCategoryPicker(Question question) {
    final GridBagConstraints c = new GridBagConstraints();
    // Reset for the same reason as budgetPicker, and displayPeriodPicker reads this result.
    accountPicker = null;
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = new Insets(0, 50, 0, 0);
    // Investment-performance questions list investment accounts; expense and budget questions list
    // expense accounts; any other question gets neither label nor picker.
    if (Question.QUESTION_ID.Q_INVESTMENTPERFORMANCE.equals(question.getId())) {
      final JLabel label = new JLabel("Choose a Stock or Mutual Fund");
      add(label, c);

      // TODO refactor, like in periods classes (move duplicate stuff to superclass)
      accountPicker = new JComboBox<>(investmentFiller.getAccounts().toArray(new Account[0]));
    } else if (Question.QUESTION_ID.Q_EXPENSES.equals(question.getId()) ||
        Question.QUESTION_ID.Q_BUDGET.equals(question.getId())) {
      final JLabel label = new JLabel("Choose an Expense");
      add(label, c);

      // TODO refactor, like in periods classes (move duplicate stuff to superclass)
      final ArrayList<Account> accounts = Lists.newArrayList(expenseFiller.getAccounts());
      // Budget questions get an extra first entry "All" with ALL_ACCOUNTS_ID, which the combo box
      // selects by default; the filler's accounts were copied into a new list first, so inserting
      // here leaves its collection unchanged.
      if (Question.QUESTION_ID.Q_BUDGET.equals(question.getId())) {
        accounts.add(0, new Account(Account.ALL_ACCOUNTS_ID, "All", "", ""));
      }
      accountPicker = new JComboBox<>(accounts.toArray(new Account[0]));
    }
    c.gridy = 1;
    c.anchor = GridBagConstraints.LAST_LINE_START;

    if (accountPicker != null) {
      add(accountPicker, c);
    }
  }

  private void displayPeriodPicker(Question question) {
    // Reset so a period picker from an earlier question type isn't kept.
    periodPicker = null;
    final GridBagConstraints c = new GridBagConstraints();
    c.gridx = 2;
    // Starting in row 1 and spanning two rows places this with the other controls rather than
    // their labels; no label is added for periods.
    c.gridy = 1;
    c.gridheight = 2;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.FIRST_LINE_START;

    // Chosen by question type, not id; a type matching none of the three leaves the picker null
    // and nothing is added.
    if (Question.QUESTION_TYPE.EXPENSE.equals(question.getType())) {
      periodPicker = new JComboBox<>(expensePeriods.getPeriods().toArray(new Period[0]));
    } else if (Question.QUESTION_TYPE.BUDGET.equals(question.getType())) {
      periodPicker = new JComboBox<>(budgetPeriods.getPeriods().toArray(new Period[0]));
    } else if (Question.QUESTION_TYPE.INVESTMENT.equals(question.getType())) {
      periodPicker = new JComboBox<>(investmentPeriods.getPeriods().toArray(new Period[0]));
    }

    if (accountPicker == null) {
      // didn't add an account, so indent this to match budgetPicker
      c.insets = new Insets(0, 50, 0, 0);
    }

    if (periodPicker != null) {
      add(periodPicker, c);
    }
  }

  private void displaySubmitButton(Question question) {
    // The question is stored on the button, and the listener reads it back from the event source.
    final OButton<Question> button = new OButton<>("Submit");
    button.setValue(question);
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        @SuppressWarnings("unchecked") OButton<Question> button = (OButton<Question>) actionEvent.getSource();
        // Selections are read when Submit is clicked, so the query gets the user's current
        // choices; a picker absent for this question contributes null in its argument position.
        eventBus.post(new RunQuery(button.getValue(),
            // TODO create interface that expense, budget, and investment accounts implement (maybe)
            accountPicker != null ? (Account) accountPicker.getSelectedItem() : null,
            periodPicker != null ? (Period) periodPicker.getSelectedItem() : null,
            budgetPicker != null ? (Budget) budgetPicker.getSelectedItem() : null));
      }
    });
    final GridBagConstraints c = new GridBagConstraints();
    // Weight 1 against 0.1 for each picker gives this column most of the spare width, and the
    // top-left anchor keeps the button packed beside the pickers.
    c.gridx = 3;
    c.gridy = 1;
    c.gridheight = 2;
    c.weightx = 1;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    add(button, c);
  }
}
