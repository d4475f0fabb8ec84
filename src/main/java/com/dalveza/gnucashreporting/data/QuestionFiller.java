/*
 * Holds two fixed lists of questions for the question list view: the four report questions in
 * display order, and a one-item list holding the open-database question. Both lists are built once
 * in the constructor. As a Guice singleton, one instance is shared wherever it is injected, and
 * the getters return those same list objects each time.
 */
package com.dalveza.gnucashreporting.data;

import com.dalveza.gnucashreporting.entities.Question;
import com.google.common.collect.Lists;
import com.google.inject.Singleton;

import java.util.ArrayList;

/**
 * Fills the data model for the Question JList
 */
@Singleton
public class QuestionFiller {
    private ArrayList<Question> questions;
    private ArrayList<Question> openDatabaseQuestion;

    public QuestionFiller() {
        questions = Lists.newArrayList(
                new Question(Question.QUESTION_ID.Q_EXPENSES),
                new Question(Question.QUESTION_ID.Q_SPENTWHERE),
                new Question(Question.QUESTION_ID.Q_BUDGET),
                new Question(Question.QUESTION_ID.Q_INVESTMENTPERFORMANCE)
        );

        openDatabaseQuestion = Lists.newArrayList(new Question(Question.QUESTION_ID.Q_OPENDATABASE));
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public ArrayList<Question> getOpenDatabaseQuestion() {
        return openDatabaseQuestion;
    }
}
