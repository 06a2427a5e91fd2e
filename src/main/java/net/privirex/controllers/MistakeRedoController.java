/*
 * Steps through a list of mistake questions so they can be answered again, creating a QuestionView
 * for each one through the configured question service. Answers are kept in a map keyed by
 * question key, saved whenever the shown question changes and restored when it comes back.
 * buildTestResult turns the saved answers into a TestResult. setListener must be called before
 * showQuestion.
 */
package net.privirex.controllers;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import net.privirex.AppConfig;
import net.privirex.answer.Answer;
import net.privirex.model.MistakeQuestion;
import net.privirex.model.Question;
import net.privirex.model.TestQuestion;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionView;

public class MistakeRedoController {
	private Context context;
	// 错题列表
	private ArrayList<MistakeQuestion> mistakes;
	// 用于保存答题内容的变量
	private HashMap<String, Answer> answers;

	private int currentIndex;

	private QuestionViewListener listener;
	private QuestionView currentView;

	public interface QuestionViewListener {
		void onChange(QuestionView questionView, int index);
	}

	public MistakeRedoController(Context context, ArrayList<MistakeQuestion> mistakes) {
		this.context = context;
		this.mistakes = mistakes;

		answers = new HashMap<String, Answer>();
	}

	public ArrayList<MistakeQuestion> getMistakes() {
		return mistakes;
	}

	/**
	 * The current answer is saved before currentIndex changes, so it is stored under the key of
	 * the question that was shown; the index is not range-checked.
	 */
	public void showQuestion(int index) {
		// 保存当前的answer
		if (currentView != null)
			answers.put(mistakes.get(currentIndex).getQuestion().getKey(), currentView.getAnswer());

		currentIndex = index;

		Question question = mistakes.get(currentIndex).getQuestion();
		currentView = AppConfig.getInstance().getQuestionService().createQuestionView(question, context);
		currentView.setViewMode(1);
		currentView.init();
		// 重新设置答案
		currentView.setAnswer(answers.get(question.getKey()));

		listener.onChange(currentView, currentIndex);
	}

	public void setListener(QuestionViewListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return mistakes != null ? mistakes.size() : 0;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void showPrevious() {
		showQuestion(currentIndex - 1);
	}

	public void showNext() {
		showQuestion(currentIndex + 1);
	}

	/**
	 * Only questions that were shown and then left, plus the current one, appear; for example
	 * showing 0, 1 and 2 and stopping at 2 gives three entries.
	 */
	public TestResult buildTestResult() {
		// 保存当前的answer
		if (currentView != null)
			answers.put(mistakes.get(currentIndex).getQuestion().getKey(), currentView.getAnswer());

		TestResult r = new TestResult();
		HashMap<String, TestQuestion> map = new HashMap<String, TestQuestion>();
		Answer a;
		for (String key : answers.keySet()) {
			a = answers.get(key);
			// Each TestQuestion takes its id from the question held by the answer, and the map
			// keeps the question key used in answers.
			TestQuestion q = new TestQuestion();
			q.setQstnId(a.getQuestion().getId());
			q.setUserAnswer(a.getAnswer());
			q.setScore(a.getScore());

			map.put(key, q);
		}
		r.setUserAnswers(map);

		return r;
	}
}
