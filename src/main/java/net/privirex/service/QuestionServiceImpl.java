/*
 * Maps a question's numeric type to a matching answer object, input view and result view, and
 * caches short content summaries per question key. Types 1 to 4 share a single-value answer, while
 * type 5 is composite. A composite answer holds one child per sub-question parsed from the
 * question's options, and each child is built through the one-argument factory. Any type outside 1
 * to 5 yields null from each factory and 0 from getResultType.
 */
package net.privirex.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.privirex.QuestionService;
import net.privirex.answer.Answer;
import net.privirex.answer.BasicAnswer;
import net.privirex.model.ComplexQuestion;
import net.privirex.model.Question;
import net.privirex.utils.StringUtil;
import net.privirex.views.ComplexResultView;
import net.privirex.views.ComplexView;
import net.privirex.views.MultiChoiceView;
import net.privirex.views.QuestionResultView;
import net.privirex.views.QuestionView;
import net.privirex.views.ShortAnswerResultView;
import net.privirex.views.ShortAnswerView;
import net.privirex.views.SimpleResultView;
import net.privirex.views.SingleChoiceView;
import net.privirex.views.TrueFalseView;

public class QuestionServiceImpl implements QuestionService {

	/**
	 * Keyed by question key, filled on the first request and never cleared. A question whose
	 * content changes under the same key keeps its old summary.
	 */
	private HashMap<String, String> summaryCache = new HashMap<String, String>();
	
	@Override
	public Answer createQuestionAnswer(Question question) {
		Answer answer = null;
		switch(question.getType()){
		case 1:
		case 2: 
		case 3: 
		case 4: 
			answer = new BasicAnswer();
			break;
		case 5: 
			answer = new net.privirex.answer.MultiAnswer();
			break;
		}
		if(answer!=null){
			answer.setQuestion(question);
		}return answer;
	}

	@Override
	public Answer createQuestionAnswer(Question question, String userAnswer) {
		Answer answer = null;
		switch(question.getType()){
		case 1:
		case 2: 
		case 3: 
		case 4: 
			answer = new BasicAnswer();
			break;
		case 5: 
			answer = new net.privirex.answer.MultiAnswer();
			break;
		}
		if(answer!=null){
			answer.setQuestion(question);
			answer.setAnswer(userAnswer);
			// For a composite answer, getOptions supplies the user's values, matched to the parsed
			// sub-questions by index. Each child also takes the score parsed for its sub-question.
			if(answer instanceof net.privirex.answer.MultiAnswer){
				String[] answers = ((net.privirex.answer.MultiAnswer) answer).getOptions();
				if(answers!=null){
					List<Answer> answerList = new ArrayList<Answer>();
					List<ComplexQuestion> questionList = ComplexQuestion.parseQuestions(question.getOptions());
					for(int i=0; i<questionList.size(); i++){
						Answer subAnswer = createQuestionAnswer(questionList.get(i).getQuestion());
						subAnswer.setScore(questionList.get(i).getScore());
						// With three sub-questions and only two values, the third child gets an
						// empty answer instead of an index error.
						subAnswer.setAnswer(answers.length>i ? answers[i] : "");
						answerList.add(subAnswer);
					}
					((net.privirex.answer.MultiAnswer) answer).setChildren(answerList);
				}
			}
		}
		return answer;
	}
	
	@Override
	public QuestionView createQuestionView(Question question, Context context) {
		QuestionView questionView = null;
		switch(question.getType()){
		// Numbering, as the created views show: 1 true/false, 2 single choice, 3 multiple choice,
		// 4 short answer, 5 composite. The answer and result factories use the same numbering.
		case 1: 
			questionView = new TrueFalseView(context);
			break;
		case 2: 
			questionView = new SingleChoiceView(context);
			break;
		case 3: 
			questionView = new MultiChoiceView(context);
			break;
		case 4: 
			questionView = new ShortAnswerView(context);
			break;
		case 5: 
			questionView = new ComplexView(context);
			break;
		}
		if(questionView!=null){
			questionView.setQuestion(question);
		}return questionView;
	}
	
	@Override
	public QuestionResultView createResultView(Question question, Context context){
		QuestionResultView resultView = null;
		switch(question.getType()){
		case 1:
		case 2: 
		case 3: 
			resultView = new SimpleResultView(context);
			break;
		case 4:
			resultView = new ShortAnswerResultView(context);
			break;
		case 5: 
			resultView = new ComplexResultView(context);
			break;
		}
		if(resultView!=null){
			resultView.setQuestion(question);
		}return resultView;
	}
	
	@Override
	public String getQuestionSummary(Question question) {
		String key = question.getKey();
        String summary;
		if(summaryCache.containsKey(key)){
        	summary = summaryCache.get(key);
        } else {
        	String content = question.getContent();
        	// HTML content is cut by StringUtil.truncate with a limit of 100. Plain text keeps its
        	// first two lines.
        	if(StringUtil.containsHtml(content)){
        		summary = StringUtil.truncate(content, 100);
        	} else {
        		summary = StringUtil.truncateLines(content, 2);
        	}
        	summaryCache.put(key, summary);
        }
		return summary;
	}
	
	@Override
	public int getResultType(Question question) {
		// Mirrors createResultView: 1 for types 1 to 3 (simple result view), 2 for short answer, 3
		// for composite.
		int resultType = 0;
		switch(question.getType()){
		case 1:
		case 2: 
		case 3: 
			resultType = 1;
		    break;
		case 5: 
			resultType = 3;
		    break;
		case 4:
			resultType = 2;
		    break;
		}return resultType;
	}

}
