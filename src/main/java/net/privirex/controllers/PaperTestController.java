/*
 * Runs a test over a paper's questions, keeping each answer as the user moves between questions
 * and turning them into a TestResult at the end. Questions are flattened into one list, and
 * answers are kept in a map keyed by each question's key. Whenever the displayed view is replaced
 * or the result is collected, the current view's answer is saved first. testKind records which
 * paper type the controller was built from, and collectResult uses it to choose the entity fields
 * and the section source. The QuestionViewListener must be set before the first showQuestion.
 */
package net.privirex.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privirex.AppConfig;
import net.privirex.answer.Answer;
import net.privirex.res.R;
import net.privirex.model.RTestPaper;
import net.privirex.model.TestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;
import net.privirex.model.TestQuestion;
import net.privirex.model.TestResult;
import net.privirex.popups.QuestionNoPopup;
import net.privirex.utils.StringUtil;
import net.privirex.views.QuestionView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperTestController {
	private Context context;
	private QuestionNoPopup questionNoPopup;
	private PopupWindow popup;
	private QuestionView questionView;
	private QuestionViewListener listener;

	/**
	 * 2 for an RTestPaper with a provider, 1 for a TestPaper; this decides which paper field
	 * collectResult reads.
	 */
	private int testKind;
	private int providerId;
	private RTestPaper paper;
	private TestPaper testPaper;

	private List<TestPaperQuestion> questions;
	private int questionCount;
	private int currentIndex;
	/**
	 * Holds an entry for each question that was shown and then left, or that was on screen when
	 * collectResult ran, whatever the user entered.
	 */
	private Map<String, Answer> answers;

	public PaperTestController(Context context, RTestPaper paper, int providerId) {
		this.context = context;

		this.paper = paper;
		this.providerId = providerId;
		this.testKind = 2;

		this.questions = new ArrayList<TestPaperQuestion>();
		if (this.paper.getHasSection() == 1) {
			for (TestPaperSection sectionBean : paper.getSections()) {
				this.questions.addAll(sectionBean.getQuestions());
			}
		}
		else {
			this.questions.addAll(this.paper.getQuestions());
		}
		this.questionCount = this.questions.size();
		this.answers = new HashMap<String, Answer>();
	}

	public PaperTestController(Context context, TestPaper testPaper) {
		this.context = context;
		this.testPaper = testPaper;
		this.testKind = 1;

		this.questions = new ArrayList<TestPaperQuestion>();
		for (TestPaperSection sectionBean : testPaper.getSections()) {
			this.questions.addAll(sectionBean.getQuestions());
		}
		this.questionCount = this.questions.size();
		this.answers = new HashMap<String, Answer>();
	}

	public int getQuestionCount() {
		return this.questionCount;
	}

	public void showQuestion(int index) {
		if (index < 0 || index >= this.questions.size()) {
			return;
		}

		// Saves the outgoing question's answer before currentIndex changes, so it is stored under
		// the old question's key.
		if (this.questionView != null) {
			Answer answer = this.questionView.getAnswer();
			this.answers.put(this.questions.get(this.currentIndex).getKey(), answer);
		}

		this.currentIndex = index;

		TestPaperQuestion question = this.questions.get(this.currentIndex);
		this.questionView = AppConfig.getInstance().getQuestionService().createQuestionView(question.getQuestion(), this.context);
		// View mode 1 and the question score are set before init, and the stored answer is
		// restored after it; a question never visited gets null from the map.
		this.questionView.setViewMode(1);
		this.questionView.setQstnScore(question.getScore());
		this.questionView.init();
		this.questionView.setAnswer(this.answers.get(question.getKey()));

		this.listener.onShow(this.questionView, this.currentIndex);
	}

	public void showQuestionNoPopup(Activity context) {
		if (this.popup != null) {
			this.popup.dismiss();
		}

		// Built once; a grid position is used directly as the question index.
		if (this.questionNoPopup == null) {
			this.questionNoPopup = new QuestionNoPopup(context);
			this.questionNoPopup.showQuestions(this.questions);
			this.questionNoPopup.getGridView().setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PaperTestController.this.showQuestion(position);
					PaperTestController.this.popup.dismiss();
				}
			});
			this.questionNoPopup.findViewById(R.id.dialog_frame).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PaperTestController.this.popup.dismiss();
				}
			});
		}
		// Highlighting is refreshed each time the popup opens, using the current index and the
		// keys that have saved answers.
		this.questionNoPopup.highlightQuestions(this.currentIndex, this.answers.keySet());

		this.popup = new PopupWindow(this.questionNoPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		ViewGroup viewgroup = (ViewGroup) context.findViewById(android.R.id.content);
		View popupView = viewgroup.getRootView();
		this.popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	public void setQuestionViewListener(QuestionViewListener listener) {
		this.listener = listener;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public void showPrevious() {
		showQuestion(this.currentIndex - 1);
	}

	public void showNext() {
		showQuestion(this.currentIndex + 1);
	}

	public TestResult collectResult() {
		// Saves the answer of the question on screen, which would otherwise be missing from the
		// result.
		if (this.questionView != null) {
			Answer answer = this.questionView.getAnswer();
			this.answers.put(this.questions.get(this.currentIndex).getKey(), answer);
		}

		TestResult result = new TestResult();
		result.setTestKind(this.testKind);

		if (this.testKind == 1) {
			result.setEntityId(this.testPaper.getId());
			result.setTitle(this.testPaper.getTitle());

			// Each section lists only questions that have a saved answer, as a Title plus a
			// comma-joined id string. For example, a section with questions 11, 12 and 13 where 11
			// and 13 were visited gives Qstns "11,13"; sections with none are left out. A JSON
			// failure is printed and leaves sections unset.
			try {
				JSONArray dsections = new JSONArray();
				for (TestPaperSection section : this.testPaper.getSections()) {
					List<Integer> ids = new ArrayList<Integer>();
					for (TestPaperQuestion question : section.getQuestions()) {
						if (this.answers.containsKey(question.getKey())) {
							ids.add(question.getQuestionId());
						}
					}
					if (ids.size() > 0) {
						JSONObject dsection = new JSONObject();
						dsection.put("Title", section.getTitle());
						dsection.put("Qstns", StringUtil.join(ids, ","));
						dsections.put(dsection);
					}
				}
				result.setSections(dsections.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (this.testKind == 2) {
			result.setEntityId(this.paper.getId());
			result.setTitle(this.paper.getTitle());
			result.setProviderId(this.providerId);

			// A paper without sections sets no sections string at all.
			if (this.paper.getHasSection() == 1) {
				try {
					JSONArray dsections = new JSONArray();
					for (TestPaperSection section : this.paper.getSections()) {
						List<Integer> ids = new ArrayList<Integer>();
						for (TestPaperQuestion question : section.getQuestions()) {
							if (this.answers.containsKey(question.getKey())) {
								ids.add(question.getQuestionId());
							}
						}
						if (ids.size() > 0) {
							JSONObject dsection = new JSONObject();
							dsection.put("Title", section.getTitle());
							dsection.put("Qstns", StringUtil.join(ids, ","));
							dsections.put(dsection);
						}
					}
					result.setSections(dsections.toString());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Totals come only from saved answers: status 1 counts as correct and every earned score
		// is summed, so unvisited questions add nothing.
		int correctNum = 0;
		int totalScore = 0;
		Map<String, TestQuestion> userAnswers = new HashMap<String, TestQuestion>();
		for (String key : this.answers.keySet()) {
			Answer answer = this.answers.get(key);
			if (answer.getStatus() == 1) {
				correctNum++;
			}
			totalScore += answer.getEarnedScore();

			TestQuestion testQuestion = new TestQuestion();
			testQuestion.setQstnId(answer.getQuestion().getId());
			testQuestion.setUserAnswer(answer.getAnswer());
			testQuestion.setScore(answer.getScore());
			userAnswers.put(key, testQuestion);
		}

		result.setTotalScore(totalScore);
		result.setCorrectNum(correctNum);
		// questionNum is the size of the whole paper, not the number of saved answers.
		result.setQuestionNum(this.questions.size());
		result.setUserAnswers(userAnswers);

		return result;
	}

	public static interface QuestionViewListener {
		public void onShow(QuestionView questionView, int index);
	}
}
