/*
 * Builds the three popups and connects their buttons and grid to the caller's listener: close
 * controls call onClose, the correction submit calls submit, the note submit calls save, and a
 * grid cell calls onGoto. The popups are returned unpopulated, so the caller still has to call
 * showQuestion, showNote or showQuestions.
 */
package net.privirex.popups;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import net.privirex.res.AppResources.Id;

/**
 * 创建一些常用的对话框，如纠错对话框等。
 */
public class PopupFactory {
	/**
	 * 创建纠错对话框。
	 */
	public static CorrectPopup createCorrectPopup(Context context, final CorrectPopup.CorrectListener listener) {
		final CorrectPopup popup = new CorrectPopup(context);
		
		ImageView closeBtn = (ImageView) popup.findViewById(Id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so callers must pass one.
				listener.onClose();
			}
		});
		
		Button submitBtn = (Button) popup.findViewById(Id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.submit(listener);
			}
		});
		
		return popup;
	}
	
	/**
	 * 创建笔记录入的对话框。
	 */
	public static NotePopup createNotePopup(Activity activity, final NotePopup.NoteListener listener) {
		final NotePopup popup = new NotePopup(activity);
		
		ImageView closeBtn = (ImageView) popup.findViewById(Id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClose();
			}
        });
		
		Button submitBtn = (Button) popup.findViewById(Id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.save(listener);
			}
        });
		
		return popup;
	}

	/**
	 * 编号选择调用显示界面。
	 */
	public static QuestionNoPopup createQuestionNoPopup(Activity activity, final QuestionNoPopup.QuestionNoListener listener) {
		final QuestionNoPopup popup = new QuestionNoPopup(activity);
		
		GridView gridview = popup.getGridView();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position is zero-based, while the number shown on the cell is position
				// plus one.
				listener.onGoto(position);
			}
		});
		
		// Here closing is bound to the whole dialog frame rather than to a close button.
		popup.findViewById(Id.dialog_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClose();
			}
		});
		
		return popup;
	}
}
