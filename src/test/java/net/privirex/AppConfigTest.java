/*
 * Checks that a chapter article's content comes back readable after AppConfig.decrypt, and that
 * decrypt turns null into an empty string.
 */
package net.privirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.privirex.model.ChapterArticle;

/** AppConfig.decrypt on the data path: the server's RC4 fields read as plain text. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void decryptsTheServersArticleBody() {
		ExamDataRepository repository = new ExamDataRepository();
		ChapterArticle article = repository.getChapterArticles(101, 1).getList().get(0);
		// The errCode must be 0 before content and images are inspected. The '<' check shows only
		// that markup came through, not the exact text.
		assertEquals(0, repository.loadChapterArticleContent(article).getErrCode());
		assertTrue(article.getContent().contains("<"));
		assertTrue(article.getImages().endsWith("a1001.png"));
		assertEquals("", AppConfig.getInstance().decrypt(null));
	}
}
