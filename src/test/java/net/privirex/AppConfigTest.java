package net.privirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.privirex.activities.ResArticleDetailActivity;
import net.privirex.model.ChapterArticle;
import net.privirex.model.Resource;

/** The rules of AppConfig that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void decryptsTheServersArticleBody() {
		ExamDataRepository repository = new ExamDataRepository();
		ChapterArticle article = repository.getChapterArticles(101, 1).getList().get(0);
		assertEquals(0, repository.loadChapterArticleContent(article).getErrCode());
		assertTrue(article.getContent().contains("<"));
		assertTrue(article.getImages().endsWith("a1001.png"));
		assertEquals("", AppConfig.getInstance().decrypt(null));
	}

	@Test
	public void gatesOnlyThePapersInTheNotFreeList() {
		new ExamDataRepository().getTestPapers(1, "", "", 1);
		assertTrue(AppConfig.getInstance().isFreeQuestion(502));
		assertFalse(AppConfig.getInstance().isFreeQuestion(501));
	}

	@Test
	public void profileOpensEachKindsScreenAndNothingForKind9() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Resource resource = new Resource();
		resource.setKind(9);
		AppConfig.getInstance().getProfile().openResource(resource, activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		resource.setKind(2);
		AppConfig.getInstance().getProfile().openResource(resource, activity);
		assertEquals(ResArticleDetailActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
