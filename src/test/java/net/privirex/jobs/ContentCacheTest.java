/*
 * Checks that content fetched once is served again from main.db when the server is down, and that
 * courses and chapters are fetched again only after the server's stamp changes and enough time has
 * passed since the last sync. restart clears ExamDataRepository's static dataLogs and lastSyncTime
 * to stand in for a new process, while the database file stays in place. Navigation reuses the
 * helpers from CourseChapterTest and ArticleTest.body.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.pull;
import static net.privirex.AppTestSupport.server;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.DatabaseHelper;
import net.privirex.ExamDataRepository;
import net.privirex.activities.ChArticleInfoActivity;
import net.privirex.activities.ChapterMainActivity;
import net.privirex.activities.MainActivity;
import net.privirex.res.R;

/** The local cache (main.db) behind the content jobs, and the DataLog stamps that decide a refetch. */
@RunWith(RobolectricTestRunner.class)
public class ContentCacheTest {

	/** The app started again over the same main.db: the repository's process-wide sync state is gone. */
	private static void restart() {
		// With both fields null, the repository has no stamps or sync time in memory, as after a
		// cold start.
		ReflectionHelpers.setStaticField(ExamDataRepository.class, "dataLogs", null);
		ReflectionHelpers.setStaticField(ExamDataRepository.class, "lastSyncTime", null);
	}

	private static ChapterMainActivity toChapter(String course, String chapter) {
		return CourseChapterTest.toChapter(CourseChapterTest.toCourse(course), chapter);
	}

	@Test
	public void withTheServerDownTheCachedListsAndArticleBodiesAreServed() {
		final ChapterMainActivity online = toChapter("综合知识", "第一章 基础概念");
		waitUntil(() -> texts(online).contains("信息系统生命周期"));
		click(online, "信息系统生命周期");
		final ChArticleInfoActivity read = next(online);
		waitUntil(() -> ArticleTest.body(read).contains("立项、开发、运维和消亡"));

		// The server stops only after the first pass has read the list and an article, so the
		// second pass can only be answered from the cache.
		server().stop();
		restart();
		final ChapterMainActivity offline = toChapter("综合知识", "第一章 基础概念");
		waitUntil(() -> texts(offline).contains("信息系统生命周期"));
		assertTrue(texts(offline).contains("软件工程概述"));
		click(offline, "信息系统生命周期");
		final ChArticleInfoActivity cached = next(offline);
		waitUntil(() -> ArticleTest.body(cached).contains("立项、开发、运维和消亡"));
		// The position 2 / 3 also comes back, so the chapter's article list was cached too.
		assertTrue(texts(cached).contains("2 / 3"));
	}

	@Test
	public void withNothingCachedAndTheServerDownHomeIsEmptyUntilARefreshReachesTheServer() throws Exception {
		server().stop();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no cache and no server, home shows its empty text.
		waitUntil(() -> texts(main).contains("暂无数据."));

		server().start(18080);
		// The refresh is run with pull(..., false) after the server has started again on port
		// 18080, and it fills the list.
		pull((PullToRefreshListView) main.findViewById(R.id.listView), false);
		waitUntil(() -> texts(main).contains("综合知识"));
	}

	@Test
	public void coursesAndChaptersAreFetchedAgainOnlyWhenTheServerStampChanges() {
		toChapter("综合知识", "第一章 基础概念");
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// The cached names are changed in the database directly, so the screens show the old names
		// only as long as nothing is fetched again.
		db.execSQL("UPDATE t_courses SET name=? WHERE courseId=?", new Object[] { "综合知识（旧）", 1 });
		db.execSQL("UPDATE t_chapters SET name=? WHERE chapterId=?", new Object[] { "第一章（旧）", 101 });
		db.close();

		restart();
		// After a restart with an unchanged server stamp, the old names are still shown; toChapter
		// would time out if they had been replaced.
		toChapter("综合知识（旧）", "第一章（旧）");

		// touch changes the server's stamp, yet a home screen opened right after the last sync
		// still shows the old name.
		server().touch();
		final MainActivity sameHour = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> texts(sameHour).contains("综合知识（旧）"));

		// Moving the last sync back 3 hours (3 * 3600 * 1000 = 10,800,000 ms) makes the changed
		// stamp count, so the next visit fetches again and finds the real names.
		ReflectionHelpers.setStaticField(ExamDataRepository.class, "lastSyncTime", new Date(System.currentTimeMillis() - 3 * 3600 * 1000));
		toChapter("综合知识", "第一章 基础概念");
	}
}
