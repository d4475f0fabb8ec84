/*
 * An event that carries the Question behind a clicked question button; getId returns that Question
 * itself.
 */
package com.dalveza.gnucashreporting.events;

import com.dalveza.gnucashreporting.entities.Question;

public class QuestionButtonClicked {
    private final Question question;

    public QuestionButtonClicked(Question question) {
        this.question = question;
    }

    public Question getId() {
        return question;
    }
}
