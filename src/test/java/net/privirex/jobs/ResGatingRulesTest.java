/*
 * Checks what each kind of resource keeps behind a purchase, driving the app from its resources
 * list. A bought knowledge set opens every article and steps between them. A paper's answers past
 * the free ones ask a logged-in user to buy, and show once bought. A document is free, monthly, or
 * follows the package it sits in. Each test signs up and buys through the support helpers, opens a
 * fresh screen with ResListJobsTest's open, waits for the asynchronous load, and then reads the
 * texts on screen.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.buy;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.page;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static net.privirex.jobs.ResContentJobsTest.lastChild;
import static net.privirex.jobs.ResListJobsTest.open;
import static net.privirex.jobs.ResListJobsTest.resourceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.privirex.activities.ResDocumentDetailActivity;
import net.privirex.activities.ResKnowledgeArticleActivity;
import net.privirex.activities.ResKnowledgeDetailActivity;
import net.privirex.activities.ResPackageDetailActivity;
import net.privirex.activities.ResPaperDetailActivity;
import net.privirex.activities.ResPaperQuestionActivity;
import net.privirex.activities.ResPurchaseActivity;
import net.privirex.res.R;

/** What a resource shows free, once bought, and as a preview before (ResContentActivity's rules). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ResGatingRulesTest {

	@Test
	public void boughtKnowledgeOpensEveryArticleWithPreviousAndNext() {
		// The purchase is made before the list is opened, so the knowledge screen comes up already
		// owned and shows no buy text.
		signUp("13600000001", "secret1");
		buy(603);
		final ResKnowledgeDetailActivity knowledge = open("高频考点知识卡");
		waitUntil(() -> texts(knowledge).contains("知识点三：风险应对"));
		assertFalse(texts(knowledge).contains("购买"));
		// Tapping the second of three articles gives a position counter of "2/3" on the article
		// screen.
		click(knowledge.findViewById(R.id.listView), "知识点二：挣值分析");
		final ResKnowledgeArticleActivity article = next(knowledge);
		waitUntil(() -> content(article).contains("CV=EV-AC"));
		assertTrue(texts(article).contains("2/3"));
		// Next moves to the third and last article, where the next button is disabled. Prev then
		// goes back to the second article's formula.
		article.findViewById(R.id.bottombar_next).performClick();
		waitUntil(() -> content(article).contains("消极风险的应对策略"));
		assertTrue(texts(article).containsAll(Arrays.asList("知识点三：风险应对", "3/3")));
		assertFalse(article.findViewById(R.id.bottombar_next).isEnabled());
		article.findViewById(R.id.bottombar_prev).performClick();
		waitUntil(() -> content(article).contains("CV=EV-AC"));
	}

	@Test
	public void paperAnswersPastTheFreeOnesAskALoggedInUserToBuyAndOpenOnceBought() {
		signUp("13600000002", "secret1");
		final ResPaperDetailActivity paper = open("考前模拟卷（一）");
		waitUntil(() -> texts(paper).contains("简述信息化的含义。"));
		click(paper.findViewById(R.id.listView), "范围管理的过程包括？");
		// The third of four questions lies past the free ones, so showing its answer brings up the
		// buy popup instead.
		final ResPaperQuestionActivity third = next(paper);
		assertTrue(texts(third).contains("3/4"));
		click(third, "显示答案");
		assertEquals(Arrays.asList("需要购买后才能查看答案。", "稍后再说", "去购买"), popupTexts());
		click(popupView(), "去购买");
		ResPurchaseActivity purchase = next(third);
		// The popup's buy button hands the purchase screen the paper's own resource, id 605.
		assertEquals(605, resourceOf(purchase).getId());

		// After buying, the paper is opened again as a new screen, so its detail and answers load
		// with the owned state.
		buy(605);
		final ResPaperDetailActivity bought = open("考前模拟卷（一）");
		waitUntil(() -> texts(bought).contains("简述信息化的含义。"));
		assertFalse(texts(bought).contains("购买"));
		click(bought.findViewById(R.id.listView), "范围管理的过程包括？");
		ResPaperQuestionActivity answered = next(bought);
		click(answered, "显示答案");
		assertTrue(texts(answered).contains("隐藏答案"));
		// Once the paper is bought, showing the answer toggles to "hide answer" with no popup.
		assertTrue(popupTexts().isEmpty());
	}

	@Test
	public void freeDocumentBrowsesMonthlyOneAsksToBuyAndAPackageChildFollowsItsPackage() {
		// Nobody is logged in yet, so this shows what logged-out users see for free and monthly
		// documents.
		final ResDocumentDetailActivity free = open("历年真题汇编（文档）");
		waitUntil(() -> texts(free).contains("共三页的真题汇编。"));
		assertTrue(texts(free).contains("浏览文档"));
		assertFalse(texts(free).contains("购买"));
		final ResDocumentDetailActivity monthly = open("案例分析范文（会员）");
		waitUntil(() -> texts(monthly).contains("会员可读的范文。"));
		assertTrue(texts(monthly).contains("购买"));
		assertFalse(texts(monthly).contains("浏览文档"));

		// Buying package 607 also unlocks the documents inside it, so the child document opened
		// from the package shows no buy text.
		signUp("13600000003", "secret1");
		buy(607);
		final ResPackageDetailActivity pack = open("冲刺资料包");
		waitUntil(() -> texts(pack).contains("冲刺讲义"));
		assertFalse(texts(pack).contains("购买"));
		click(pack.findViewById(R.id.listView), "冲刺讲义");
		final ResDocumentDetailActivity child = next(pack);
		waitUntil(() -> texts(child).contains("两页讲义。"));
		assertFalse(texts(child).contains("购买"));
	}

	/**
	 * The article's text is read from the page of the last child of its web layout, because that
	 * is where the knowledge content is checked.
	 */
	private static String content(ResKnowledgeArticleActivity article) {
		return page(lastChild(article.findViewById(R.id.webLayout)));
	}
}
