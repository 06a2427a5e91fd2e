/*
 * Checks the social parts of the resource screens: following a provider, reading and writing
 * comments, sharing to QQ, Weibo and WeChat, and the banner and interstitial ads. Each test
 * reaches screens through ResListJobsTest's open against the test server. It checks results
 * through the SDK stubs' static last-call records, the server's kept records and Robolectric's
 * shadows. Because those static records carry over between calls, the waits match on content or on
 * counts captured beforehand. The last test drives a screen's lifecycle by hand to cover a result
 * that arrives mid-load and a share sheet surviving recreation.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.buy;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.rowTexts;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.stepUntil;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static net.privirex.jobs.ResListJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.privirex.ExamDataRepository;
import net.privirex.LoadingListAdapter;
import net.privirex.activities.ChArticleInfoActivity;
import net.privirex.activities.CommentActivity;
import net.privirex.activities.LoginActivity;
import net.privirex.activities.MainActivity;
import net.privirex.activities.MyFollowsActivity;
import net.privirex.activities.ResArticleDetailActivity;
import net.privirex.activities.ResInfoDetailActivity;
import net.privirex.activities.ResKnowledgeDetailActivity;
import net.privirex.activities.ResPackageDetailActivity;
import net.privirex.model.ChapterArticle;
import net.privirex.model.Comment;
import net.privirex.res.R;

/** Following a provider, comments, shares and ads, from the resource screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ResSocialJobsTest {

	@Test
	public void followingAProviderShowsFollowedAndListsItInMyFollows() {
		final ResArticleDetailActivity article = open("项目管理精讲（连载）");
		View provider = article.findViewById(R.id.providerInfoView);
		click(provider, "+关注");
		// Logged out, the follow button asks the user to log in, and going on starts the login
		// screen.
		assertEquals(Arrays.asList("请先登录", "取消", "去登录"), popupTexts());
		click(popupView(), "去登录");
		assertTrue(next(article) instanceof LoginActivity);

		signUp("13700000001", "secret1");
		final ResPackageDetailActivity pack = open("冲刺资料包");
		waitUntil(() -> texts(pack).contains("冲刺讲义"));
		// Following from the package screen also marks the article screen as followed, because
		// both belong to the same provider. The knowledge cards belong to another provider and
		// still offer "+关注".
		click(pack.findViewById(R.id.providerInfoView), "+关注");
		waitUntil(() -> texts(pack.findViewById(R.id.providerInfoView)).contains("已关注"));

		final ResArticleDetailActivity again = open("项目管理精讲（连载）");
		waitUntil(() -> texts(again.findViewById(R.id.providerInfoView)).contains("已关注"));
		final ResKnowledgeDetailActivity other = open("高频考点知识卡");
		waitUntil(() -> texts(other).contains("知识点三：风险应对"));
		assertTrue(texts(other.findViewById(R.id.providerInfoView)).contains("+关注"));

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myGroup).performClick();
		// The "my" tab's layout appears after the click, so the test waits for the follow entry to
		// exist before tapping it.
		waitUntil(() -> main.findViewById(R.id.myFollowLayout) != null);
		main.findViewById(R.id.myFollowLayout).performClick();
		final MyFollowsActivity follows = next(main);
		waitUntil(() -> texts(follows).contains("名师工作室"));
		// My follows lists only the provider that was followed.
		assertFalse(texts(follows).contains("考试研究院"));
	}

	@Test
	public void commentsAreListedAndANewOneIsSentAndShownOnTop() {
		final ResInfoDetailActivity info = open("2024年考试大纲解读");
		final View list = info.findViewById(R.id.commentListView);
		waitUntil(() -> texts(list).contains("解读很及时，谢谢！"));
		// Comments are listed newest first, each as author, date and content.
		assertEquals(Arrays.asList("匿名", "2024-03-02", "新技术部分要重点看。", "匿名", "2024-03-01", "解读很及时，谢谢！"),
				texts(list));
		// The comment bar shows the count of comments, 2.
		assertTrue(texts(info.findViewById(R.id.commentBarView)).contains("2"));
		final ResArticleDetailActivity article = open("项目管理精讲（连载）");
		// A resource without comments shows the empty-list text.
		waitUntil(() -> texts(article.findViewById(R.id.commentListView)).contains("暂无评论."));

		// Logged out, "写评论..." brings up a login popup instead of the comment screen.
		click(info.findViewById(R.id.commentBarView), "写评论...");
		assertEquals(Arrays.asList("请登录后评论。", "稍后再说", "去登录"), popupTexts());

		signUp("13700000002", "secret1");
		click(info.findViewById(R.id.commentBarView), "写评论...");
		final CommentActivity comment = next(info);
		// Sending an empty comment shows a toast, and the button is enabled again once the attempt
		// ends.
		comment.findViewById(R.id.commentBtn).performClick();
		waitUntil(() -> comment.findViewById(R.id.commentBtn).isEnabled());
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.commentEditText)).setText("很有帮助");
		comment.findViewById(R.id.commentBtn).performClick();
		// After a successful send the comment screen finishes, and returnResult delivers its
		// result to the info screen.
		waitUntil(() -> comment.isFinishing());
		returnResult(comment, info);
		// The returned comment is inserted at the top of the list with the user's name, so its
		// content is the third text.
		waitUntil(() -> texts(list).get(0).equals("用户0002"));
		assertEquals("很有帮助", texts(list).get(2));

		// A screen opened afterwards gets the new comment and a count of 3 from the server.
		final ResInfoDetailActivity reopened = open("2024年考试大纲解读");
		waitUntil(() -> texts(reopened.findViewById(R.id.commentListView)).contains("很有帮助"));
		assertTrue(texts(reopened.findViewById(R.id.commentBarView)).contains("3"));
	}

	@Test
	public void sharingHandsTitleLinkAndCoverToQqWeiboAndWeChat() {
		final ResInfoDetailActivity info = open("2024年考试大纲解读");
		waitUntil(() -> texts(info).contains("解读很及时，谢谢！"));
		String link = "http://localhost:18080/pages/res/601.html";

		share(info, "QQ好友");
		// The wait matches the title, not just a non-null value, because the stub's last
		// parameters may still hold an earlier share.
		waitUntil(() -> Tencent.getLastShareParams() != null && "2024年考试大纲解读".equals(Tencent.getLastShareParams().getString("title")));
		assertEquals(link, Tencent.getLastShareParams().getString("targetUrl"));
		assertEquals("名师工作室", Tencent.getLastShareParams().getString("summary"));
		assertTrue(new File(Tencent.getLastShareParams().getString("imageLocalUrl")).isFile());
		// The server keeps one record per share, which names the platform and resource 601.
		waitUntil(() -> server().getKept("snsshared").size() == 1);
		assertTrue(server().getKept("snsshared").get(0).startsWith("kind=qq&data=resource#601&"));

		share(info, "新浪微博");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Without the Weibo client installed, an alert says so and nothing is sent.
		assertEquals("没有安装新浪微博客户端。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		shadowOf(info.getPackageManager()).installPackage(weibo);
		final long before = System.currentTimeMillis();
		share(info, "新浪微博");
		// The request's transaction is read as milliseconds and compared with the time before the
		// share, so an older request cannot end the wait.
		waitUntil(() -> WeiboShareSDK.getLastRequest() != null && Long.parseLong(WeiboShareSDK.getLastRequest().transaction) >= before);
		SendMultiMessageToWeiboRequest request = WeiboShareSDK.getLastRequest();
		// The Weibo text is the title, two spaces and the provider, with the link as the action
		// URL and the cover as an image.
		assertEquals("2024年考试大纲解读  名师工作室", request.multiMessage.textObject.text);
		assertEquals(link, request.multiMessage.textObject.actionUrl);
		assertTrue(request.multiMessage.imageObject != null);

		share(info, "朋友圈");
		// Moments and WeChat friends are both sent as a chooser around a send intent. The second
		// is reached through the like-and-share view instead of the sheet.
		assertWeChat(info, link);
		click(info.findViewById(R.id.likeAndShareView), "微信好友");
		assertWeChat(info, link);
	}

	@Test
	public void bannerShowsUnlessBoughtOrUnderAnArticleAndTheInterstitialOnlyOnce() {
		// The shown count is static, so it is read first and the later checks are relative to it.
		final int shown = InterstitialAd.getShownCount();
		final ResInfoDetailActivity info = open("2024年考试大纲解读");
		waitUntil(() -> info.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
		assertEquals(shown + 1, InterstitialAd.getShownCount());
		assertTrue(((ViewGroup) info.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);

		signUp("13700000004", "secret1");
		buy(603);
		final ResKnowledgeDetailActivity bought = open("高频考点知识卡");
		waitUntil(() -> texts(bought).contains("知识点三：风险应对"));
		// A bought resource adds nothing to its ad layout.
		assertEquals(0, ((ViewGroup) bought.findViewById(R.id.adLayout)).getChildCount());
		assertFalse(texts(bought).contains("购买"));

		// under a chapter article of a course without a serial
		ExamDataRepository repository = new ExamDataRepository();
		// The chapter article screen gets the article list, index 0, and the first course and
		// chapter, all taken from the repository's data.
		ArrayList<ChapterArticle> articles = new ArrayList<ChapterArticle>(repository.getChapterArticles(101, 1).getList());
		Intent intent = new Intent().putParcelableArrayListExtra("articles", articles).putExtra("index", 0)
				.putExtra("course", repository.getCourses().getList().get(0))
				.putExtra("chapter", repository.getChapters(1).getList().get(0));
		final ChArticleInfoActivity chapterArticle = Robolectric.buildActivity(ChArticleInfoActivity.class, intent).setup().get();
		waitUntil(() -> texts(chapterArticle).contains("广告"));

		// the home's course tab, opened again and again above, showed the interstitial once
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, InterstitialAd.getShownCount());
	}

	private static void share(Activity screen, String platform) {
		click(screen.findViewById(R.id.commentBarView), "分享");
		// Idling lets the share sheet appear before the platform is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		click(screen, platform);
	}

	private static void assertWeChat(Activity screen, String link) {
		// Waiting on peek leaves the intent in place until getNextStartedActivity takes it.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, one space and the link.
		assertEquals("2024年考试大纲解读 " + link, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aCommentBackBeforeTheListCameIsShownAndAShareSheetRestoredWithItsScreenCloses() {
		signUp("13700000005", "secret1");
		MainActivity main = ResListJobsTest.resourcesTab();
		click(main.findViewById(R.id.listView), "2024年考试大纲解读");
		// The screen is only created, so the comment list is still loading when the result
		// arrives.
		ActivityController<ResInfoDetailActivity> screen = Robolectric.buildActivity(ResInfoDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		final ResInfoDetailActivity info = screen.get();
		final ListView list = (ListView) info.findViewById(R.id.commentListView);
		// the written comment comes back while the list is still on its way from the server
		stepUntil(() -> list.getAdapter() instanceof LoadingListAdapter);
		click(info.findViewById(R.id.commentBarView), "写评论...");
		Comment sent = new Comment();
		sent.setContent("很有帮助");
		sent.setAddTime("2024-03-03 10:00:00");
		// The comment screen's result is delivered straight away. The new comment must show as the
		// first row even before the list loads.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("comment", sent));
		assertTrue(rowTexts(list, 0).contains("很有帮助"));

		// Moving the screen on lets the server's comments load alongside the one already shown.
		screen.start().resume().visible();
		waitUntil(() -> texts(list).contains("解读很及时，谢谢！"));
		click(info.findViewById(R.id.commentBarView), "分享");
		// The screen is recreated with its share sheet open, and the new instance shows the sheet
		// again.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(screen.get()).contains("QQ好友"));
		screen.get().findViewById(10).performClick();
		// A click on view 10 followed by 400 ms of idle leaves no sheet on the restored screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(texts(screen.get()).contains("QQ好友"));
	}
}
