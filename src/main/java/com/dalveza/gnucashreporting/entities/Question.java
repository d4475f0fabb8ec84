/*
 * Wraps a question id, gives its display text from a fixed label map and sorts it into one of four
 * question types.
 */
package com.dalveza.gnucashreporting.entities;

import com.google.common.collect.ImmutableMap;

public class Question {
    public enum QUESTION_ID {
        Q_INVESTMENTPERFORMANCE, Q_EXPENSES, Q_SPENTWHERE, Q_BUDGET, Q_OPENDATABASE
    };
    public enum QUESTION_TYPE {
        INVESTMENT, EXPENSE, BUDGET, NONE
    };

    private static final String QLABEL_INVESTMENTPERFORMANCE = "How is this investment performing?";
    private static final String QLABEL_EXPENSES = "How much did I spend on?";
    private static final String QLABEL_SPENTWHERE = "Where did I spend my money during the period?";
    private static final String QLABEL_BUDGET = "Am I meeting my budget?";
    private static final String QLABEL_OPENDATABASE = "Open a database";

    /**
     * Every QUESTION_ID has a label here, so getQuestion returns a non-null string for any
     * non-null id.
     */
    private static final ImmutableMap<QUESTION_ID, String> idMap = ImmutableMap.<QUESTION_ID, String>builder()
            .put(QUESTION_ID.Q_INVESTMENTPERFORMANCE, QLABEL_INVESTMENTPERFORMANCE)
            .put(QUESTION_ID.Q_EXPENSES, QLABEL_EXPENSES)
            .put(QUESTION_ID.Q_SPENTWHERE, QLABEL_SPENTWHERE)
            .put(QUESTION_ID.Q_BUDGET, QLABEL_BUDGET)
            .put(QUESTION_ID.Q_OPENDATABASE, QLABEL_OPENDATABASE)
            .build();

    private final QUESTION_ID id;

    public Question(QUESTION_ID id) {
        this.id = id;
    }

    public QUESTION_ID getId() {
        return this.id;
    }
    public String getQuestion() { return idMap.get(this.id); }
    /**
     * Q_EXPENSES and Q_SPENTWHERE share EXPENSE. Q_OPENDATABASE reaches the default and maps to
     * NONE, as would a new constant without a case. A null id throws NullPointerException at the
     * switch.
     */
    public QUESTION_TYPE getType() {
        switch (this.id) {
            case Q_INVESTMENTPERFORMANCE:
                return QUESTION_TYPE.INVESTMENT;
            case Q_BUDGET:
                return QUESTION_TYPE.BUDGET;
            case Q_EXPENSES:
            case Q_SPENTWHERE:
                return QUESTION_TYPE.EXPENSE;
            default:
                return QUESTION_TYPE.NONE;
        }
    }
}
