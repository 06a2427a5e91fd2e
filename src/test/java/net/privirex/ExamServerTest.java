/*
 * Checks that the replacement exam server answers a request that ExamApi signs, and refuses a
 * hand-built one, using the app's own request classes.
 */
package net.privirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.net.request.ApiResponse;
import com.net.request.http.HttpRequest;

import net.privirex.model.Chapter;

/** The exam-server replacement as the app's own request code reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ExamServerTest {

	@Test
	public void answersASignedRequestAndRefusesABadSign() {
		ApiResponse<Chapter> chapters = ExamApi.getInstance().getChapters(2);
		assertEquals(0, chapters.getErrCode());
		assertEquals(2, chapters.getList().size());
		assertEquals(2, chapters.getList().get(1).getCourseId());

		// The raw URL goes to the port TestMyApplication starts the server on, with chknum=0
		// instead of the value ExamApi computes; any non-zero error code with a non-empty message
		// passes.
		ApiResponse<Object> forged = HttpRequest.fetch("http://localhost:18080/request/getchapters?cid=2&examid=10037&chknum=0");
		assertNotEquals(0, forged.getErrCode());
		assertFalse(forged.getErrMsg().isEmpty());
	}
}
