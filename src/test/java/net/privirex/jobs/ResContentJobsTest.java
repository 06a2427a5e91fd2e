/*
 * Opens each resource kind's detail screen from the resources tab against the test server and
 * checks what it shows. Info and ad screens show web pages. Articles turn their pages and open an
 * image through the page bridge. Knowledge cards and papers limit what is open until the user logs
 * in and buys. Documents page and zoom, paper tests save a result and redo their mistakes, and
 * videos and packages show their details and prices. Further tests check the article pager's
 * listener calls, the paper clock across recreation and destruction, and the error dialog each
 * screen shows once the server is stopped. Tests that buy sign up with their own phone numbers,
 * and all screens run under the h3000dp qualifier.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.buy;
import static net.privirex.AppTestSupport.chooseMenu;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.page;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.showImage;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static net.privirex.jobs.ResListJobsTest.open;
import static net.privirex.jobs.ResListJobsTest.resourceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import net.privirex.ExamApi;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MainActivity;
import net.privirex.activities.MistakeTestRedoActivity;
import net.privirex.activities.ResAdDetailActivity;
import net.privirex.activities.ResArticleDetailActivity;
import net.privirex.activities.ResDocumentBrowseActivity;
import net.privirex.activities.ResDocumentDetailActivity;
import net.privirex.activities.ResImageActivity;
import net.privirex.activities.ResInfoDetailActivity;
import net.privirex.activities.ResKnowledgeArticleActivity;
import net.privirex.activities.ResKnowledgeDetailActivity;
import net.privirex.activities.ResPackageDetailActivity;
import net.privirex.activities.ResPaperDetailActivity;
import net.privirex.activities.ResPaperQuestionActivity;
import net.privirex.activities.ResPaperResultActivity;
import net.privirex.activities.ResPaperTestActivity;
import net.privirex.activities.ResVideoDetailActivity;
import net.privirex.controls.ResArticlePager;
import net.privirex.model.Resource;
import net.privirex.model.TestResult;
import net.privirex.res.R;

import uk.co.senab.photoview.PhotoView;

/** Each kind's screen, reached from the resources tab: its content, its pages, and what it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ResContentJobsTest {

	@Test
	public void infoAndAdShowTheirPagesFromTheServer() {
		// open comes from ResListJobsTest and returns the detail screen of the resource with that
		// title.
		final ResInfoDetailActivity info = open("2024年考试大纲解读");
		waitUntil(() -> page(info.findViewById(R.id.webview)).contains("今年大纲的变化主要集中在新技术部分。"));
		// The info screen shows its kind, its title and its source line.
		assertTrue(texts(info).containsAll(Arrays.asList("资讯", "2024年考试大纲解读", "名师工作室")));

		final ResAdDetailActivity ad = open("暑期班招生");
		waitUntil(() -> page(ad.findViewById(R.id.webview)).contains("暑期班火热招生中。"));

		// an ad the server no longer has: a message box over the placeholder page
		Resource gone = resourceOf(ad);
		// The resource is given an id the server has no entry for.
		gone.setId(699);
		Intent intent = new Intent(ad.getIntent()).putExtra("resource", gone);
		// The screen is rebuilt from a copy of the ad's intent that carries the changed resource.
		final ResAdDetailActivity missing = Robolectric.buildActivity(ResAdDetailActivity.class, intent).setup().get();
		// The dialog appears only after the load fails, so the test waits for it.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The web view keeps its loading text because no page arrived.
		assertTrue(page(missing.findViewById(R.id.webview)).contains("读取数据..."));
	}

	@Test
	public void articlePagesTurnAndAnImageOpensFullScreen() {
		final ResArticleDetailActivity article = open("项目管理精讲（连载）");
		// The pager's next-page text appears once the first article page has loaded.
		waitUntil(() -> texts(article).contains("下一页"));
		assertTrue(texts(article).contains("第一讲 启动过程"));
		assertTrue(articlePage(article).contains("启动过程组定义新项目或现有项目的新阶段。"));
		// Asking for the previous page on the first page leaves the first lecture showing.
		click(article.findViewById(R.id.articlePager), "上一页");
		assertTrue(texts(article).contains("第一讲 启动过程"));

		// The next page loads asynchronously, so the test waits for the second lecture's title.
		click(article.findViewById(R.id.articlePager), "下一页");
		waitUntil(() -> texts(article).contains("第二讲 规划过程"));
		assertTrue(articlePage(article).contains("规划过程组明确项目范围并制定行动方案。"));

		// the page's script hands a tapped image's address to the app's bridge
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(articlePage(article));
		assertTrue(img.find());
		// showImage calls the app's bridge on the current web view with that address.
		showImage(currentWebView(article), img.group(1));
		final ResImageActivity image = next(article);
		// The full-screen image is fetched after the screen opens, so the test waits for a
		// drawable.
		waitUntil(() -> ((ImageView) image.findViewById(R.id.photoView)).getDrawable() != null);

		((Spinner) article.findViewById(R.id.spinnerPages)).setSelection(0);
		waitUntil(() -> texts(article).contains("第一讲 启动过程"));
		assertTrue(articlePage(article).contains("启动过程组"));
	}

	@Test
	public void knowledgeOpensItsFreeArticlesAndAsksToBuyTheRest() {
		final ResKnowledgeDetailActivity knowledge = open("高频考点知识卡");
		waitUntil(() -> texts(knowledge).contains("知识点三：风险应对"));
		assertTrue(texts(knowledge).contains("购买"));

		// The second point is locked, and a logged-out user is asked to log in first.
		click(knowledge.findViewById(R.id.listView), "知识点二：挣值分析");
		// popupTexts lists the message, then the cancel button, then the action button.
		assertEquals(Arrays.asList("需要购买后才能查看内容，请登录后购买。", "稍后再说", "去登录"), popupTexts());
		click(popupView(), "去登录");
		assertTrue(next(knowledge) instanceof LoginActivity);

		// The first point is open to anyone and opens its article screen.
		click(knowledge.findViewById(R.id.listView), "知识点一：三重约束");
		final ResKnowledgeArticleActivity first = next(knowledge);
		// The article's page is read from the last child of webLayout.
		waitUntil(() -> page(lastChild(first.findViewById(R.id.webLayout))).contains("范围、时间、成本构成项目的三重约束。"));
		assertTrue(texts(first).containsAll(Arrays.asList("知识点一：三重约束", "1/3")));
		// Moving to the next point's content brings the answer-purchase prompt.
		first.findViewById(R.id.bottombar_next).performClick();
		assertEquals(Arrays.asList("需要购买后才能查看答案，请登录后购买。", "稍后再说", "去登录"), popupTexts());

		// Once signed up, the same list asks only to buy, with no login step.
		signUp("13900000004", "secret1");
		click(knowledge.findViewById(R.id.listView), "知识点三：风险应对");
		// The prompt no longer mentions logging in, and its action button is 去购买.
		assertEquals(Arrays.asList("需要购买后才能查看内容。", "稍后再说", "去购买"), popupTexts());
		click(popupView(), "去购买");
		// The purchase screen is started with resource 603.
		assertEquals(603, resourceOf(next(knowledge)).getId());
	}

	@Test
	public void documentPagesSwipeCountAndZoom() {
		final ResDocumentDetailActivity document = open("历年真题汇编（文档）");
		// The description appears once the document's details have loaded.
		waitUntil(() -> texts(document).contains("共三页的真题汇编。"));
		click(document, "浏览文档");
		final ResDocumentBrowseActivity browse = next(document);
		assertTrue(texts(browse).containsAll(Arrays.asList("历年真题汇编（文档）", "1 / 3")));
		final ViewPager pager = (ViewPager) browse.findViewById(R.id.viewPager);
		// The first page's picture loads after the screen opens.
		waitUntil(() -> photo(browse, 0).getDrawable() != null);

		// Pages are changed without smooth scrolling, so the counter updates at once.
		pager.setCurrentItem(1, false);
		waitUntil(() -> texts(browse).contains("2 / 3") && photo(browse, 1).getDrawable() != null);
		pager.setCurrentItem(2, false);
		waitUntil(() -> texts(browse).contains("3 / 3"));
		// Index 3 is past the last of the three pages; the pager stays on the third.
		pager.setCurrentItem(3, false);
		assertTrue(texts(browse).contains("3 / 3"));

		// zoom goes from the fitted page up to four times, no further
		PhotoView page = photo(browse, 2);
		// A scale of 3 is accepted as set.
		page.setScale(3f);
		assertEquals(3f, page.getScale(), 0.01f);
		// A scale of 6 is refused, and the page keeps 3.
		page.setScale(6f);
		assertEquals(3f, page.getScale(), 0.01f);
	}

	@Test
	public void paperQuestionOpensTheTappedQuestionAndItsAnswerWithinTheFreeOnes() {
		final ResPaperDetailActivity paper = open("考前模拟卷（一）");
		waitUntil(() -> texts(paper).contains("简述信息化的含义。"));
		assertTrue(texts(paper).containsAll(Arrays.asList("选择题", "简答题", "购买")));

		click(paper.findViewById(R.id.listView), "范围基准不包括以下哪项？");
		ResPaperQuestionActivity second = next(paper);
		// The question screen counts by the question's place in the paper, 2 of 4.
		assertTrue(texts(second).containsAll(Arrays.asList("范围基准不包括以下哪项？", "2/4")));
		click(second, "显示答案");
		assertTrue(texts(second).contains("参考答案：D"));

		// The fourth question opens, but its answer is behind the purchase prompt.
		click(paper.findViewById(R.id.listView), "简述信息化的含义。");
		ResPaperQuestionActivity fourth = next(paper);
		assertTrue(texts(fourth).containsAll(Arrays.asList("简述信息化的含义。", "4/4")));
		click(fourth, "显示答案");
		// Showing the fourth answer while logged out asks the user to log in and buy.
		assertEquals(Arrays.asList("需要购买后才能查看答案，请登录后购买。", "稍后再说", "去登录"), popupTexts());
		click(popupView(), "去登录");
		assertTrue(next(fourth) instanceof LoginActivity);
	}

	@Test
	public void paperTestGivesAResultThatIsSavedAndItsMistakesRedone() {
		// Signing up and buying resource 605 opens the whole paper to the test.
		signUp("13900000006", "secret1");
		// The paper 考前模拟卷（一） opened next is resource 605.
		buy(605);
		final ResPaperDetailActivity paper = open("考前模拟卷（一）");
		waitUntil(() -> texts(paper).contains("简述信息化的含义。"));

		ResPaperTestActivity test = startTest(paper);
		assertTrue(texts(test).contains("1 / 4"));
		// Two of the four questions are answered and only the first counts as right.
		click(test, "立项");
		test.findViewById(R.id.bottombar_next).performClick();
		assertTrue(texts(test).containsAll(Arrays.asList("范围基准不包括以下哪项？", "2 / 4")));
		// The second answer is the wrong one; the redo screen later opens on that question.
		click(test, "WBS");
		test.findViewById(R.id.actionBtn).performClick();
		ResPaperResultActivity result = next(test);
		assertTrue(texts(result).containsAll(Arrays.asList("考前模拟卷（一）", "共4题", "答对1题")));
		// The redo request goes back through the test screen to the paper screen, which starts the
		// redo.
		result.findViewById(R.id.buttombar_mistake_redo).performClick();
		returnResult(result, test);
		returnResult(test, paper);
		MistakeTestRedoActivity redo = next(paper);
		assertTrue(texts(redo).contains("范围基准不包括以下哪项？"));

		// A second run answers only the first question before submitting.
		test = startTest(paper);
		click(test, "立项");
		test.findViewById(R.id.actionBtn).performClick();
		final ResPaperResultActivity saved = next(test);
		// The result screen's action button saves the result and closes the screen; the test waits
		// for it to finish.
		saved.findViewById(R.id.actionBtn).performClick();
		waitUntil(() -> saved.isFinishing());
		// The first stored result of the signed-up user is the one just saved.
		TestResult kept = ExamApi.getInstance().getMyTestResults(1).getList().get(0);
		assertEquals("考前模拟卷（一）", kept.getTitle());
		// The saved result points at paper 605 by entity id.
		assertEquals(605, kept.getEntityId());
	}

	@Test
	public void videoShowsItsDetailsAndAsksToLogInToBuy() {
		final ResVideoDetailActivity video = open("关键路径视频讲解");
		waitUntil(() -> texts(video).contains("十分钟掌握关键路径。"));
		// The duration is shown as 0:02:05.
		assertTrue(texts(video).containsAll(Arrays.asList("关键路径视频讲解", "学习资料社", "时长: 0:02:05", "购买")));
		click(video.findViewById(R.id.buyLayout), "购买");
		// Buying while logged out only asks the user to log in.
		assertEquals(Arrays.asList("请先登录。", "稍后再说", "去登录"), popupTexts());
	}

	@Test
	public void packageListsItsResourcesAndAChildOpensWithThePackagePrice() {
		final ResPackageDetailActivity pack = open("冲刺资料包");
		waitUntil(() -> texts(pack).contains("冲刺讲义"));
		assertTrue(texts(pack).containsAll(Arrays.asList("冲刺阶段复习建议", "购买")));
		click(pack.findViewById(R.id.listView), "冲刺讲义");
		final ResDocumentDetailActivity child = next(pack);
		// The child's resource carries package 607 as its parent.
		assertEquals(607, resourceOf(child).getParent().getId());
		waitUntil(() -> texts(child).contains("两页讲义。"));
		assertTrue(texts(child).contains("购买"));
		// A child shows a buy button and no browse button.
		assertFalse(texts(child).contains("浏览文档"));
	}

	private static ResPaperTestActivity startTest(Activity paper) {
		// The menu's test action starts the test screen, and next takes it.
		chooseMenu(paper.findViewById(R.id.menuBtn), R.id.action_test);
		return next(paper);
	}

	private static WebView currentWebView(Activity article) {
		// The current article page is taken as webLayout's first child.
		return (WebView) ((ViewGroup) article.findViewById(R.id.webLayout)).getChildAt(0);
	}

	private static String articlePage(Activity article) {
		// The page HTML of the web view currently shown.
		return page(currentWebView(article));
	}

	static View lastChild(View layout) {
		// Takes the child at index count − 1 of the layout.
		return ((ViewGroup) layout).getChildAt(((ViewGroup) layout).getChildCount() - 1);
	}

	/** The picture of a page of the document, as the browse screen made it. */
	private static PhotoView photo(Activity browse, int index) {
		// The browse screen's private pages array is read by reflection; index is the page's pager
		// position.
		View page = ((View[]) ReflectionHelpers.getField(browse, "pages"))[index];
		return (PhotoView) page.findViewById(R.id.photoView);
	}

	@Test
	public void eachArticlePageTurnReachesThePagerListenerOnce() {
		final ResArticleDetailActivity article = open("项目管理精讲（连载）");
		waitUntil(() -> texts(article).contains("下一页"));
		ResArticlePager pager = (ResArticlePager) article.findViewById(R.id.articlePager);
		List<Integer> turns = new ArrayList<Integer>();
		// Every page the pager reports is recorded in order.
		pager.setOnPageListener(turns::add);
		// the spinner's selections, as they reach the pager
		Spinner spinner = (Spinner) article.findViewById(R.id.spinnerPages);
		// The spinner's own listener is kept so the wrapper can pass each selection on to it
		// unchanged.
		final AdapterView.OnItemSelectedListener toPager = spinner.getOnItemSelectedListener();
		final List<Integer> selections = new ArrayList<Integer>();
		// The wrapper records each selection position before forwarding it, so turns can be
		// compared with what the spinner sent.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selections.add(position);
				// Forwarding keeps the pager turning exactly as it would without the wrapper.
				toPager.onItemSelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A tap on next page should give one turn to page 1.
		click(pager, "下一页");
		// Idling runs the posted selection callbacks before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		click(pager, "上一页");
		shadowOf(Looper.getMainLooper()).idle();
		// With duplicates dropped, the order is 1 then 0.
		assertEquals(Arrays.asList(1, 0), new ArrayList<Integer>(new LinkedHashSet<Integer>(turns)));
		// Equal lists mean each spinner selection reached the pager listener exactly once.
		assertEquals(selections, turns);
	}

	@Test
	public void paperTestTimeOutlivesATurnAndTheWatchStopsWithTheScreen() throws Exception {
		signUp("13900000016", "secret1");
		buy(605);
		final ResPaperDetailActivity paper = open("考前模拟卷（一）");
		waitUntil(() -> texts(paper).contains("简述信息化的含义。"));
		chooseMenu(paper.findViewById(R.id.menuBtn), R.id.action_test);
		// The test screen is built from the paper's started intent with its own controller, so the
		// test can recreate and destroy it.
		final ActivityController<ResPaperTestActivity> test = Robolectric.buildActivity(ResPaperTestActivity.class, shadowOf(paper).getNextStartedActivity()).setup();
		// the watch counts the device's real seconds: its ticks come on the looper's clock, the time from the wall clock
		waitUntil(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return texts(test.get()).contains("测试 (0:00:02)");
		});
		// recreate rebuilds the screen; its title must still show the seconds already used.
		test.recreate();
		// After recreation the clock reads 2 to 4 seconds, never back to zero.
		assertTrue(texts(test.get()).get(0).matches("测试 \\(0:00:0[2-4]\\)"));

		// The destroyed instance is kept so its title can still be read afterwards.
		ResPaperTestActivity closed = test.get();
		test.pause().stop().destroy();
		String shown = texts(closed).get(0);
		// The real sleep moves the wall clock past a second, and the looper is then idled by a
		// second, so a running watch would change the title.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// An unchanged title shows the watch stopped with the screen.
		assertEquals(shown, texts(closed).get(0));
	}

	@Test
	public void packageThatCannotBeReadSaysSoAndCloses() {
		MainActivity main = ResListJobsTest.resourcesTab();
		click(main.findViewById(R.id.listView), "冲刺资料包");
		// Stopping the server after the click and before the package screen is taken makes the
		// package's load fail.
		server().stop();
		ResPackageDetailActivity pack = next(main);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("访问出错，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The positive button of the error dialog closes the package screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes after the dialog is dismissed, so the test waits for it.
		waitUntil(() -> pack.isFinishing());
	}

	@Test
	public void resourceScreensThatCannotReadTheirContentSaySo() {
		MainActivity main = ResListJobsTest.resourcesTab();
		server().stop();
		for (String title : new String[] { "2024年考试大纲解读", "项目管理精讲（连载）", "高频考点知识卡", "考前模拟卷（一）", "关键路径视频讲解" }) {
			// Resetting before each title makes the next dialog found belong to the screen just
			// opened.
			ShadowAlertDialog.reset();
			click(main.findViewById(R.id.listView), title);
			Activity screen = next(main);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(title, "访问出错，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// Each screen is finished so the next title is clicked on the resources tab again.
			screen.finish();
		}
	}
}
