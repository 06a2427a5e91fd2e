/*
 * For a given Question, supplies an int result type, a question view and a result view built with
 * a Context, a summary string, and an Answer that is either new or built from a saved data string.
 */
package net.privirex;

import android.content.Context;

import net.privirex.answer.Answer;
import net.privirex.model.Question;
import net.privirex.views.QuestionResultView;
import net.privirex.views.QuestionView;

public interface QuestionService {
    
    int getResultType(Question question);
    
    QuestionView createQuestionView(Question question, Context context);
    
    QuestionResultView createResultView(Question question, Context context);
    
    Answer createQuestionAnswer(Question question);
    
    Answer createQuestionAnswer(Question question, final String data);

    String getQuestionSummary(Question question);
    
}
