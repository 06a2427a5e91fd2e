/*
 * Tests the scoring and counting rules with no screen of the app. Questions and papers come from
 * ExamDataRepository, answers are built by the QuestionService from AppConfig, and the result and
 * paper controllers run on bare activities with listeners that do nothing. assertAnswer sets each
 * answer's score from its question type before checking its status and earned score. result()
 * builds the user answers a TestResult holds, keyed "Q" plus the question id.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.QuestionService;
import net.privirex.answer.Answer;
import net.privirex.answer.MultiAnswer;
import net.privirex.controllers.PaperQuestionController;
import net.privirex.controllers.TestResultController;
import net.privirex.model.MistakeQuestion;
import net.privirex.model.Question;
import net.privirex.model.TestPaper;
import net.privirex.model.TestQuestion;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionView;

/** The rules the question jobs rest on: answer status and score, a result's totals and mistakes, the free part of a gated paper. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {

	private final ExamDataRepository repository = new ExamDataRepository();

	@Test
	public void eachAnswerTypeGetsItsStatusAndScore() {
		// status 1 right, 2 wrong or unanswered, 3 a short answer not yet graded; the score counts only when right
		assertAnswer(repository.getQuestion(1), "1", 1, 2);
		assertAnswer(repository.getQuestion(1), "0", 2, 0);
		assertAnswer(repository.getQuestion(1), "", 2, 0);
		assertAnswer(repository.getQuestion(3), "C", 1, 2);
		assertAnswer(repository.getQuestion(3), "A", 2, 0);
		// Question 5 gets score 4 from assertAnswer, the score used for type 3, so a fully right
		// answer earns 4 and a partly right one earns 0.
		assertAnswer(repository.getQuestion(5), "A,B,C", 1, 4);
		assertAnswer(repository.getQuestion(5), "A,C", 2, 0);
		Answer graded = assertAnswer(repository.getQuestion(6), "信息化是一个过程。", 3, 0);
		graded.setBlankCount(1);
		assertEquals(1, graded.getStatus());
		assertEquals(10, graded.getEarnedScore(), 0);
		graded.setBlankCount(2);
		assertEquals(2, graded.getStatus());
		assertEquals(0, graded.getEarnedScore(), 0);

		// a complex answer is right only when every part is; each right part earns its own score
		Question complex = repository.getQuestion(13);
		// Each of the two parts carries score 10 in the question's options, so both right give 20,
		// while one right, as below, gives 10 with the whole answer still wrong.
		MultiAnswer right = (MultiAnswer) assertAnswer(complex, "[\"C\",\"A,B\"]", 1, 20);
		assertEquals(2, right.getChildren().size());
		assertEquals("[\"C\",\"A,B\"]", right.getAnswer());
		assertAnswer(complex, "[\"C\",\"A\"]", 2, 10);
		assertAnswer(complex, "[\"B\"]", 2, 0);

		Question unknown = new Question();
		unknown.setType(6);
		// A question of type 6 gets no answer object at all.
		assertNull(AppConfig.getInstance().getQuestionService().createQuestionAnswer(unknown, "A"));
	}

	@Test
	public void resultsCountTheirQuestionsRightAnswersAndMistakes() {
		TestPaper paper = repository.getTestPapers(2, "", "", 1).getList().get(0);
		// The paper's modified value is taken from the repository before loadTestPaper, as
		// questions() also does for every paper it loads.
		paper.setModified(repository.getTestPaperModified(paper.getId()));
		paper = repository.loadTestPaper(paper).getData();

		// a paper counts all its questions; an unanswered one is no mistake, a wrong complex one is
		TestResultController controller = controller();
		// Q12 has no answer here, so the paper's 3 questions give 1 right (Q11) and 1 mistake
		// (Q13).
		TestResult result = result("Q11", "A", "Q13", "[\"C\",\"A\"]");
		controller.showTestPaper(paper, result);
		assertEquals(3, result.getQuestionNum());
		assertEquals(1, result.getCorrectNum());
		assertEquals(Arrays.asList(13), mistakeIds(controller.getMistakes()));

		// an ungraded short answer is neither right nor a mistake
		controller = controller();
		// Here Q11's "B" is wrong, Q12's short answer waits for grading and Q13 is fully right,
		// which still gives 1 right out of 3 with only question 11 a mistake.
		result = result("Q11", "B", "Q12", "赶工", "Q13", "[\"C\",\"A,B\"]");
		controller.showTestPaper(paper, result);
		assertEquals(3, result.getQuestionNum());
		assertEquals(1, result.getCorrectNum());
		assertEquals(Arrays.asList(11), mistakeIds(controller.getMistakes()));

		// a practice test counts only the questions it kept an answer for
		ArrayList<Question> drawn = new ArrayList<Question>(Arrays.asList(repository.getQuestion(1), repository.getQuestion(3),
				repository.getQuestion(5)));
		controller = controller();
		result = result("Q1", "1", "Q3", "B");
		// Q5 is drawn but has no answer, so the practice counts 2 questions: Q1 right and Q3
		// wrong.
		controller.showQuestions(drawn, result);
		assertEquals(2, result.getQuestionNum());
		assertEquals(1, result.getCorrectNum());
		// These mistakes are fed back in below as the questions to redo.
		ArrayList<MistakeQuestion> mistakes = controller.getMistakes();
		assertEquals(Arrays.asList(3), mistakeIds(mistakes));

		// redone, a mistake answered right leaves the list
		controller = controller();
		result = result("Q3", "C");
		// Q3 is answered "C" this time, which the first test shows is its right answer.
		controller.showMistakes(mistakes, result);
		assertEquals(1, result.getCorrectNum());
		assertEquals(0, controller.getMistakeCount());
	}

	@Test
	public void gatedPaperFreesItsFirstQuestionsOnlyWhenLongerThanTwiceTheFreeNumber() {
		// The free number comes from the app's config, which is set asynchronously, so the test
		// waits for the value 2 that the rest relies on.
		waitUntil(() -> AppConfig.getInstance().getFreeQuestionNum() == 2);
		TestPaper gated = null, small = repository.getTestPapers(2, "", "", 1).getList().get(0);
		for (TestPaper paper : repository.getTestPapers(1, "", "", 1).getList()) {
			// Among course 1's papers, only 502 is gated.
			assertEquals(paper.getId() == 502, AppConfig.getInstance().isFreeQuestion(paper.getId()));
			if (paper.getId() == 502) {
				gated = paper;
			}
		}
		PaperQuestionController questions = questions(gated);
		// 6 questions are more than 2 × 2, so the first 2 are free; the 3-question paper of course
		// 2 is not more than 4 and frees none.
		assertEquals(6, questions.getQuestionCount());
		for (int i = 0; i < 6; i++) {
			questions.showQuestion(i);
			assertEquals(i < 2, questions.isInFirstHalf());
		}
		questions = questions(small);
		assertEquals(3, questions.getQuestionCount());
		questions.showQuestion(0);
		assertFalse(questions.isInFirstHalf());
	}

	private static Answer assertAnswer(Question question, String given, int status, float earned) {
		QuestionService service = AppConfig.getInstance().getQuestionService();
		Answer answer = service.createQuestionAnswer(question, given);
		// Types 1 and 2 score 2, type 3 scores 4 and every other type scores 10; the earned scores
		// asserted above follow from these.
		answer.setScore(question.getType() == 1 || question.getType() == 2 ? 2 : question.getType() == 3 ? 4 : 10);
		assertEquals(status, answer.getStatus());
		assertEquals(earned, answer.getEarnedScore(), 0);
		return answer;
	}

	private static TestResult result(String... keysAndAnswers) {
		Map<String, TestQuestion> answers = new HashMap<String, TestQuestion>();
		for (int i = 0; i < keysAndAnswers.length; i += 2) {
			TestQuestion question = new TestQuestion();
			// substring(1) drops the leading "Q", so "Q13" becomes question 13.
			question.setQstnId(Integer.parseInt(keysAndAnswers[i].substring(1)));
			question.setUserAnswer(keysAndAnswers[i + 1]);
			answers.put(keysAndAnswers[i], question);
		}
		TestResult result = new TestResult();
		result.setUserAnswers(answers);
		return result;
	}

	private static ArrayList<Integer> mistakeIds(ArrayList<MistakeQuestion> mistakes) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (MistakeQuestion mistake : mistakes) {
			ids.add(mistake.getQstnId());
		}
		return ids;
	}

	private TestResultController controller() {
		// A plain Activity is enough here: the controller gets a context and a ListView, and since
		// its listeners do nothing, only the counts it computes are checked.
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestResultController controller = new TestResultController(activity);
		controller.setListeners(new ListView(activity), new TestResultController.TestResultModelListener() {
			@Override
			public void onDataLoaded() {
			}

			@Override
			public void onError(int page, int code, String message) {
			}
		}, new TestResultController.TestResultViewListener() {
			@Override
			public void onClick(View view) {
			}

			@Override
			public View onGetView(TestResultController.ResultItem item, View convertView, ViewGroup parent) {
				return new View(activity);
			}

			@Override
			public View getHeaderView(TestResult result) {
				return new View(activity);
			}
		});
		return controller;
	}

	private PaperQuestionController questions(TestPaper paper) {
		paper.setModified(repository.getTestPaperModified(paper.getId()));
		// The controller gets the loaded paper, not the list entry passed in.
		PaperQuestionController questions = new PaperQuestionController(Robolectric.buildActivity(Activity.class).setup().get(),
				repository.loadTestPaper(paper).getData());
		questions.setQuestionViewListener(new PaperQuestionController.QuestionViewListener() {
			@Override
			public void onShow(QuestionView questionView, int index) {
			}
		});
		return questions;
	}

	@Test
	public void aComplexAnswerEarnsItsPartsFractionalScores() {
		Question complex = repository.getQuestion(13);
		// Every part's "Score": 10 in the options JSON becomes 2.5, so the two right parts earn 5,
		// even though assertAnswer sets 10 on the whole answer.
		complex.setOptions(complex.getOptions().replaceAll("\"Score\":\\s*10", "\"Score\":2.5"));
		assertAnswer(complex, "[\"C\",\"A,B\"]", 1, 5);
	}
}
