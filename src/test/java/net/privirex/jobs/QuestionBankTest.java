/*
 * Exercises a course's question bank under Robolectric. It covers paging the list, moving through
 * questions on the info screen, revealing answers, the error report popup and saving a note, then
 * checks that starting a test from the menu ends at the upgrade prompt and the purchase screen.
 * The same list-and-prompt check is repeated for one chapter's bank and for the single-course home
 * screen. The random practice test is started through the bank fragment's private method: it
 * answers three known questions wherever they appear and checks the score and the size of the redo
 * set. Smaller tests cover a course with no questions and the icon of one option row.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.chooseMenu;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.course;
import static net.privirex.AppTestSupport.courseScreen;
import static net.privirex.AppTestSupport.enter;
import static net.privirex.AppTestSupport.list;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.pull;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.privirex.ExamDataRepository;
import net.privirex.activities.ChapterMainActivity;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.Main2Activity;
import net.privirex.activities.MistakeTestRedoActivity;
import net.privirex.activities.QLPurchaseActivity;
import net.privirex.activities.QLQuestionInfoActivity;
import net.privirex.activities.QLQuestionResultActivity;
import net.privirex.activities.QLQuestionTestActivity;
import net.privirex.model.Chapter;
import net.privirex.model.Note;
import net.privirex.res.R;
import net.privirex.views.ChoiceItem;
import net.privirex.views.ChoiceItemView;

/** The question bank of a course, of a chapter and of the single-course home, and the random practice test. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

	/**
	 * The prompt that every gated test launch ends on in these tests.
	 */
	private static final String UPGRADE = "此功能需要升级后才能使用，是否现在升级？";

	@Test
	public void courseQuestionBankPagesOpensEachQuestionAndGatesItsTest() {
		// questionBank leaves course 1 on its question bank tab, with the first page of questions
		// loaded.
		final CourseMainActivity main = questionBank();
		ListView rows = list(main);
		// The adapter counts two rows beyond the questions themselves, so the difference is the
		// twelve questions of course 1.
		assertEquals(12, rows.getAdapter().getCount() - 2);
		// Pulling for a further page only brings the toast that there is no more data, so all
		// twelve came with the first page.
		pull((PullToRefreshListView) main.findViewById(R.id.listView), true);
		waitUntil(() -> "没有数据啦。".equals(ShadowToast.getTextOfLatestToast()));

		// Position 2 opens the second question, because the first question sits at position 1.
		rows.performItemClick(null, 2, 0);
		QLQuestionInfoActivity info = next(main);
		// The info screen's counter follows the list position: 2 of the 12 questions.
		assertTrue(texts(info).containsAll(Arrays.asList("信息系统的生命周期只有开发阶段。", "2 / 12")));
		// prev goes back to question 1; next twice then reaches question 3, where the answer is
		// revealed.
		info.findViewById(R.id.question_info_prev).performClick();
		assertTrue(texts(info).containsAll(Arrays.asList("信息具有可传递性。", "1 / 12")));
		info.findViewById(R.id.question_info_next).performClick();
		info.findViewById(R.id.question_info_next).performClick();
		click(info, "显示答案");
		assertTrue(texts(info).containsAll(Arrays.asList("3 / 12", "参考答案：C", "解析：信息具有可共享性。")));
		// On question 4 the reference answer shows without pressing the button again, so the
		// reveal lasts across moves.
		info.findViewById(R.id.question_info_next).performClick();
		assertTrue(texts(info).containsAll(Arrays.asList("4 / 12", "信息系统生命周期的第一个阶段是？", "参考答案：A")));

		// The error report popup shows the question currently on screen.
		click(info, "纠错");
		assertTrue(texts(popupView()).containsAll(Arrays.asList("试题纠错", "信息系统生命周期的第一个阶段是？")));
		popupView().findViewById(R.id.closeBtn).performClick();
		// The note action opens an entry popup; the typed text is saved with 保存.
		chooseMenu(info.findViewById(R.id.menuBtn), R.id.action_note);
		enter(popupView(), "立项在前");
		click(popupView(), "保存");
		// The note is saved off the main thread, so the test waits until the repository query
		// returns it.
		waitUntil(() -> !new ExamDataRepository().getNotes(1, 0, 1).getList().isEmpty());
		Note note = new ExamDataRepository().getNotes(1, 0, 1).getList().get(0);
		// The note carries entity id 4 and the exact text typed.
		assertEquals(4, note.getEntityId());
		assertEquals("立项在前", note.getContent());

		// "开始测试" runs the serial check, which ends in the upgrade prompt
		chooseMenu(main.findViewById(R.id.menuBtn), R.id.action_test);
		// The menu's test action goes through the serial check before the upgrade prompt appears,
		// so the test waits for it.
		waitUntil(() -> popupTexts().contains(UPGRADE));
		click(popupView(), "确定");
		// Confirming the prompt starts the purchase screen, read from the main screen's next
		// started intent.
		assertEquals(QLPurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chapterAndHomeQuestionBanksListTheirQuestionsAndGateTheirTests() {
		Chapter chapter = null;
		// Chapter 102 is picked from course 1's chapters; the loop keeps the last match.
		for (Chapter c : new ExamDataRepository().getChapters(1).getList()) {
			if (c.getId() == 102) {
				chapter = c;
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterMainActivity.class);
		intent.putExtra("course", new ExamDataRepository().getCourses().getList().get(0));
		intent.putExtra("chapter", chapter);
		// The chapter screen is built directly from an intent carrying the first course and that
		// chapter.
		final ChapterMainActivity chapterScreen = Robolectric.buildActivity(ChapterMainActivity.class, intent).setup().get();
		// qlibGroup switches the chapter screen to its question bank.
		chapterScreen.findViewById(R.id.qlibGroup).performClick();
		waitUntil(() -> texts(chapterScreen).contains("范围基准不包括以下哪项？"));
		// Five questions remain once the two extra adapter rows are taken off.
		assertEquals(5, list(chapterScreen).getAdapter().getCount() - 2);
		// A question of the course's bank is absent, so the list holds only the chapter's own
		// questions.
		assertFalse(texts(chapterScreen).contains("信息具有可传递性。"));
		chooseMenu(chapterScreen.findViewById(R.id.menuBtn), R.id.action_test);
		waitUntil(() -> popupTexts().contains(UPGRADE));

		// The single-course home screen is built on its own; the test waits for its fragment
		// container to be filled before tapping the bank tab.
		final Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
		waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragments) != null);
		home.findViewById(R.id.qlibGroup).performClick();
		waitUntil(() -> texts(home).containsAll(Arrays.asList("题库", "信息具有可传递性。")));
		// The home bank holds the same twelve questions as course 1's bank.
		assertEquals(12, list(home).getAdapter().getCount() - 2);
		chooseMenu(home.findViewById(R.id.menuBtn), R.id.action_test);
		// The popup's context must be the home screen, so the prompt matched here is a new one and
		// not the chapter screen's earlier prompt.
		waitUntil(() -> popupTexts().contains(UPGRADE) && popupView().getContext() == home);
	}

	@Test
	public void randomTestDrawsTheCourseQuestionsAndCountsTheAnsweredAndCorrectOnes() {
		// Question text mapped to the option clicked for it; the test's order is drawn at random,
		// so every screen is checked against all three.
		Map<String, String> answers = new HashMap<String, String>();
		answers.put("信息具有可传递性。", "正确");
		answers.put("以下哪项不属于信息的特征？", "不可共享性");
		answers.put("信息系统生命周期的第一个阶段是？", "开发");

		final CourseMainActivity main = questionBank();
		// past the serial check, the question bank starts the test for its course
		Fragment bank = main.getSupportFragmentManager().findFragmentById(R.id.fragments);
		// Calling launchTest directly skips the serial check and starts the test for the bank's
		// course.
		ReflectionHelpers.callInstanceMethod(bank, "launchTest");
		final QLQuestionTestActivity test = next(main);
		// The questions load after the screen opens, so the test waits for the first counter.
		waitUntil(() -> texts(test).contains("1 / 12"));
		// Each of the twelve positions must show its counter. A known question on that screen gets
		// its option clicked, and next is pressed on every screen but the last.
		for (int i = 1; i <= 12; i++) {
			assertTrue(texts(test).contains(i + " / 12"));
			for (String content : answers.keySet()) {
				if (texts(test).contains(content)) {
					click(test, answers.get(content));
				}
			}
			if (i < 12) {
				test.findViewById(R.id.bottombar_next).performClick();
			}
		}
		test.findViewById(R.id.actionBtn).performClick();
		QLQuestionResultActivity result = next(test);
		// Three questions were answered and two count as right, out of twelve drawn.
		assertTrue(texts(result).containsAll(Arrays.asList("共12题", "答对2题")));

		// the ten not answered right go to the redo screen
		result.findViewById(R.id.actionBtn).performClick();
		// The redo request is passed back from the result screen to the test, then to the course
		// screen, which starts the redo.
		returnResult(result, test);
		returnResult(test, main);
		MistakeTestRedoActivity redo = next(main);
		// 12 − 2 = 10: the unanswered questions go to the redo along with the wrong one.
		assertTrue(texts(redo).contains("1 / 10"));
	}

	private static CourseMainActivity questionBank() {
		// Opens course 1, taps its question bank tab and waits for both the bank's title and its
		// first question before returning.
		final CourseMainActivity main = courseScreen(1);
		main.findViewById(R.id.qlibGroup).performClick();
		waitUntil(() -> texts(main).containsAll(Arrays.asList("综合知识 - 题库", "信息具有可传递性。")));
		return main;
	}

	@Test
	public void randomTestOfACourseWithoutQuestionsOpensWithoutAQuestion() {
		// Course 3 is given to the random test directly.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QLQuestionTestActivity.class).putExtra("course", course(3));
		QLQuestionTestActivity test = Robolectric.buildActivity(QLQuestionTestActivity.class, intent).setup().get();
		// The test waits until the latest dialog is no longer showing, so the load has ended.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With no question drawn, the next arrow stays disabled.
		assertFalse(test.findViewById(R.id.bottombar_next).isEnabled());
	}

	@Test
	public void anOptionRowShowsTheStateItsItemHolds() {
		ChoiceItem item = new ChoiceItem();
		item.setOptionText("A");
		// Option state 1 is the one checked here; the row must draw it as the checked radio icon.
		item.setOptionState(1);
		ChoiceItemView row = new ChoiceItemView(RuntimeEnvironment.getApplication());
		row.setItem(item);
		ImageView icon = (ImageView) row.findViewById(R.id.choiceitem_image);
		// The icon is identified by the resource id it was created from.
		assertEquals(R.drawable.radiobtn_chk, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
