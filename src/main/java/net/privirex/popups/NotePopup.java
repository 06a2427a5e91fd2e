/*
 * A popup for writing a note on a question. showNote must be called before save, because it
 * supplies the Note that save fills with the editor text and sends through UserController.
 * PopupFactory wires the close and submit buttons to a NoteListener.
 */
package net.privirex.popups;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.privirex.res.AppResources.Id;
import net.privirex.res.AppResources.Layout;
import net.privirex.res.AppResources.StringIds;
import net.privirex.controllers.UserController;
import net.privirex.controls.MessageBox;
import net.privirex.controls.ProgressBox;
import net.privirex.model.Note;
import net.privirex.utils.StringUtil;

/**
 * 试题笔记界面。
 */
public class NotePopup extends LinearLayout {
	private ProgressBox progressBox;
	private EditText noteEditor;
	private Note note;

	public NotePopup(Context context) {
		this(context, null);
	}
	
	public NotePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(Layout.popup_note, this, true);
		
		noteEditor = (EditText) findViewById(Id.note_editor);
		// Because the context is cast to Activity, the popup must be built with an Activity.
		progressBox = new ProgressBox((Activity) context);
	}
	
	/**
	 * 初始化界面。
	 */
	public void showNote(Note note) {
		this.note = note;
		
		if (noteEditor != null)
			noteEditor.setText(note.getContent());
	}
	
	/**
	 * 保存笔记记录。
	 */
	public void save(final NoteListener listener) {
		String content = noteEditor.getText().toString();
		// Content that StringUtil.isEmpty rejects stops the save with a message, and nothing is
		// sent.
		if (StringUtil.isEmpty(content)) {
			MessageBox.show((Activity) getContext(), "内容不能为空！");
			return;
		}
		
		progressBox.show(getContext().getString(StringIds.info_progressing));

		// The note is updated in place before the request, so its content changes even if the save
		// fails.
		note.setContent(content);

		UserController uc = new UserController();
		uc.saveNote(getContext(), note, new UserController.UserActionListener() {
			@Override
			public void onError(String error) {
				progressBox.dismiss();
				MessageBox.show((Activity) getContext(), error);
			}

			@Override
			public void onSuccess(Object obj) {
				progressBox.dismiss();
				// The success result is cast to Integer and passed on as the saved record id.
				if (listener != null) listener.onSaved(note, (Integer) obj);
			}
		});
	}
	
	public interface NoteListener {
		void onClose();
		void onSaved(Note note, int recordId);
	}
}
