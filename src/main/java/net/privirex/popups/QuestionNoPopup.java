/*
 * A popup showing a grid of question numbers for jumping within a test. showQuestions fills the
 * grid from a list of paper questions, and each cell keeps its question as the view tag.
 * highlightQuestions then recolours the visible cells: blue for the current position, green for
 * answered questions and black for the rest. PopupFactory attaches the click handling.
 */
package net.privirex.popups;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import net.privirex.res.AppResources.Id;
import net.privirex.res.AppResources.Layout;
import net.privirex.model.TestPaperQuestion;

/**
 * 试题编号对话框。
 */
public class QuestionNoPopup extends LinearLayout {
	private GridView questionGrid;
	
	public QuestionNoPopup(Context context) {
		this(context, null);
	}
	
	public QuestionNoPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(Layout.popup_question_no, this, true);
		
		questionGrid = (GridView) findViewById(Id.question_no_gridview);
	}
	
	private class QuestionNoAdapter extends ArrayAdapter<TestPaperQuestion> {
		public QuestionNoAdapter(Context context, int textViewResourceId,
				List<TestPaperQuestion> entitys) {
			super(context, textViewResourceId, entitys);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a fresh black cell, so colours set by highlightQuestions must be
			// applied again after the grid redraws or scrolls.
			TextView textView = new TextView(getContext());
			// Labels are one-based: position 0 shows "1".
			textView.setText(String.format("%d", position + 1));
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(Color.WHITE);
			textView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, GridView.LayoutParams.WRAP_CONTENT));
			textView.setMinHeight(44);
			textView.setMinWidth(44);
			// The tag holds the question so highlightQuestions can read its key.
			textView.setTag(this.getItem(position));
			return textView;
		}
	}
	
	/**
	 * 设置已经回答的试题。
	 */
	public void highlightQuestions(int current, Set<String> answered) {
		// Only child views that currently exist are visited. Child index i shows question
		// position i plus the grid's first visible position.
		int num = questionGrid.getChildCount();
		for (int i = 0; i < num; i++) {
			TextView textView = (TextView) questionGrid.getChildAt(i);
			TestPaperQuestion paperQuestion = (TestPaperQuestion) textView.getTag();
			
			// The current-position check comes first, so the current question stays blue even if
			// it is answered. For example, with first visible position 10, child 2 is position 12
			// and turns blue when current is 12.
			if (current == questionGrid.getFirstVisiblePosition() + i) {
				textView.setTextColor(Color.BLUE);
			} else if (answered.contains(paperQuestion.getKey())) {
				textView.setTextColor(Color.GREEN);
			} else {
				textView.setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * 设置试题列表。
	 */
	public void showQuestions(List<TestPaperQuestion> questions) {
		// The layout id only satisfies the ArrayAdapter constructor; getView builds its own cells.
		QuestionNoAdapter adapter = new QuestionNoAdapter(getContext(), android.R.layout.simple_list_item_1, questions);
		questionGrid.setAdapter(adapter);
	}

	/**
	 * 获取GridView。
	 */
	public GridView getGridView() {
		return questionGrid;
	}
	
	public interface QuestionNoListener {
		void onClose();
		void onGoto(int position);
	}
}
