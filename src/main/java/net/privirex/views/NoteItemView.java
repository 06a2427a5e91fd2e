/*
 * List row for one note held in a Holder: doLayout fills in the note text and picks the row's form
 * by its index. Row 0 shows an indicator image and no check box; every other row shows a check box
 * whose changes are written to the holder's selected flag, so the holder, not the view, keeps the
 * selection.
 */
package net.privirex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.answer.Holder;
import net.privirex.res.AppResources;
import net.privirex.model.Note;

public class NoteItemView extends LinearLayout {
	private TextView contentText;
	private ImageView indicatorImage;
	private CheckBox checkBox;
	private Holder<Note> holder;
	
	public NoteItemView(Context context) {
		this(context, null);
	}
	
	public NoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				AppResources.layout.listview_check_item,
				this, true);
		contentText = (TextView)findViewById(AppResources.id.listview_item_text);
		indicatorImage = (ImageView)findViewById(AppResources.id.listview_item_indicator);
		checkBox = (CheckBox)findViewById(AppResources.id.listview_item_check);
	}
	
	public void doLayout(Holder<Note> holder, int index) {
		this.holder = holder;
		contentText.setText(holder.getValue().getContent());
		if (index == 0) {
			indicatorImage.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
		}
		else {
			indicatorImage.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			// The listener reads the holder field rather than the argument, so a reused row
			// reports to whichever holder doLayout set last.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					NoteItemView.this.holder.setSelected(isChecked);
				}
			});
		}
	}
	
	public void setChecked(boolean checked) {
		// When the state changes this fires the listener set in doLayout, if any, so the holder's
		// selected flag follows.
		checkBox.setChecked(checked);
	}
}
