/*
 * Runs a test session: loadTest fetches a set of questions for a course, chapter, type, level and
 * count, and questions are then shown one at a time through views made by the app's question
 * service. The answer entered in the current view is saved in a map keyed by question key whenever
 * another question is shown, and restored when that question comes back. buildResult saves the
 * current answer once more and turns the map into a TestResult. setListeners must be called before
 * loadTest, because the load callback uses both listeners.
 */
package net.privirex.controllers;

import android.content.Context;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.HashMap;
import java.util.List;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.answer.Answer;
import net.privirex.model.Question;
import net.privirex.model.TestQuestion;
import net.privirex.model.TestResult;
import net.privirex.views.QuestionView;

// 用来提供答题界面访问题目的。
public class QLQuestionTestController {
    private Context context;
    /**
     * Answers keyed by question key; replaced by a new, empty map on every successful load.
     */
    private HashMap<String, Answer> answers;
    /**
     * View for the question at currentIndex, or null before the first question is shown.
     */
    private QuestionView questionView;
    private int questionCount;
    private int currentIndex;
    private QuestionModelListener modelListener;
    private QuestionViewListener viewListener;
    private List<Question> questions;


    public List<Question> getQuestions() {
        return questions;
    }

    /**
     * Passed field by field, in this order, to getQuestionsForTest.
     */
    private class TestParams {
        private int courseId;
        private int chapterId;
        private int type;
        private int level;
        private int count;
    }

    private class TestLoadTask extends ApiRequestTask<TestParams, Integer, ApiResponse<Question>> {
        @Override
        protected ApiResponse<Question> doInBackground(TestParams ... params) {
            ExamDataRepository examRep = new ExamDataRepository();
            TestParams p = params[0];
            return examRep.getQuestionsForTest(p.courseId, p.chapterId, p.type, p.level, p.count);
        }
    }

    public interface QuestionModelListener {
        public void onDataLoaded();
        public void onError(int code, int errCode, String errMsg);
    }

    public interface QuestionViewListener {
        public void onShow(QuestionView questionView, int index);
    }

    public void setListeners(QuestionModelListener modelListener, QuestionViewListener viewListener) {
        this.modelListener = modelListener;
        this.viewListener = viewListener;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void showNext() {
        showQuestion(currentIndex + 1);
    }

    public void showPrevious() {
        showQuestion(currentIndex - 1);
    }

    /**
     * Saves the outgoing answer, then builds a new view. index must lie in 0..questionCount-1, as
     * questions.get is called without a check. Example: on question 2, showNext stores question
     * 2's answer and shows question 3 with its stored answer, or null if it was never visited.
     */
    public void showQuestion(int index) {
        if (questionView != null) {
            answers.put(questions.get(currentIndex).getKey(), questionView.getAnswer());
        }
        currentIndex = index;
        Question question = questions.get(currentIndex);
        questionView = AppConfig.getInstance().getQuestionService().createQuestionView(question, context);
        // The view mode is set before init, and the saved answer is applied only after init.
        questionView.setViewMode(1);
        questionView.init();
        questionView.setAnswer(answers.get(question.getKey()));
        viewListener.onShow(questionView, currentIndex);
    }

    public void loadTest(Context context, int courseId, int chapterId, int type, int level, int count) {
        this.context = context;
        TestLoadTask task = new TestLoadTask();
        task.setup(context, new ApiRequestTask.ResponseListener<Question>() {
            @Override
            public void onResponse(ApiResponse<Question> response) {
                if (response.getErrCode() == 0) {
                    questions = response.getList();
                    questionCount = questions.size();
                    // Each successful load starts with an empty answer map and no question view, and
                    // onDataLoaded fires before the first question, if any, is shown.
                    answers = new HashMap<String, Answer>();
                    questionView = null;
                    modelListener.onDataLoaded();
                    if (questionCount > 0)
                        showQuestion(0);
                } else {
                    modelListener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
                }
            }
        });
        TestParams params = new TestParams();
        params.courseId = courseId;
        params.chapterId = chapterId;
        params.type = type;
        params.level = level;
        params.count = count;
        task.execute(params);
    }

    public TestResult buildResult() {
        if (questionView != null) {
            answers.put(questions.get(currentIndex).getKey(), questionView.getAnswer());
        }
        TestResult result = new TestResult();
        HashMap<String, TestQuestion> userAnswers = new HashMap<String, TestQuestion>();
        // Only questions that were shown, whether since left or still current, have entries: with
        // three questions of which only 0 and 1 were viewed, the result holds two entries.
        for (String key : answers.keySet()) {
            Answer answer = answers.get(key);
            TestQuestion tq = new TestQuestion();
            tq.setQstnId(answer.getQuestion().getId());
            tq.setUserAnswer(answer.getAnswer());
            tq.setScore(answer.getScore());
            userAnswers.put(key, tq);
        }
        result.setUserAnswers(userAnswers);
        return result;
    }
}
