/*
 * Walks the study screen that shows a past paper one question at a time. It is opened through
 * PaperTestTest.paperInfo and a row of the info list. On the gated paper, the first free questions
 * show their answers and an empty note is refused. Later questions, and each part of the complex
 * question, ask for the serial. On the open paper, answers follow the show switch, and a tap on
 * the explanation's image opens it full-screen. The correction test sends a correction past the
 * popup's checks and then reads it back under 我的纠错.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.chooseMenu;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.enter;
import static net.privirex.AppTestSupport.first;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.page;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.reach;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.showImage;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.activities.QLPaperInfoActivity;
import net.privirex.activities.QLPaperQuestionActivity;
import net.privirex.activities.QLQuestionImageActivity;
import net.privirex.controls.QLWebView;
import net.privirex.model.Note;
import net.privirex.res.R;

/** Studying a past paper question by question (answers, number grid, note, image) and correcting a question. */
@RunWith(RobolectricTestRunner.class)
public class PaperStudyTest {

	/**
	 * The two labels of the answer switch, and the prompt that a gated answer ends in.
	 */
	private static final String SHOW = "显示答案", HIDE = "隐藏答案", UPGRADE = "此功能需要升级后才能使用，是否现在升级？";

	@Test
	public void gatedPaperShowsTheFreeAnswersAndAsksTheSerialForLaterOnes() {
		// The free-question count must be 2 before the gated paper opens, because the first two
		// questions are the free ones checked below.
		waitUntil(() -> AppConfig.getInstance().getFreeQuestionNum() == 2);
		// Paper row 2 is the gated paper, and question row 1 is its first question, shown as 1/6.
		final QLPaperQuestionActivity question = openQuestion(2, 1);
		assertTrue(texts(question).containsAll(Arrays.asList("以下哪种模型适合需求不明确的项目？", "1/6", SHOW)));

		// the note of a free question: an empty one is refused, a written one is kept
		chooseMenu(question.findViewById(R.id.menuBtn), R.id.action_note);
		View note = popupView();
		// Saving an empty note is refused with a prompt, which is dismissed before the text is
		// entered.
		click(note, "保存");
		assertTrue(texts(popupView()).contains("内容不能为空！"));
		click(popupView(), "确定");
		enter(note, "原型法先做样品");
		click(note, "保存");
		// The note goes to the local store, and the wait is for it to appear there.
		waitUntil(() -> !new ExamDataRepository().getNotes(1, 0, 1).getList().isEmpty());
		Note kept = new ExamDataRepository().getNotes(1, 0, 1).getList().get(0);
		// The kept note is tied to the shown question's entity id, 15.
		assertEquals(15, kept.getEntityId());
		assertEquals("原型法先做样品", kept.getContent());

		// the first two questions show their answers; the shown switch carries to the next question
		click(question, SHOW);
		assertTrue(texts(question).containsAll(Arrays.asList(HIDE, "参考答案：B", "解析：原型模型可以逐步明确需求。")));
		// Moving on keeps the switch on, so question 2 opens with its answer shown and the label
		// reading 隐藏答案.
		question.findViewById(R.id.bottombar_next).performClick();
		assertTrue(texts(question).containsAll(Arrays.asList("2/6", "控制范围的主要输出是？", "参考答案：A", HIDE)));
		click(question, HIDE);
		assertFalse(texts(question).contains("参考答案：A"));

		// later ones ask for the serial, which the licence server refuses
		question.findViewById(R.id.bottombar_next).performClick();
		// Question 3 is the first one past the free count, so showing its answer ends in the
		// upgrade prompt. Cancelling leaves the answer hidden.
		assertTrue(texts(question).containsAll(Arrays.asList("3/6", "WBS的最底层是工作包。")));
		click(question, SHOW);
		waitUntil(() -> popupTexts().contains(UPGRADE));
		click(popupView(), "取消");
		assertFalse(texts(question).contains("参考答案：正确"));

		// the number grid jumps to the complex question; each of its parts asks for the serial too
		question.findViewById(R.id.questionNoText).performClick();
		((GridView) popupView().findViewById(R.id.question_no_gridview)).performItemClick(null, 5, 5);
		// Grid item 5 is the sixth question, 6/6, which shows the texts of its parts together.
		assertTrue(texts(question).containsAll(Arrays.asList("6/6", "该项目的第一个阶段是？", "简述需求阶段的主要工作。")));
		click(question, SHOW);
		waitUntil(() -> popupTexts().contains(UPGRADE));
		click(popupView(), "取消");
		assertFalse(texts(question).contains("参考答案：A"));
		// Going back from question 6 lands on question 5.
		question.findViewById(R.id.bottombar_prev).performClick();
		assertTrue(texts(question).containsAll(Arrays.asList("5/6", "简述信息化的含义。")));
	}

	@Test
	public void openPaperShowsAnswersAsTheSwitchSaysAndTheExplanationImageFullScreen() throws Exception {
		// Paper row 1 is the open paper, and question row 2 is its second of five.
		final QLPaperQuestionActivity question = openQuestion(1, 2);
		assertTrue(texts(question).containsAll(Arrays.asList("信息系统生命周期的第一个阶段是？", "2/5")));
		click(question, SHOW);
		assertTrue(texts(question).contains("参考答案：A"));
		question.findViewById(R.id.bottombar_next).performClick();
		assertTrue(texts(question).containsAll(Arrays.asList("3/5", "范围基准不包括以下哪项？", "参考答案：D", HIDE)));

		// a tap on the explanation's image opens it full-screen
		QLWebView explain = first(question.findViewById(R.id.paper_question_layout), QLWebView.class);
		// The first src attribute in the explanation's HTML is the image URL. It is handed to
		// showImage as the tapped image.
		Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(page(explain));
		assertTrue(src.find());
		showImage(explain, src.group(1));
		final QLQuestionImageActivity image = next(question);
		// The image screen receives the full URL on the local server.
		assertEquals("http://localhost:18080/static/img/q7.png", image.getIntent().getStringExtra("imageUrl"));
		waitUntil(() -> ((ImageView) image.findViewById(R.id.photoView)).getDrawable() != null);
	}

	@Test
	public void correctionRefusesNoAnswerAndTheReferenceAnswerThenSendsAndKeepsIt() throws Exception {
		final QLPaperQuestionActivity question = openQuestion(1, 1);
		click(question, SHOW);
		// While the answer is shown and nothing has been sent yet, there is no 我的纠错 entry. reach
		// must find 纠错 before it is clicked.
		assertFalse(texts(question).contains("我的纠错"));
		assertTrue(reach(question, "纠错"));
		click(question, "纠错");
		View correct = popupView();
		assertTrue(texts(correct).containsAll(Arrays.asList("试题纠错", "以下哪项不属于信息的特征？", "提交")));
		click(correct, "提交");
		// Submitting with no answer chosen or typed is refused.
		assertTrue(texts(popupView()).contains("请选择或输入答案！"));
		click(popupView(), "确定");
		// Choosing only the reference answer is refused as well.
		click(correct, "不可共享性");
		click(correct, "提交");
		assertTrue(texts(popupView()).contains("选择的答案不能与参考答案一致！"));
		click(popupView(), "确定");
		// 客观性 is option A, as the sent form's answer shows. The typed text becomes the
		// explanation.
		click(correct, "客观性");
		enter(correct, "客观性也是信息的特征");
		click(correct, "提交");
		waitUntil(() -> popupTexts().contains("提交成功，谢谢您的反馈，工作人员将会对提交的信息进行处理。"));
		click(popupView(), "确定");

		// The server keeps each correction form as JSON text, and exactly one must have been sent.
		List<String> sent = server().getKept("correct");
		assertEquals(1, sent.size());
		JSONObject form = new JSONObject(sent.get(0));
		// Question 3 is the shown question. The answer and the explanation must match what was
		// chosen and typed.
		assertEquals("3", form.getString("questionid"));
		assertEquals("A", form.getString("answer"));
		assertEquals("客观性也是信息的特征", form.getString("explain"));

		// shown again, the answer offers "我的纠错" with what was sent
		click(question, HIDE);
		// Turning the answer off and on again makes 我的纠错 appear, holding the answer and the
		// explanation that were sent.
		click(question, SHOW);
		click(question, "我的纠错");
		assertEquals(Arrays.asList("我的纠错", "你的答案：A", "你的说明：客观性也是信息的特征"), texts(popupView()));
	}

	/** The course screen's paper tab, the paper at the row given, then the question at the info screen's row. */
	private static QLPaperQuestionActivity openQuestion(int paperRow, int questionRow) {
		// Uses PaperTestTest's helper to reach the paper's info screen, then clicks the given
		// question row and returns the study screen it started.
		final QLPaperInfoActivity info = PaperTestTest.paperInfo(paperRow);
		((ListView) info.findViewById(R.id.paper_info_listview)).performItemClick(null, questionRow, 0);
		return next(info);
	}
}
