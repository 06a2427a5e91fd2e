/*
 * Starts the chapter article list directly from a hand-built course and chapter, then follows taps
 * into the article reader and on to the image viewer. Every step polls with waitUntil until the
 * asynchronous loads have reached the screen, so the assertions run only after the UI shows the
 * data. The reader's text is read from its web view, which is found as the last child of a layout.
 * A tap on an image is imitated by calling showImage on the page's JavaScript bridge through
 * reflection. body is package-visible so the cache tests can read article bodies the same way.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.page;
import static net.privirex.AppTestSupport.pull;
import static net.privirex.AppTestSupport.stepUntil;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.Arrays;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.activities.ChArticleImageActivity;
import net.privirex.activities.ChArticleInfoActivity;
import net.privirex.activities.ChArticleListActivity;
import net.privirex.activities.NoteInfoActivity;
import net.privirex.controls.ChArticleWebView;
import net.privirex.model.Chapter;
import net.privirex.model.Course;
import net.privirex.model.Note;
import net.privirex.res.R;

/** Jobs 5 and 6: a chapter's article list in pages, and reading its articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/** ChArticleListActivity, which nothing in the app starts, started directly for a chapter of course 1. */
	private static ChArticleListActivity articleList(int chapterId, String name) {
		// The course and chapter travel as the intent extras course and chapter, and the chapter's
		// course id is set to match the course's id of 1.
		Course course = new Course();
		course.setId(1);
		course.setName("综合知识");
		course.setHasChapter(1);
		Chapter chapter = new Chapter();
		chapter.setId(chapterId);
		chapter.setCourseId(1);
		chapter.setName(name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChArticleListActivity.class);
		intent.putExtra("course", course);
		intent.putExtra("chapter", chapter);
		// setup() runs the activity through create, start and resume, so the list has begun
		// loading before the caller starts polling.
		return Robolectric.buildActivity(ChArticleListActivity.class, intent).setup().get();
	}

	private static int rows(ChArticleListActivity activity) {
		// The pull-to-refresh control wraps a ListView whose adapter is a HeaderViewListAdapter,
		// so the wrapped adapter's count gives the data rows without any header or footer views.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void articleListLoadsPagesOf20AsTheUserPullsUp() {
		final ChArticleListActivity list = articleList(103, "第三章 法律法规");
		waitUntil(() -> texts(list).contains("法律条文1"));
		// The first page holds 20 rows.
		assertEquals(20, rows(list));
		PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.listView);

		// The second pull shows that this chapter has 22 articles: the next page adds only 2 rows,
		// 20 + 2 = 22.
		pull(view, true);
		// The test waits for the refresh to end as well as for the count, so the next pull does
		// not arrive while this one is still running.
		waitUntil(() -> rows(list) == 22 && !view.isRefreshing());
		assertTrue(texts(list).contains("法律条文22"));

		pull(view, true);
		// The third page is empty: a toast reports that there is no more data, and the count stays
		// at 22.
		waitUntil(() -> "没有数据啦。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(22, rows(list));
	}

	@Test
	public void articleShowsItsBodyAdAndImageAndPagesThroughTheChapter() throws Exception {
		final ChArticleListActivity list = articleList(101, "第一章 基础概念");
		waitUntil(() -> texts(list).contains("软件工程概述"));
		// This is the second of chapter 101's three articles, so the reader shows 2 / 3 along with
		// the title and an ad.
		click(list, "信息系统生命周期");
		final ChArticleInfoActivity info = next(list);
		// body is null until the web view has loaded a page, so the null check has to come before
		// contains.
		waitUntil(() -> body(info) != null && body(info).contains("立项、开发、运维和消亡"));
		assertTrue(texts(info).containsAll(Arrays.asList("信息系统生命周期", "2 / 3", "广告")));

		// Next moves to 3 / 3, the last article, and the next button is disabled there. Two taps
		// on prev then return to 1 / 3, where prev is disabled in turn.
		info.findViewById(R.id.article_info_next).performClick();
		waitUntil(() -> body(info) != null && body(info).contains("软件工程是将系统的"));
		assertTrue(texts(info).contains("3 / 3"));
		assertFalse(info.findViewById(R.id.article_info_next).isEnabled());
		// The two taps on prev come with no wait between them, and only the body of the final
		// article is awaited.
		info.findViewById(R.id.article_info_prev).performClick();
		info.findViewById(R.id.article_info_prev).performClick();
		waitUntil(() -> body(info) != null && body(info).contains("信息是客观事物"));
		assertTrue(texts(info).contains("1 / 3"));
		assertFalse(info.findViewById(R.id.article_info_prev).isEnabled());

		// Index 1 starts no activity and index 0 does, so this article offers its first image
		// only.
		tapImage(info, 1);
		assertNull(shadowOf(info).getNextStartedActivity());
		tapImage(info, 0);
		final ChArticleImageActivity image = next(info);
		waitUntil(() -> ((ImageView) image.findViewById(R.id.photoView)).getDrawable() instanceof BitmapDrawable);
		// The viewer shows the decoded image, which is 160 pixels wide.
		assertEquals(160, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.photoView)).getDrawable()).getBitmap().getWidth());
	}

	private static ChArticleWebView webView(ChArticleInfoActivity info) {
		ViewGroup layout = (ViewGroup) info.findViewById(R.id.article_info_layout2);
		// This relies on the reader adding its web view as the last child of article_info_layout2.
		return (ChArticleWebView) layout.getChildAt(layout.getChildCount() - 1);
	}

	static String body(ChArticleInfoActivity info) {
		return page(webView(info));
	}

	/** A tap on the article's image number i, as the page's script reports it to the app. */
	private static void tapImage(ChArticleInfoActivity info, int i) throws Exception {
		// The bridge is the object the web view registered under the name jsBridge. setAccessible
		// lets invoke reach showImage even if the bridge's class is not public.
		Object bridge = shadowOf(webView(info)).getJavascriptInterface("jsBridge");
		Method showImage = bridge.getClass().getMethod("showImage", int.class);
		showImage.setAccessible(true);
		showImage.invoke(bridge, i);
	}

	@Test
	public void pagingOnBeforeAnArticleArrivesShowsOnlyTheArticlePagedTo() {
		final ChArticleListActivity list = articleList(101, "第一章 基础概念");
		waitUntil(() -> texts(list).contains("信息与信息化"));
		click(list, "信息与信息化");
		final ChArticleInfoActivity info = next(list);
		waitUntil(() -> body(info) != null && body(info).contains("信息是客观事物"));
		// Both taps on next happen before the second article has finished loading, so a late reply
		// for article 2 must not replace article 3.
		info.findViewById(R.id.article_info_next).performClick();
		info.findViewById(R.id.article_info_next).performClick();
		// The loop steps until the loading placeholder has gone. The assertion message is the body
		// itself, so a failure shows which page was left on screen.
		stepUntil(() -> !body(info).contains("读取数据..."));
		assertTrue(body(info), body(info).contains("软件工程是将系统的"));
		assertTrue(texts(info).contains("3 / 3"));
	}

	@Test
	public void aTapOnTheImageOfAnArticleWithoutImagesOpensNothing() throws Exception {
		final ChArticleListActivity list = articleList(101, "第一章 基础概念");
		waitUntil(() -> texts(list).contains("软件工程概述"));
		click(list, "软件工程概述");
		final ChArticleInfoActivity info = next(list);
		waitUntil(() -> body(info).contains("软件工程是将系统的"));
		// This article has no images, so even index 0 opens nothing.
		tapImage(info, 0);
		assertNull(shadowOf(info).getNextStartedActivity());

		// The same article from a note on it.
		Note note = new Note();
		note.setNoteType(2);
		note.setEntityId(1003);
		// Note type 2 with entity id 1003 opens the note screen on that article, with no list
		// screen in front of it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteInfoActivity.class).putExtra("note", note);
		NoteInfoActivity noted = Robolectric.buildActivity(NoteInfoActivity.class, intent).setup().get();
		final ViewGroup layout = (ViewGroup) noted.findViewById(R.id.note_info_layout);
		// The note screen adds the article's web view as the first child of note_info_layout, so
		// the test waits until that child exists.
		waitUntil(() -> layout.getChildCount() > 0);
		tapImage((ChArticleWebView) layout.getChildAt(0), 0);
		assertNull(shadowOf(noted).getNextStartedActivity());
	}

	/**
	 * This overload takes the web view itself, for screens where it is not found through
	 * article_info_layout2.
	 */
	private static void tapImage(ChArticleWebView web, int i) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("jsBridge");
		Method showImage = bridge.getClass().getMethod("showImage", int.class);
		showImage.setAccessible(true);
		showImage.invoke(bridge, i);
	}
}
