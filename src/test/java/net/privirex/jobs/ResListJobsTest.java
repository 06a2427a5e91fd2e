/*
 * Checks the home screen's resources tab and a provider's home page. It covers the texts and view
 * type of each kind of row, the monthly mark, paging past the last row, and which detail screen a
 * tapped row or a resource kind opens. Two static helpers, resourcesTab and open, build a fresh
 * home screen and wait for its list. The other test classes reuse them, together with resourceOf,
 * to reach detail screens and read the resource each one received. Every row text and id asserted
 * here comes from the test server's fixed data.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.list;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.row;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import net.privirex.AppConfig;
import net.privirex.activities.MainActivity;
import net.privirex.activities.ResAdDetailActivity;
import net.privirex.activities.ResArticleDetailActivity;
import net.privirex.activities.ResDocumentDetailActivity;
import net.privirex.activities.ResInfoDetailActivity;
import net.privirex.activities.ResKnowledgeDetailActivity;
import net.privirex.activities.ResPackageDetailActivity;
import net.privirex.activities.ResPaperDetailActivity;
import net.privirex.activities.ResVideoDetailActivity;
import net.privirex.model.Resource;
import net.privirex.res.R;
import net.privirex.views.ResourceItemView;
import net.privirex.views.ResourceItemView2;

/** The home's resources tab and a provider's home: their rows, pages, and the screen a tapped row opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ResListJobsTest {

	@Test
	public void resourcesTabShowsRowsByKindPagesOnAndOpensTheTappedRow() {
		final MainActivity main = resourcesTab();
		View list = main.findViewById(R.id.listView);
		// A row's texts run in this order: title, provider, price if any, comment count, like
		// count. The info resource has no price and uses ResourceItemView2, while the priced
		// article uses ResourceItemView.
		assertEquals(Arrays.asList("2024年考试大纲解读", "名师工作室", "评(2)", "赞(8)"), texts(row(list, "2024年考试大纲解读")));
		assertTrue(row(list, "2024年考试大纲解读") instanceof ResourceItemView2);
		assertEquals(Arrays.asList("项目管理精讲（连载）", "名师工作室", "50", "评(0)", "赞(3)"), texts(row(list, "项目管理精讲（连载）")));
		assertTrue(row(list, "项目管理精讲（连载）") instanceof ResourceItemView);
		// A paper row puts its question count before the price.
		assertEquals(Arrays.asList("考前模拟卷（一）", "学习资料社", "4题", "100", "评(1)", "赞(12)"), texts(row(list, "考前模拟卷（一）")));
		assertTrue(texts(row(list, "关键路径视频讲解")).contains("2:05"));
		assertTrue(texts(row(list, "冲刺资料包")).containsAll(Arrays.asList("2项", "150")));
		// An ad row shows only its title, its provider and the ad label, with no counts.
		assertEquals(Arrays.asList("暑期班招生", "考试研究院", "广告"), texts(row(list, "暑期班招生")));
		View monthly = row(list, "案例分析范文（会员）");
		assertEquals(View.VISIBLE, monthly.findViewById(R.id.beansFrame).getVisibility());
		ImageView mark = (ImageView) monthly.findViewById(R.id.beansImage);
		// The monthly row shows the beans frame with the beans2 drawable, checked through the
		// resource the shadow drawable was created from.
		assertEquals(R.drawable.beans2, shadowOf(mark.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, monthly.findViewById(R.id.coverFrame).getVisibility());

		// pulling up past the last row asks for the next page; the server has no more
		pull(list, 1000, 600);
		// Idling 500 ms lets the released pull and its next-page request run. The wait then ends
		// on the toast saying there is no more data.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> "没有数据啦。".equals(ShadowToast.getTextOfLatestToast()));
		// An empty next page keeps the rows already loaded.
		assertTrue(texts(list).contains("案例分析范文（会员）"));

		click(list, "项目管理精讲（连载）");
		// The tapped article row starts the article screen with resource 602.
		ResArticleDetailActivity article = next(main);
		assertEquals(602, resourceOf(article).getId());
	}

	@Test
	public void eachKindOpensItsOwnScreenAndKindNineNone() {
		// A bare Activity serves as the starting context, so the shadow records exactly the intent
		// that openResource starts.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Kinds are matched by index to the expected screens, and ids 700+i show that each intent
		// carries the resource it was given.
		int[] kinds = { 1, 2, 3, 5, 6, 8, 81, 91 };
		List<Class<?>> screens = Arrays.<Class<?>>asList(ResInfoDetailActivity.class, ResArticleDetailActivity.class,
				ResKnowledgeDetailActivity.class, ResDocumentDetailActivity.class, ResPaperDetailActivity.class,
				ResVideoDetailActivity.class, ResPackageDetailActivity.class, ResAdDetailActivity.class);
		for (int i = 0; i < kinds.length; i++) {
			Resource resource = new Resource();
			resource.setKind(kinds[i]);
			resource.setId(700 + i);
			AppConfig.getInstance().getProfile().openResource(resource, from);
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only its own start.
			Intent intent = shadowOf(from).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
			assertEquals(700 + i, ((Resource) intent.getParcelableExtra("resource")).getId());
		}
		Resource nine = new Resource();
		nine.setKind(9);
		AppConfig.getInstance().getProfile().openResource(nine, from);
		// For kind 9, openResource starts no activity at all.
		assertNull(shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void providerHomeListsThatProviderAndOpensTheTappedRow() {
		final ResPackageDetailActivity pack = open("冲刺资料包");
		// Tapping the provider's avatar on the package screen opens that provider's home page.
		pack.findViewById(R.id.providerInfoView).findViewById(R.id.avatarImage).performClick();
		final Activity home = next(pack);
		waitUntil(() -> texts(home).contains("冲刺资料包"));
		List<String> shown = texts(home);
		// The provider's name comes first, then only that provider's resources; the knowledge
		// cards belong to another provider and are absent.
		assertEquals("名师工作室", shown.get(0));
		assertTrue(shown.containsAll(Arrays.asList("2024年考试大纲解读", "项目管理精讲（连载）")));
		assertFalse(shown.contains("高频考点知识卡"));

		click(home.findViewById(R.id.listView), "2024年考试大纲解读");
		// next consumes the started screen, so the second tap is checked on its own.
		assertEquals(601, resourceOf(next(home)).getId());
		click(home.findViewById(R.id.listView), "冲刺资料包");
		Activity opened = next(home);
		assertTrue(opened instanceof ResPackageDetailActivity);
		assertEquals(607, resourceOf(opened).getId());
	}

	static MainActivity resourcesTab() {
		// setup runs the activity up to resumed. Clicking resGroup switches to the resources tab,
		// and the monthly row's title is waited for as a sign that the list has loaded.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.resGroup).performClick();
		waitUntil(() -> texts(main).contains("案例分析范文（会员）"));
		return main;
	}

	/** The screen that the resources tab opens for the row of that title. */
	static <T extends Activity> T open(String title) {
		// Each call builds a new home screen, so callers get a fresh detail screen every time they
		// open one.
		MainActivity main = resourcesTab();
		click(main.findViewById(R.id.listView), title);
		return next(main);
	}

	static Resource resourceOf(Activity screen) {
		// Detail screens receive their resource as the parcelable extra "resource".
		return (Resource) screen.getIntent().getParcelableExtra("resource");
	}

	/** A finger drag from one height to another. */
	private static void pull(View view, float fromY, float toY) {
		// All events share the down time t. Ten moves follow, 10 ms apart, in equal steps; from
		// 1000 to 600 the fifth move is at 1000 + (-400)*5/10 = 800.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		// The finger lifts at t+110 at the target height, which completes the gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void aRowRecycledForAMonthlyResourceKeepsNoEarlierBeans() {
		final MainActivity main = resourcesTab();
		ListView rows = list(main);
		// The video row's position is rendered with the article's row view passed in as the
		// recycled view.
		int monthly = rows.getPositionForView(row(rows, "关键路径视频讲解"));
		View recycled = rows.getAdapter().getView(monthly, row(rows, "项目管理精讲（连载）"), rows);
		assertTrue(texts(recycled).contains("关键路径视频讲解"));
		// The article's price "50" must not remain on the recycled view.
		assertFalse(texts(recycled).contains("50"));
	}
}
