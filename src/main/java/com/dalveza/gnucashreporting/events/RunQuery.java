/*
 * The event that asks for one report: a question, an account, a period and a budget, all fixed at
 * construction. Posting it yields a report page, or a ChartBuildingError when the question cannot
 * take the period. The tests pass null for the account or the budget where their question does not
 * use it.
 */
package com.dalveza.gnucashreporting.events;

import com.dalveza.gnucashreporting.entities.Account;
import com.dalveza.gnucashreporting.entities.Budget;
import com.dalveza.gnucashreporting.entities.Period;
import com.dalveza.gnucashreporting.entities.Question;

public class RunQuery {
    private final Question question;
    private final Account account;
    private final Period period;
    private final Budget budget;

    public RunQuery(Question question, Account account, Period period, Budget budget) {
        this.question = question;
        this.account = account;
        this.period = period;
        this.budget = budget;
    }

    public Question getQuestion() {
        return question;
    }

    public Account getAccount() {
        return account;
    }

    public Period getPeriod() {
        return period;
    }

    public Budget getBudget() {
        return budget;
    }
}
