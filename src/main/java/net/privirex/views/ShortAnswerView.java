/*
 * Shows one short-answer question with a text editor for the user's answer, and builds that answer
 * on request. init needs the inherited question, number and view mode to be set first. It puts the
 * question text into either a TextView or a WebView, then adds a show/hide button in DEFAULT mode
 * or shows the answer at once in INFO mode. showAnswer appends the reference answer, an optional
 * explanation and, in DEFAULT mode, a row of correction buttons. The button's tag records whether
 * those views are showing, so the hide path knows what to remove.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.answer.Answer;
import net.privirex.answer.BasicAnswer;
import net.privirex.res.AppResources;
import net.privirex.controls.QLWebView;
import net.privirex.utils.StringUtil;
import net.privirex.ExamDataRepository;
import net.privirex.AppConfig;
import net.privirex.model.CorrectInfo;

public class ShortAnswerView extends QuestionView
{
	private EditText answerEditor;
	
	private ViewGroup contentLayout;
	
	private Button answerButton;

	private View answerView;
	
	private View explainView;
	
	/**
	 * Holds the correction button row that showAnswer adds, so the hide path can remove it.
	 */
	private LinearLayout correctLayout;
	
	/**
	 * Correction record from ExamDataRepository for this question and item, or null when none
	 * exists; the my-correct button shows it.
	 */
	private CorrectInfo myCorrect;
	
	public ShortAnswerView(Context context)
	{
		this(context, null);
	}

	public ShortAnswerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(AppResources.Layout.view_shortanswer, this, true);

		contentLayout = (ViewGroup)this.findViewById(AppResources.Id.question_view_layout);
		// Tapping the content area clears the editor's focus. answerEditor is assigned below,
		// before any click can arrive.
		contentLayout.setOnClickListener(new OnClickListener()
		{

			public void onClick(View view)
			{
				answerEditor.clearFocus();
			}
		});
		answerEditor = (EditText) this.findViewById(AppResources.Id.question_view_editor);
	}

	@Override
	public Answer getAnswer()
	{
		// Each call builds a new answer from the question, the score and the current editor text.
		BasicAnswer ans = new BasicAnswer();
		ans.setQuestion(question);
		ans.setScore(qstnScore);
		ans.setAnswer(answerEditor.getText().toString());
		return ans;
	}

	public void init()
	{
		TextView textView = (TextView) this.findViewById(AppResources.Id.question_view_textview);
		WebView webView = (WebView) this.findViewById(AppResources.Id.question_view_webview);

		String text = null;
		if (qstnNo != null && !qstnNo.equals(""))
		{
			text = String.format("%s.%s", qstnNo, question.getContent());
		}
		else
		{
			text = question.getContent();
		}
		// The content view that is not used is removed from the layout, leaving only the one that
		// holds the text.
		if (StringUtil.containsHtml(text))
		{
			webView.loadDataWithBaseURL("", addTableBorder(text), "text/html", "utf-8", "");
			webView.setVisibility(View.VISIBLE);
			contentLayout.removeView(textView);
		}
		else
		{
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
			contentLayout.removeView(webView);
		}

		if (this.viewMode == QuestionViewMode.DEFAULT)
		{
			answerButton = new Button(getContext());
			answerButton.setText(getContext().getString(AppResources.StringIds.button_showanswer));
			answerButton.setTextSize(16);
			// The tag is "0" while the answer is hidden and "1" while it is shown; showAnswer sets
			// "1", and the hide branch resets it to "0".
			answerButton.setTag("0");
			answerButton.setOnClickListener(new OnClickListener()
			{

				public void onClick(View v)
				{
					if (answerButton.getTag().equals("0"))
					{
						// With no listener the answer is shown directly; otherwise the listener
						// receives this view and decides.
						if (listener == null)
							showAnswer();
						else
							listener.onViewAnswer(ShortAnswerView.this);
					}
					else
					{
						// Hiding removes each view that showAnswer added and nulls its field, so
						// the next show adds fresh views instead of duplicates.
						if (explainView != null)
						{
							contentLayout.removeView(explainView);
							explainView = null;
						}
						if (answerView != null)
						{
							contentLayout.removeView(answerView);
							answerView = null;
						}
						if (correctLayout != null)
						{
							contentLayout.removeView(correctLayout);
							correctLayout = null;
						}
						answerButton.setTag("0");
						answerButton.setText(getContext().getString(AppResources.StringIds.button_showanswer));
					}
					// Offline mode is read from the tag after the branch, so it is on only if the
					// answer is showing once the click is handled. For example, if a listener does
					// not call showAnswer, the tag stays "0" and offline mode is turned off.
					AppConfig.getInstance().setOfflineMode("1".equals(answerButton.getTag()));
				}
			});
			LinearLayout layout = new LinearLayout(getContext());
			layout.setPadding(0, 16, 0, 0);
			layout.addView(answerButton);
			contentLayout.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		else if(this.viewMode == QuestionViewMode.INFO)
		{
			showAnswer();
		}
	}

	public void setAnswer(Answer ans)
	{
		// The editor is filled only for a non-null answer; a null answer leaves the typed text in
		// place.
		super.setAnswer(ans);
		if (ans != null)
			answerEditor.setText(ans.getAnswer());
	}

	public void showAnswer()
	{
		if (!StringUtil.containsHtml(question.getAnswers()))
		{
			TextView textView = new TextView(getContext());
			textView.setText(getContext().getString(AppResources.StringIds.info_referanswer) + question.getAnswers());
			textView.setPadding(0, 8, 0, 8);
			textView.setTextSize(16);
			contentLayout.addView(textView);
			answerView = textView;
		}			
		else
		{
			WebView webView = new QLWebView(getContext());
			webView.loadDataWithBaseURL("", addTableBorder(question.getAnswers()), "text/html", "utf-8", "");
			contentLayout.addView(webView);
			answerView = webView;
		}
		// An empty explanation skips this block and leaves explainView null.
		if (!question.getExplain().equals(""))
		{
			if (!StringUtil.containsHtml(question.getExplain()))
			{
				TextView textView = new TextView(getContext());
				textView.setText(getContext().getString(AppResources.StringIds.info_explain) + question.getExplain());
				textView.setPadding(0, 8, 0, 8);
				textView.setTextSize(16);
				contentLayout.addView(textView);
				explainView = textView;
			}
			else
			{
				WebView webView = new QLWebView(getContext());
				webView.loadDataWithBaseURL("", addTableBorder(question.getExplain()), "text/html", "utf-8", "");
				contentLayout.addView(webView);
				explainView = webView;
			}
		}
		// Only DEFAULT mode has the answer button that init creates, so only then are its tag and
		// text flipped and the correction row added.
		if (this.viewMode == QuestionViewMode.DEFAULT)
		{
			answerButton.setTag("1");
			answerButton.setText(getContext().getString(AppResources.StringIds.button_hideanswer));
			Button correctButton = new Button(getContext());
			correctButton.setText(getContext().getString(AppResources.StringIds.button_correct));
			correctButton.setTextSize(16);
			correctButton.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					showCorrectPopup();
				}
			});

			correctLayout = new LinearLayout(getContext());
			correctLayout.setPadding(0, 16, 0, 0);
			correctLayout.addView(correctButton);
			// A second button is added only when a stored correction exists for this question id
			// and item number.
			myCorrect = (new ExamDataRepository()).getCorrectInfo(question.getId(), itemNo);
			if (myCorrect != null)
			{
				Button myCorrectButton = new Button(getContext());
				myCorrectButton.setText(getContext().getString(AppResources.StringIds.button_mycorrect));
				myCorrectButton.setTextSize(16);
				myCorrectButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View view)
					{
						showCorrectInfo(myCorrect);
					}
				});
				correctLayout.addView(myCorrectButton);
			}
			contentLayout.addView(correctLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
