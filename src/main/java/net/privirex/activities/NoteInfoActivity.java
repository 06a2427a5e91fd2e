/*
 * Shows one saved note: its text, plus the question or chapter article it refers to, loaded in the
 * background. The note comes from the intent or from saved state. Note type 1 loads a Question by
 * entity id and inserts a QuestionView. Note type 2 fetches a ChapterArticle and shows it in a web
 * view whose image taps open an image screen. The title-bar action deletes the note and returns
 * result code 1 with the launching intent. The images field is shared between the article response
 * and the image-tap handler.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;
import com.net.request.CallbackAsyncTask;

import net.privirex.AppConfig;
import net.privirex.ExamDataRepository;
import net.privirex.controls.ChArticleWebView;
import net.privirex.controls.TitleBar;
import net.privirex.model.ChapterArticle;
import net.privirex.model.Note;
import net.privirex.model.Question;
import net.privirex.res.AppResources;
import net.privirex.utils.StringUtil;
import net.privirex.views.QuestionView;

public class NoteInfoActivity extends Activity {
	private Note note;
	private String[] images;
	
	/**
	 * doInBackground casts the raw varargs array to Note[], so execute must be given a Note[]; an
	 * Object[] would fail the cast.
	 */
	private class NoteDeleteTask extends CallbackAsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return deleteNote((Note[])params);
		}
		
		protected Integer deleteNote(Note... params) {
			return new ExamDataRepository().deleteNote(params[0]);
		}		
	}	
	
	private class QuestionLoadTask extends CallbackAsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// As with NoteDeleteTask, execute must be given an Integer[] for this cast to succeed.
			return loadQuestion((Integer[])params);
		}
		
		protected Question loadQuestion(Integer... params) {
			return new ExamDataRepository().getQuestion(params[0]);
		}		
	}
	
	private class ArticleLoadTask extends ApiRequestTask {
		@Override
		protected Object doInBackground(Object... params) {
			return loadArticle((Integer[])params);
		}
		
		/**
		 * Runs the article fetch off the main thread; the listener checks the response's error
		 * code before using the data.
		 */
		protected ApiResponse<ChapterArticle> loadArticle(Integer... params) {
			return new ExamDataRepository().getChapterArticle(params[0].intValue());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.activity_note_info);
		
		if (savedInstanceState == null) {
			note = (Note)getIntent().getExtras().getParcelable("note");
		} else {
			note = (Note)savedInstanceState.getParcelable("note");
		}
		
		final ViewGroup container = (ViewGroup)findViewById(
			AppResources.Id.note_info_layout);
		
		TitleBar title = (TitleBar)findViewById(AppResources.Id.titleBar);
		title.setBackListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				NoteInfoActivity.this.finish();
			}
		});
		
		title.setActionListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				NoteDeleteTask deleteTask = new NoteDeleteTask();
				// The value returned by the repository's delete is not checked; the screen closes
				// on any result.
				deleteTask.setListener(new CallbackAsyncTask.ResultListener<Integer>() {
					@Override
					public void onResult(Integer result) {
						// Returning the launching intent hands back the "index" extra the note
						// list put there, so the caller knows which row to drop.
						NoteInfoActivity.this.setResult(1, getIntent());
						NoteInfoActivity.this.finish();
					}
				});
				deleteTask.execute(new Note[]{note});
			}
		});
		
		((TextView)findViewById(AppResources.Id.note_info_summary)).setText(note.getContent());
		
		// Type 1 treats the entity id as a question id and type 2 as a chapter article id; any
		// other type shows only the note text.
		if (note.getNoteType() == 1) {
			QuestionLoadTask questionTask = new QuestionLoadTask();
			questionTask.setListener(new CallbackAsyncTask.ResultListener<Question>() {
				@Override
				public void onResult(Question question) {
					QuestionView questionView = AppConfig.getInstance().getQuestionService()
						.createQuestionView(question, NoteInfoActivity.this);
					container.addView(questionView);
					questionView.init();
				}
			});
			questionTask.execute(new Integer[]{Integer.valueOf(note.getEntityId())});
		} else if (note.getNoteType() == 2) {
			ArticleLoadTask articleTask = new ArticleLoadTask();
			articleTask.setup(this, new ApiRequestTask.ResponseListener<ChapterArticle>() {			
				@Override
				public void onResponse(ApiResponse<ChapterArticle> response) {
					// Only error code 0 renders the article; any other code leaves the area empty
					// with no message.
					if (response.getErrCode() == 0) {
						final ChArticleWebView articleView = new ChArticleWebView(NoteInfoActivity.this);
						container.addView(articleView);
						
						ChapterArticle article = response.getData();
						
						if (!StringUtil.isEmpty(article.getImages())) {
							// The image list is split on semicolons. For example, "a.png;b.png"
							// gives two entries, reached by tap indices 0 and 1.
							images = article.getImages().split(";");
						}
						
						// Empty base and history URLs; the content is loaded as UTF-8 HTML.
						articleView.loadDataWithBaseURL("", article.getContent(), "text/html", "utf-8","");
						articleView.setOnImageClickListener(new ChArticleWebView.OnImageClickListener() {								
							@Override
							public void showImage(int index) {
								// Ignores taps that arrive before any images are set, or with an
								// index outside the split list. For example, index 2 with two
								// images does nothing.
								if (images != null && index >= 0 && index < images.length) {
									Intent intent = new Intent();
									intent.setClass(NoteInfoActivity.this, 
										AppConfig.getInstance().getProfile().chArticleImageActivityClass());
									intent.putExtra("imageUrl", images[index]);
									startActivity(intent);
								}
							}
						});
					}
				}
			});
			articleTask.execute(new Integer[]{Integer.valueOf(note.getEntityId())});
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("note", note);
	}
}
