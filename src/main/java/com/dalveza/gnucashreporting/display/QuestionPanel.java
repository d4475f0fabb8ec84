/*
 * Shows a scrollable column of question buttons and posts a QuestionButtonClicked event when one
 * is pressed. The first setQuestions call, made by the constructor, shows only the open-database
 * question; each later call builds a new inner panel from the full question list and sets it as
 * the viewport view. Each button keeps its Question as its value, and all listeners share
 * lastButtonSelected to move the highlight from the previously pressed button to the new one.
 */
package com.dalveza.gnucashreporting.display;

import com.dalveza.gnucashreporting.GnuCashReporting;
import com.dalveza.gnucashreporting.data.QuestionFiller;
import com.dalveza.gnucashreporting.entities.Question;
import com.dalveza.gnucashreporting.events.QuestionButtonClicked;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class QuestionPanel extends JScrollPane {
  public static final int QUESTION_PANEL_WIDTH = 200;
  private static final int QUESTION_PANEL_HEIGHT = 600;
  private static final int BUTTON_HEIGHT = 80;
  private static final int BUTTON_WIDTH = 180;
  private static final Color BUTTON_COLOR = new Color(59, 89, 182);
  private static final Color SELECTED_BUTTON_COLOR = new Color(41, 182, 105);
  private final QuestionFiller questionFiller;
  private final EventBus eventBus;
  private JButton lastButtonSelected = null;
  private JPanel questionPanel = null;

  @Inject
  public QuestionPanel(QuestionFiller questionFiller, EventBus eventBus) {
    super();
    this.questionFiller = questionFiller;
    this.eventBus = eventBus;
    setBounds(new Rectangle(new Dimension(QUESTION_PANEL_WIDTH, QUESTION_PANEL_HEIGHT)));
    setQuestions();
  }

  @Override
  public int getWidth() {
    final int width = super.getWidth();
    if (width == 0) {
      return QUESTION_PANEL_WIDTH; // width is not set yet on first draw
    }
    return width;
  }

  public void setQuestions() {
    ArrayList<Question> questions;

    if (questionPanel == null) {
      // entire application just started, so user must open a database first
      questions = questionFiller.getOpenDatabaseQuestion();
    } else {
      questions = questionFiller.getQuestions();
      remove(questionPanel);
    }

    questionPanel = new JPanel();
    questionPanel.setPreferredSize(new Dimension(QUESTION_PANEL_WIDTH, QUESTION_PANEL_HEIGHT));
    questionPanel.setBackground(GnuCashReporting.BACKGROUND_PANEL_COLOR);

    for (Question question : questions) {
      // Wrapping the text in an HTML div 120 pixels wide makes long question text wrap inside the
      // 180-by-80 button instead of being cut off.
      final OButton<Question> button =
          new OButton<>("<html><style>.button{width:120px}</style><div class=\"button\">" + question.getQuestion() + "</div>");
      button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
      button.setBackground(BUTTON_COLOR);
      button.setForeground(Color.WHITE);
      button.setFocusPainted(false);
      button.setValue(question);
      button.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          // Restores the previous button to blue before highlighting; with no earlier click there
          // is nothing to restore.
          if (lastButtonSelected != null) {
            lastButtonSelected.setBackground(BUTTON_COLOR);
          }
          @SuppressWarnings("unchecked") OButton<Question> button = (OButton<Question>) actionEvent.getSource();
          Question question = button.getValue();
          if (!Question.QUESTION_ID.Q_OPENDATABASE.equals(question.getId())) {
            // leave button blue if "open database" pressed
            button.setBackground(SELECTED_BUTTON_COLOR);
          }
          // Recorded even for the open-database button, so the next click resets it, which changes
          // nothing visible since it stayed blue.
          lastButtonSelected = button;
          eventBus.post(new QuestionButtonClicked(question));
        }
      });

      questionPanel.add(button);

    }

    // Setting the new panel as the viewport view makes the scroll pane show it; repaint then
    // redraws the scroll pane.
    setViewportView(questionPanel);

    this.repaint();
  }
}
