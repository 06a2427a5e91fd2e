/*
 * Drives the timed past-paper test end to end under Robolectric. It opens a paper from course 1's
 * paper tab and starts the test through the info screen's private method. It then answers six
 * questions of different kinds and checks the result screen's score, its rows, the question popup
 * and the user's own grading of the short answer. After that it follows the redo request back
 * through the test and info screens to the mistake-redo screen and its result. The second test
 * rebuilds the test screen from a saved bundle to check that elapsed time survives a pause before
 * the first tick. Each step takes the screen that the previous one started, through next and
 * returnResult, so the steps only work in this order.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.courseScreen;
import static net.privirex.AppTestSupport.enter;
import static net.privirex.AppTestSupport.list;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.reach;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.rowTexts;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.MistakeTestRedoActivity;
import net.privirex.activities.MistakeTestResultActivity;
import net.privirex.activities.QLPaperInfoActivity;
import net.privirex.activities.QLPaperResultActivity;
import net.privirex.activities.QLPaperTestActivity;
import net.privirex.model.TestResult;
import net.privirex.res.R;

/** A timed test of a past paper, its result screen and the redo of its mistakes. */
@RunWith(RobolectricTestRunner.class)
public class PaperTestTest {

	@Test
	public void timedTestCountsTheAnswersGivenAndRedoesTheMistakes() {
		// Row 2 of the paper list is opened; paperInfo returns only once the info list holds more
		// than five rows, so the paper's data is there before the test starts.
		final QLPaperInfoActivity info = paperInfo(2);
		// the serial check refuses here; past it, the info screen starts the test with its paper
		ReflectionHelpers.callInstanceMethod(info, "startPaperTest");
		// next hands back the activity that the info screen started, which is the test screen
		// built from its intent.
		final QLPaperTestActivity test = next(info);
		// The clock starts from zero, and the counter reads question 1 of 6.
		assertTrue(texts(test).containsAll(Arrays.asList("测试 (0:00:00)", "1 / 6", "以下哪种模型适合需求不明确的项目？")));
		// on the first question the previous arrow shows off and the next one on
		assertNotEquals(arrowColour(test, R.id.bottombar_next), arrowColour(test, R.id.bottombar_prev));

		// Each question gets its answer, then forward moves on and asserts the next question's
		// text, so a wrong step fails at the question it reached.
		click(test, "原型模型");
		forward(test, "控制范围的主要输出是？");
		click(test, "项目章程");
		forward(test, "WBS的最底层是工作包。");
		click(test, "正确");
		forward(test, "范围管理的过程包括？");
		// Three options of the multiple-answer question are chosen; the result's row 5 later lists
		// them as A,B,C.
		click(test, "收集需求");
		click(test, "定义范围");
		click(test, "创建WBS");
		forward(test, "简述信息化的含义。");
		// The short answer is typed into the test screen's view tree rather than chosen.
		enter(test.getWindow().getDecorView(), "信息化是一个历史过程。");
		forward(test, "该项目的第一个阶段是？");
		click(test, "需求");
		// The judgment part of the sixth question has to be reached before it can be clicked;
		// reach must report that it found the text.
		assertTrue(reach(test, "正确"));
		click(test, "正确");
		enter(test.getWindow().getDecorView(), "获取需求");
		// the watch counts the device's real seconds: its ticks come on the looper's clock, the time from the wall clock
		waitUntil(() -> {
			// The main looper is advanced one second at a time until the title leaves 0:00:00. The
			// pattern accepts 1 to 59 seconds, so at least one tick has shown while under a minute
			// has passed.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return texts(test).get(0).matches("测试 \\(0:00:(0[1-9]|[1-5][0-9])\\)");
		});

		// The action button submits the paper and starts the result screen.
		test.findViewById(R.id.actionBtn).performClick();
		final QLPaperResultActivity result = next(test);
		// The score travels to the result screen as the TestResult parcelable under "result".
		assertEquals(13, ((TestResult) result.getIntent().getParcelableExtra("result")).getTotalScore());
		ListView rows = (ListView) result.findViewById(R.id.paper_result_listview);
		// Row 0 sums up the paper: six questions, three right. Question n sits at row n + 1 below
		// it, so question 2 is at row 3, question 4 at row 5 and question 5 at row 6.
		assertEquals(Arrays.asList("2022年上半年综合知识真题", "共6题", "答对3题"), rowTexts(rows, 0));
		// Row 3 holds the choice made for question 2, B, against the reference answer A.
		assertEquals(Arrays.asList("控制范围的主要输出是？", "你的答案：B", "参考答案：A"), rowTexts(rows, 3));
		assertEquals(Arrays.asList("范围管理的过程包括？", "你的答案：A,B,C", "参考答案：A,B,C"), rowTexts(rows, 5));
		// Row 7 holds a numbered sub-question of the sixth question, answered 正确 against the
		// reference 错误.
		assertTrue(rowTexts(rows, 7).containsAll(Arrays.asList("2.编码阶段可以先于设计阶段完成。", "你的答案：正确", "参考答案：错误")));

		// a row opens its question
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 0);
		// The popup shows question 1 with its reference answer, B.
		assertTrue(texts(popupView()).containsAll(Arrays.asList("以下哪种模型适合需求不明确的项目？", "参考答案：B")));
		popupView().findViewById(R.id.dialog_frame).performClick();

		// the short answer is graded by the user
		View shortAnswer = rows.getAdapter().getView(6, null, rows);
		// The short answer's row, position 6, carries the mark that the user sets.
		ImageView mark = (ImageView) shortAnswer.findViewById(R.id.question_result_image);
		// Before any grading the mark has no drawable.
		assertNull(mark.getDrawable());
		// The positive button marks it right; the negative one then changes the same mark to
		// wrong, so a grade can be changed after it was set.
		grade(mark, DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.correct, shadowOf(mark.getDrawable()).getCreatedFromResId());
		grade(mark, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(R.drawable.incorrect, shadowOf(mark.getDrawable()).getCreatedFromResId());

		// the wrong choice and the wrong complex answer are redone
		click(result, "错题重做");
		// The redo button sets result code 2 on the result screen. returnResult passes it back to
		// the test screen, and then to the info screen, which is the one that starts the redo.
		assertEquals(2, shadowOf(result).getResultCode());
		returnResult(result, test);
		returnResult(test, info);
		MistakeTestRedoActivity redo = next(info);
		// Only two items come back: question 2 and the wrong sub-question. The short answer is not
		// among them, although it was last graded wrong.
		assertTrue(texts(redo).containsAll(Arrays.asList("1 / 2", "控制范围的主要输出是？")));
		click(redo, "工作绩效信息");
		redo.findViewById(R.id.bottombar_next).performClick();
		assertTrue(texts(redo).containsAll(Arrays.asList("2 / 2", "编码阶段可以先于设计阶段完成。")));
		click(redo, "设计");
		redo.findViewById(R.id.actionBtn).performClick();
		MistakeTestResultActivity redone = next(redo);
		// Of the two redone answers, one counts as right.
		assertTrue(texts(redone).containsAll(Arrays.asList("共2题", "答对1题", "你的答案：A", "参考答案：A")));
	}

	/** The course screen's paper tab of course 1, then the paper at the row given. */
	static QLPaperInfoActivity paperInfo(int paperRow) {
		// Course 1's screen is opened, and the test waits for a known paper title so the paper
		// tab's list has loaded before a row is clicked.
		final CourseMainActivity main = courseScreen(1);
		waitUntil(() -> texts(main).contains("2022年上半年综合知识真题"));
		// The row is chosen by its position alone; no row view is passed.
		list(main).performItemClick(null, paperRow, 0);
		final QLPaperInfoActivity info = next(main);
		waitUntil(() -> ((ListView) info.findViewById(R.id.paper_info_listview)).getCount() > 5);
		return info;
	}

	/** The colour that the arrow is drawn in, as its state (enabled or not) gives it. */
	private static int arrowColour(Activity test, int arrow) {
		ImageView view = (ImageView) test.findViewById(arrow);
		// The tint is resolved against the view's current drawable state, so enabled and disabled
		// arrows give different colours. TRANSPARENT is returned when no state in the list
		// matches.
		return view.getImageTintList().getColorForState(view.getDrawableState(), Color.TRANSPARENT);
	}

	/**
	 * Presses the bottom bar's next arrow and asserts that the given content is now on screen, so
	 * each move confirms which question it landed on.
	 */
	private static void forward(Activity test, String content) {
		test.findViewById(R.id.bottombar_next).performClick();
		assertTrue(texts(test).contains(content));
	}

	/**
	 * Taps the mark, checks that the grading dialog asks the user to compare their answer with the
	 * reference, and presses the given button.
	 */
	private static void grade(ImageView mark, int button) {
		mark.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请对照参考答案，判断你的答案是否正确。", shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work that the button click posted, so the mark's
		// drawable is set before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void timedTestKeepsItsTimeWhenPausedBeforeTheFirstTick() {
		QLPaperInfoActivity info = paperInfo(2);
		ReflectionHelpers.callInstanceMethod(info, "startPaperTest");
		QLPaperTestActivity test = next(info);
		// the screen comes back with two minutes used and goes to the background at once
		Bundle saved = new Bundle();
		// The paper parcelable is carried into the bundle so the rebuilt screen has the same paper
		// as the intent.
		saved.putParcelable("paper", test.getIntent().getParcelableExtra("paper"));
		// 120 seconds already used, which the title shows as 0:02:00.
		saved.putLong("totalUsed", 120);
		// setup(saved) hands the bundle to creation as saved instance state, and the original
		// intent is reused.
		ActivityController<QLPaperTestActivity> again = Robolectric.buildActivity(QLPaperTestActivity.class, test.getIntent()).setup(saved);
		// Pausing and resuming at once puts the pause before the watch has ticked even once.
		again.pause().resume();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After one second of looper time the title still counts from two minutes; any
		// single-digit seconds pass, but a reset to 0:00 fails.
		assertTrue(texts(again.get()).get(0).matches("测试 \\(0:02:0\\d\\)"));
	}
}
