/*
 * Checks notes written on articles and questions. A note written while logged out is only kept on
 * the device, while one written while logged in also goes to the server. Notes appear in the
 * chapter and course note tabs, and the 我的笔记 screen lists, opens and deletes the server's notes.
 * Notes are written through NotePopup, which popup finds among the activity's windows and write
 * fills and submits. note saves one straight through ExamDataRepository. logIn signs a fixed
 * account up so later saves reach the server. Navigation to the course and chapter comes from
 * CourseChapterTest.
 */
package net.privirex.jobs;

import static net.privirex.AppTestSupport.chooseMenu;
import static net.privirex.AppTestSupport.click;
import static net.privirex.AppTestSupport.first;
import static net.privirex.AppTestSupport.next;
import static net.privirex.AppTestSupport.popupTexts;
import static net.privirex.AppTestSupport.popupView;
import static net.privirex.AppTestSupport.returnResult;
import static net.privirex.AppTestSupport.signUp;
import static net.privirex.AppTestSupport.texts;
import static net.privirex.AppTestSupport.waitUntil;
import static net.privirex.AppTestSupport.windows;
import static net.privirex.jobs.CourseChapterTest.tab;
import static net.privirex.jobs.CourseChapterTest.toChapter;
import static net.privirex.jobs.CourseChapterTest.toCourse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.privirex.ExamApi;
import net.privirex.ExamDataRepository;
import net.privirex.UserSession;
import net.privirex.activities.ChArticleInfoActivity;
import net.privirex.activities.ChapterMainActivity;
import net.privirex.activities.CourseMainActivity;
import net.privirex.activities.MainActivity;
import net.privirex.activities.MyNotesActivity;
import net.privirex.activities.NoteInfoActivity;
import net.privirex.activities.QLQuestionInfoActivity;
import net.privirex.controls.ChArticleWebView;
import net.privirex.model.Note;
import net.privirex.popups.NotePopup;
import net.privirex.res.R;

/** Jobs 7 and 8: taking notes on articles and questions, and the logged-in user's notes. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

	@Test
	public void notesAreKeptSentWhenLoggedInAndListedInTheChapterAndCourseNoteTabs() {
		final CourseMainActivity course = toCourse("综合知识");
		final ChapterMainActivity chapter = toChapter(course, "第一章 基础概念");
		waitUntil(() -> texts(chapter).contains("信息与信息化"));
		click(chapter, "信息与信息化");
		final ChArticleInfoActivity article = next(chapter);
		// The article body must have loaded before the note menu is used.
		waitUntil(() -> ArticleTest.body(article).contains("信息是客观事物"));

		NotePopup popup = openNote(article);
		// An empty note is refused with a prompt, whose OK button dismisses it. The note popup
		// stays open for the next write.
		write(popup, "");
		assertTrue(popupTexts().contains("内容不能为空！"));
		popupView().findViewById(R.id.okButton).performClick();
		write(popup, "信息的特征");
		// The popup closing is how the test knows the save has finished.
		waitUntil(() -> popup(article) == null);

		logIn();
		write(openNote(article), "生命周期四阶段");
		waitUntil(() -> popup(article) == null);
		// Only the note written after logging in reaches the server, and it must carry note id 2.
		List<Note> sent = ExamApi.getInstance().getMyNotes(1).getList();
		assertEquals(1, sent.size());
		assertEquals("生命周期四阶段", sent.get(0).getContent());
		assertEquals(2, sent.get(0).getNoteId());

		// tab switches the chapter to its question-bank tab and waits for the given question text.
		tab(chapter, R.id.qlibGroup, "信息具有可传递性。");
		click(chapter, "信息具有可传递性。");
		final QLQuestionInfoActivity question = next(chapter);
		write(openNote(question), "传递性");
		waitUntil(() -> popup(question) == null);

		// The chapter's note tab lists both article notes but not the note on the question. The
		// course's note tab lists all three.
		tab(chapter, R.id.noteGroup, "生命周期四阶段");
		assertTrue(texts(chapter).contains("信息的特征"));
		assertFalse(texts(chapter).contains("传递性"));
		tab(course, R.id.noteGroup, "传递性");
		assertTrue(texts(course).containsAll(Arrays.asList("信息的特征", "生命周期四阶段")));
		// The question's note was sent as well, so the server now holds two notes.
		assertEquals(2, ExamApi.getInstance().getMyNotes(1).getList().size());
	}

	@Test
	public void myNotesListsTheServerNotesOpensEachAndDeletesOne() {
		// Saved before anyone logs in, so this note stays only on the device and must not show in
		// the server's list below.
		note(2, 1003, "软件工程三要素");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.myGroup, "我的笔记");
		main.findViewById(R.id.myNoteLayout).performClick();
		// While logged out, the row only asks for a login.
		assertTrue(popupTexts().contains("请先登录"));

		logIn();
		note(1, 3, "信息特征易错");
		note(2, 1002, "四个阶段");
		main.findViewById(R.id.myNoteLayout).performClick();
		final MyNotesActivity mine = next(main);
		waitUntil(() -> texts(mine).containsAll(Arrays.asList("信息特征易错", "四个阶段")));
		assertFalse(texts(mine).contains("软件工程三要素"));

		click(mine, "信息特征易错");
		final NoteInfoActivity question = next(mine);
		waitUntil(() -> texts(question).contains("以下哪项不属于信息的特征？"));
		question.finish();

		click(mine, "四个阶段");
		final NoteInfoActivity article = next(mine);
		// The article note's body view is added to the layout once loaded, so the wait is for a
		// first child.
		waitUntil(() -> ((ViewGroup) article.findViewById(R.id.note_info_layout)).getChildCount() > 0);
		ChArticleWebView body = (ChArticleWebView) ((ViewGroup) article.findViewById(R.id.note_info_layout)).getChildAt(0);
		// The web view's last loaded HTML must contain the article text.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("立项、开发、运维和消亡"));
		// The action button deletes the note and finishes the screen. returnResult hands the
		// result back to 我的笔记, which must then drop that row.
		article.findViewById(R.id.actionBtn).performClick();
		waitUntil(() -> article.isFinishing());
		returnResult(article, mine);
		waitUntil(() -> !texts(mine).contains("四个阶段"));
		assertTrue(texts(mine).contains("信息特征易错"));

		List<Note> kept = ExamApi.getInstance().getMyNotes(1).getList();
		assertEquals(1, kept.size());
		assertEquals("信息特征易错", kept.get(0).getContent());
		List<String> local = new ArrayList<String>();
		// The local store keeps the offline note and the server note that was not deleted, in that
		// order, so the deletion removed the note on the device as well.
		for (Note note : new ExamDataRepository().getNotes(1, 0, 1).getList()) {
			local.add(note.getContent());
		}
		assertEquals(Arrays.asList("软件工程三要素", "信息特征易错"), local);
	}

	/** A note of course 1 on a question (type 1) or an article (type 2), saved as NotePopup saves it. */
	private static void note(int type, int entityId, String content) {
		Note note = new Note();
		note.setCourseId(1);
		note.setNoteType(type);
		note.setEntityId(entityId);
		note.setContent(content);
		note.setEntityName(content);
		new ExamDataRepository().saveNote(note);
	}

	/** Registers a user with the code the server sent, which logs the app in. */
	private static void logIn() {
		signUp("13900000009", "note-pass");
		assertTrue(UserSession.getInstance().isLoggedIn());
	}

	private static NotePopup openNote(Activity activity) {
		// Chooses the note action from the activity's menu and returns the popup it opened, or
		// null if none is showing.
		chooseMenu(activity.findViewById(R.id.menuBtn), R.id.action_note);
		return popup(activity);
	}

	private static NotePopup popup(Activity activity) {
		// Looks through each window of the activity and returns the first NotePopup it finds. null
		// means none is open, which the tests use to tell that a save has closed it.
		for (View window : windows(activity)) {
			NotePopup popup = first(window, NotePopup.class);
			if (popup != null) {
				return popup;
			}
		}
		return null;
	}

	private static void write(NotePopup popup, String text) {
		((EditText) popup.findViewById(R.id.note_editor)).setText(text);
		// Sets the editor's text and submits at once. An empty text gets the refusal prompt
		// instead of a save.
		popup.findViewById(R.id.submitBtn).performClick();
	}

	@Test
	public void aNoteSentWhenLoggedInKeepsTheServersIdOnItsOwnRow() {
		note(1, 3, "离线笔记");
		logIn();
		note(2, 1002, "同步笔记");
		List<Note> local = new ExamDataRepository().getNotes(1, 0, 1).getList();
		// The note saved while logged out has database id 0. The note sent after login has a
		// database id equal to the note id the server gave it.
		assertEquals(0, local.get(0).getDbId());
		assertEquals(local.get(1).getNoteId(), local.get(1).getDbId());
	}
}
