/*
 * Builds the result screen of a finished test: a ListView with a summary header view, then rows
 * for section titles and questions, each question row carrying the user's answer when there is
 * one. There is one ResultBuilder per source of questions: a paper of either kind, a plain
 * question list, a list of earlier mistakes, or a result fetched from the server. A builder reads
 * the user answers from testResult, fills its rows and mistakes, and writes the question and
 * correct counts back into testResult; the header is built from testResult only after that.
 * setListeners must come before any show method or loadResult, and the mistake getters need one of
 * those calls to have run.
 */
package net.privirex.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.net.request.ApiRequestTask;
import com.net.request.ApiRequestTask.ResponseListener;
import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.privirex.AppConfig;
import net.privirex.ExamApi;
import net.privirex.answer.Answer;
import net.privirex.model.MistakeQuestion;
import net.privirex.model.Question;
import net.privirex.model.RTestPaper;
import net.privirex.model.TestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;
import net.privirex.model.TestQuestion;
import net.privirex.model.TestResult;
import net.privirex.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultController {
	public interface TestResultViewListener {
		public void onClick(View view);

		public View onGetView(ResultItem item, View convertView, ViewGroup parent);

		/**
		 * Receives testResult after the builder has written its question and correct counts into
		 * it.
		 */
		public View getHeaderView(TestResult result);
	}

	public interface TestResultModelListener {
		public void onDataLoaded();

		public void onError(int code, int errCode, String errMsg);
	}

	/**
	 * A row is either a section title (type 0, only title set) or a question row whose type comes
	 * from the question service, with answer set only if the user answered it.
	 */
	public class ResultItem {
		private int type;
		private String title;
		private Question question;
		private Answer answer;

		public ResultItem(int type, String title) {
			this.type = type;
			this.title = title;
		}

		public ResultItem(int type, Question question) {
			this.type = type;
			this.question = question;
		}

		public ResultItem(int type, Question question, Answer answer) {
			this.type = type;
			this.question = question;
			this.answer = answer;
		}

		public int getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public Question getQuestion() {
			return question;
		}

		public Answer getAnswer() {
			return answer;
		}
	}

	/**
	 * build fills items and mistakes, and every subclass except RemoteResultLoader does so
	 * synchronously. getMistakeCount returns 0 while mistakes is null, and RemoteResultLoader
	 * never assigns it, so it stays null there.
	 */
	public abstract class ResultBuilder {
		protected ArrayList<MistakeQuestion> mistakes;
		protected List<ResultItem> items;

		public abstract void build();

		public List<ResultItem> getItems() {
			return items;
		}

		public ArrayList<MistakeQuestion> getMistakes() {
			return mistakes;
		}

		public int getMistakeCount() {
			return mistakes != null ? mistakes.size() : 0;
		}
	}

	/**
	 * Walks an RTestPaper section by section, adding a title row per section and a row per
	 * question. totalNum counts every question, answered or not, so a paper of five questions with
	 * three answered and two of them correct records 5 and 2.
	 */
	private class PaperResultBuilder extends ResultBuilder {
		private RTestPaper paper;

		public PaperResultBuilder(RTestPaper paper) {
			this.paper = paper;
		}

		@Override
		public void build() {
			mistakes = new ArrayList<MistakeQuestion>();
			items = new ArrayList<TestResultController.ResultItem>();
			Map<String, TestQuestion> userAnswers = testResult.getUserAnswers();
			int correctNum = 0, totalNum = 0;
			for (TestPaperSection section : paper.getSections()) {
				items.add(new ResultItem(0, section.getTitle()));
				for (TestPaperQuestion question : section.getQuestions()) {
					totalNum++;
					if (userAnswers.containsKey(question.getKey())) {
						// The answer object is built from the question alone and the user's answer
						// is set afterwards. Status 1 counts as correct, status 2 as a mistake,
						// and any other status as neither.
						Answer answer = AppConfig
								.getInstance()
								.getQuestionService()
								.createQuestionAnswer(question.getQuestion());
						answer.setAnswer(userAnswers.get(question.getKey())
								.getUserAnswer());
						items.add(new ResultItem(AppConfig.getInstance()
								.getQuestionService().getResultType(
										question.getQuestion()), question
								.getQuestion(), answer));
						if (answer.getStatus() == 1) {
							correctNum++;
						} else if (answer.getStatus() == 2) {
							// Each mistake carries the fields MistakeResultBuilder reads back
							// (question id, course id, the question itself) plus the user's
							// answer.
							MistakeQuestion mistake = new MistakeQuestion();
							mistake.setQstnId(question.getQuestion().getId());;
							mistake.setCourseId(question.getQuestion().getCourseId());
							mistake.setUserAnswer(answer.getAnswer());
							mistake.setQuestion(question.getQuestion());
							mistakes.add(mistake);
						}
					} else {
						items.add(new ResultItem(AppConfig
								.getInstance()
								.getQuestionService()
								.getResultType(question.getQuestion()),
								question.getQuestion()));
					}
				}
			}
			testResult.setQuestionNum(totalNum);
			testResult.setCorrectNum(correctNum);
		}
	}

	/**
	 * Same walk and counting as PaperResultBuilder, but for a TestPaper, and the user's answer is
	 * passed to createQuestionAnswer directly.
	 */
	private class TestPaperResultBuilder extends ResultBuilder {
		private TestPaper paper;

		public TestPaperResultBuilder(TestPaper paper) {
			this.paper = paper;
		}

		@Override
		public void build() {
			mistakes = new ArrayList<MistakeQuestion>();
			items = new ArrayList<TestResultController.ResultItem>();
			Map<String, TestQuestion> userAnswers = testResult.getUserAnswers();
			int correctNum = 0, totalNum = 0;
			for (TestPaperSection section : paper.getSections()) {
				items.add(new ResultItem(0, section.getTitle()));
				for (TestPaperQuestion question : section.getQuestions()) {
					totalNum++;
					if (userAnswers.containsKey(question.getKey())) {
						Answer answer = AppConfig
								.getInstance()
								.getQuestionService()
								.createQuestionAnswer(question.getQuestion(),
										userAnswers.get(question.getKey())
												.getUserAnswer());
						items.add(new ResultItem(AppConfig.getInstance()
								.getQuestionService().getResultType(
										question.getQuestion()), question
								.getQuestion(), answer));
						if (answer.getStatus() == 1) {
							correctNum++;
						} else if (answer.getStatus() == 2) {
							MistakeQuestion mistake = new MistakeQuestion();
							mistake.setQstnId(question.getQuestion().getId());;
							mistake.setCourseId(question.getQuestion().getCourseId());
							mistake.setUserAnswer(answer.getAnswer());
							mistake.setQuestion(question.getQuestion());
							mistakes.add(mistake);
						}
					} else {
						items.add(new ResultItem(AppConfig
								.getInstance()
								.getQuestionService()
								.getResultType(question.getQuestion()),
								question.getQuestion()));
					}
				}
			}
			testResult.setQuestionNum(totalNum);
			testResult.setCorrectNum(correctNum);
		}
	}

	/**
	 * A flat list with no title rows. Only answered questions count toward totalNum, so ten
	 * questions with four answered and three correct record 4 and 3; unanswered questions still
	 * get a row without an answer.
	 */
	private class QuestionResultBuilder extends ResultBuilder {
		private ArrayList<Question> questions;

		public QuestionResultBuilder(ArrayList<Question> questions) {
			this.questions = questions;
		}

		@Override
		public void build() {
			mistakes = new ArrayList<MistakeQuestion>();
			items = new ArrayList<TestResultController.ResultItem>();
			Map<String, TestQuestion> userAnswers = testResult.getUserAnswers();
			int correctNum = 0, totalNum = 0;
			for (Question question : questions) {
				if (userAnswers.containsKey(question.getKey())) {
					Answer answer = AppConfig
							.getInstance()
							.getQuestionService()
							.createQuestionAnswer(question,
									userAnswers.get(question.getKey())
											.getUserAnswer());
					items.add(new ResultItem(AppConfig.getInstance()
							.getQuestionService().getResultType(question),
							question, answer));
					totalNum++;
					if (answer.getStatus() == 1) {
						correctNum++;
					} else if (answer.getStatus() == 2) {
						MistakeQuestion mistake = new MistakeQuestion();
						mistake.setQstnId(question.getId());
						mistake.setCourseId(question.getCourseId());
						mistake.setUserAnswer(answer.getAnswer());
						mistake.setQuestion(question);
						mistakes.add(mistake);
					}
				} else {
					items.add(new ResultItem(AppConfig.getInstance()
							.getQuestionService().getResultType(question),
							question));
				}
			}
			testResult.setQuestionNum(totalNum);
			testResult.setCorrectNum(correctNum);
		}
	}

	/**
	 * Checks earlier mistakes against the new answers. Any answered question whose status is not 1
	 * goes back into mistakes, not only status 2, and it keeps the earlier qstnId and courseId.
	 * Unanswered ones get a row but are neither counted nor kept.
	 */
	private class MistakeResultBuilder extends ResultBuilder {
		private ArrayList<MistakeQuestion> previousMistakes;

		public MistakeResultBuilder(ArrayList<MistakeQuestion> previousMistakes) {
			this.previousMistakes = previousMistakes;
		}

		@Override
		public void build() {
			mistakes = new ArrayList<MistakeQuestion>();
			items = new ArrayList<TestResultController.ResultItem>();
			Map<String, TestQuestion> userAnswers = testResult.getUserAnswers();
			int correctNum = 0, totalNum = 0;
			for (MistakeQuestion question : previousMistakes) {
				if (userAnswers.containsKey(question.getQuestion().getKey())) {
					Answer answer = AppConfig
							.getInstance()
							.getQuestionService()
							.createQuestionAnswer(
									question.getQuestion(),
									userAnswers.get(
											question.getQuestion().getKey())
											.getUserAnswer());
					items.add(new ResultItem(AppConfig.getInstance()
							.getQuestionService().getResultType(
									question.getQuestion()), question
							.getQuestion(), answer));
					totalNum++;
					if (answer.getStatus() == 1) {
						correctNum++;
					} else {
						MistakeQuestion mistake = new MistakeQuestion();
						mistake.setQstnId(question.getQstnId());
						mistake.setCourseId(question.getCourseId());
						mistake.setUserAnswer(answer.getAnswer());
						mistake.setQuestion(question.getQuestion());
						mistakes.add(mistake);
					}
				} else {
					items.add(new ResultItem(AppConfig.getInstance()
							.getQuestionService().getResultType(
									question.getQuestion()), question
							.getQuestion()));
				}
			}
			testResult.setQuestionNum(totalNum);
			testResult.setCorrectNum(correctNum);
		}
	}

	/**
	 * Title rows use view type 0 and are disabled; every other row type, whatever its value, maps
	 * to view type 1.
	 */
	private class ResultAdapter extends ArrayAdapter<ResultItem> {
		public ResultAdapter(Context context, int resource,
				List<ResultItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			ResultItem item = getItem(position);
			return item.getType() == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResultItem item = getItem(position);
			return viewListener.onGetView(item, convertView, parent);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			ResultItem item = getItem(position);
			return item.getType() == 0 ? false : true;
		}
	}

	/**
	 * Fetches the result for the first id passed to execute, on the background thread.
	 */
	private class ResultFetchTask extends ApiRequestTask {
		protected ApiResponse<TestResult> fetchResult(Integer... resultId) {
			return ExamApi.getInstance().getTestResult(resultId[0]);
		}

		@Override
		protected Object doInBackground(Object[] resultId) {
			return fetchResult((Integer[]) resultId);
		}
	}

	private ListView listView;
	/**
	 * Holds the user answers the builders read and receives their counts. Each show method sets it
	 * before its builder runs; in loadResult, RemoteResultLoader sets it when the fetch succeeds.
	 */
	private TestResult testResult;
	private TestResultViewListener viewListener;
	private TestResultModelListener modelListener;
	/**
	 * The builder from the last show or load call; getMistakes and getMistakeCount read it, so
	 * they need such a call first.
	 */
	private ResultBuilder resultBuilder;
	private ResultAdapter adapter;
	private Context context;

	public TestResultController(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Builds synchronously, then makes the header from testResult, whose counts build has just
	 * set. The header is added before setAdapter so the list wraps the adapter with it, which puts
	 * the header at position 0 and shifts every row down by one.
	 */
	private void showResult(ResultBuilder resultBuilder) {
		resultBuilder.build();
		listView.addHeaderView(viewListener.getHeaderView(testResult));
		adapter = new ResultAdapter(context, android.R.layout.simple_list_item_1,
				resultBuilder.getItems());
		listView.setAdapter(adapter);
	}

	public TestResult getTestResult() {
		return testResult;
	}

	/**
	 * Here build only starts a fetch. Header, adapter and onDataLoaded come in this callback,
	 * after RemoteResultLoader has set testResult and items; on failure only onError is called and
	 * the list is left unchanged.
	 */
	public void loadResult(final Context context, int resultId) {
		resultBuilder = new RemoteResultLoader(context, resultId,
				new ResponseListener<TestResult>() {
					@Override
					public void onResponse(ApiResponse<TestResult> response) {
						if (response.getErrCode() == 0) {
							listView.addHeaderView(viewListener.getHeaderView(testResult));
							adapter = new ResultAdapter(context,
									android.R.layout.simple_list_item_1,
									resultBuilder.getItems());
							listView.setAdapter(adapter);
							modelListener.onDataLoaded();
						} else {
							modelListener.onError(response.getCode(),
									response.getErrCode(),
									response.getErrMsg());
						}
					}
				});
		resultBuilder.build();
	}

	public void setListeners(ListView listView, TestResultModelListener modelListener,
			final TestResultViewListener viewListener) {
		this.listView = listView;
		this.modelListener = modelListener;
		this.viewListener = viewListener;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position 0 is the header view added before the adapter, so it is not passed on;
				// other rows reach onClick with their view only.
				if(position != 0) {
					viewListener.onClick(v);
				}
			}
		});
	}

	/**
	 * Fetches the TestResult from the server and builds its rows from it. callback receives every
	 * response, success or not, and on success it runs after the rows and counts are in place.
	 */
	private class RemoteResultLoader extends ResultBuilder {
		private int resultId;
		private ResponseListener<TestResult> callback;
		private Context context;

		public RemoteResultLoader(Context context, int resultId,
				ResponseListener<TestResult> callback) {
			this.context = context;
			this.resultId = resultId;
			this.callback = callback;
		}

		@Override
		public void build() {
			ResultFetchTask testResultTask = new ResultFetchTask();
			testResultTask.setup(context, new ResponseListener<TestResult>() {
				@Override
				public void onResponse(ApiResponse<TestResult> response) {
					if (response.getErrCode() == 0) {
						testResult = response.getData();
						items = new ArrayList<TestResultController.ResultItem>();
						Map<String, TestQuestion> userAnswers = testResult
								.getUserAnswers();
						int correctNum = 0, totalNum = 0;
						// Sections arrive as a JSON array string whose objects hold Title and a
						// comma-separated Qstns list. Rows follow that order, and only questions
						// found in userAnswers get a row; for example, Qstns "12,15" looks up Q12
						// and Q15.
						if (!StringUtil.isEmpty(testResult.getSections())) {
							try {
								JSONArray sections = new JSONArray(
										testResult.getSections());
								for (int i = 0; i < sections.length(); i++) {
									JSONObject section = sections
											.getJSONObject(i);
									items.add(new ResultItem(0, section
											.getString("Title")));
									String[] ids = section.getString("Qstns")
											.split(",");
									for (int j = 0; j < ids.length; j++) {
										// user answers are keyed by "Q" + question id
										String qid = "Q" + ids[j];
										if (userAnswers.containsKey(qid)) {
											TestQuestion question = userAnswers
													.get(qid);
											Answer answer = AppConfig
													.getInstance()
													.getQuestionService()
													.createQuestionAnswer(
															question.getQuestion(),
															question.getUserAnswer());
											items.add(new ResultItem(
													AppConfig
															.getInstance()
															.getQuestionService()
															.getResultType(
																	question
																			.getQuestion()),
													question.getQuestion(),
													answer));
											totalNum++;
											if (answer.getStatus() == 1)
												correctNum++;
										}
									}
								}
							} catch (Exception e) {
								// A malformed section ends parsing; the rows and counts gathered
								// so far are kept, and the response still goes to callback.
								e.printStackTrace();
							}
						} else {
							// Without sections, every answered question is listed in the map's
							// iteration order, with no title rows.
							for (TestQuestion question : userAnswers.values()) {
								Answer answer = AppConfig
										.getInstance()
										.getQuestionService()
										.createQuestionAnswer(
												question.getQuestion(),
												question.getUserAnswer());
								items.add(new ResultItem(AppConfig
										.getInstance().getQuestionService()
										.getResultType(question.getQuestion()),
										question.getQuestion(), answer));
								totalNum++;
								if (answer.getStatus() == 1)
									correctNum++;
							}
						}
						// These counts cover answered questions only, and no mistakes are
						// collected on this path.
						testResult.setQuestionNum(totalNum);
						testResult.setCorrectNum(correctNum);
					}
					// Also called on errors, when testResult and items are left as they were; the
					// listener from loadResult checks errCode itself.
					if (callback != null)
						callback.onResponse(response);
				}
			});
			testResultTask.execute(new Integer[] { resultId });
		}
	}

	/**
	 * Each show method sets testResult before its builder runs, because build reads the user
	 * answers from it.
	 */
	public void showQuestions(ArrayList<Question> questionResponse, TestResult testResult) {
		this.testResult = testResult;
		resultBuilder = new QuestionResultBuilder(questionResponse);
		showResult(resultBuilder);
	}

	public void showPaper(RTestPaper paperResponse, TestResult testResult) {
		this.testResult = testResult;
		resultBuilder = new PaperResultBuilder(paperResponse);
		showResult(resultBuilder);
	}
	public void showTestPaper(TestPaper paperResponse, TestResult testResult) {
		this.testResult = testResult;
		resultBuilder = new TestPaperResultBuilder(paperResponse);
		showResult(resultBuilder);
	}
	/**
	 * Returns null after loadResult, since RemoteResultLoader never fills mistakes.
	 */
	public ArrayList<MistakeQuestion> getMistakes() {
		return resultBuilder.getMistakes();
	}

	public void showMistakes(ArrayList<MistakeQuestion> mistakes,
			TestResult testResult) {
		this.testResult = testResult;
		resultBuilder = new MistakeResultBuilder(mistakes);
		showResult(resultBuilder);
	}

	public int getMistakeCount() {
		return resultBuilder.getMistakeCount();
	}
}
