/*
 * Shows one ChoiceItem as an icon plus text and keeps the icon in step with the item's type and
 * state. setItem must be called before setOptionState, since both read the item. setItem picks how
 * to render the text (HTML with remote images, HTML without images, or plain text) and then draws
 * the icon. setOptionState changes the shared item itself, so an owner that later reads getItem()
 * sees the new state.
 */
package net.privirex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.ImageLoader;
import net.privirex.res.AppResources;

public class ChoiceItemView extends LinearLayout {
	private ChoiceItem item;
	private ImageView imageView;
	private TextView textView;
	/**
	 * Position of the option in its list; the owner sets it and maps it to a letter.
	 */
	private int optionIndex;
	
	public ChoiceItemView(Context context) {
		this(context, null);
	}
	
	public ChoiceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(AppResources.layout.view_choiceitem,
				this, true);
		imageView = (ImageView)findViewById(AppResources.id.choiceitem_image);
		textView = (TextView)findViewById(AppResources.id.choiceitem_text);
	}
	
	private void refreshIcon() {
		// Type 0 draws a radio button and any other type a check box; state 1 shows the checked
		// form and any other state the empty one.
		if(item.getOptionType() == 0)
			imageView.setImageResource(item.getOptionState() == 1 ? 
					AppResources.drawable.radiobtn_chk :
					AppResources.drawable.radiobtn);
		else
			imageView.setImageResource(item.getOptionState() == 1 ? 
					AppResources.drawable.checkbtn_chk :
					AppResources.drawable.checkbtn);
	}
	
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// An empty LevelListDrawable is returned at once so Html has something to place; the
			// bitmap is added later as level 1.
			final LevelListDrawable drawable = new LevelListDrawable();
			// ImageLoader fetches the image off the UI thread; the text is set again once it arrives.
			// On any failure the image stays empty.
			new ImageLoader(getContext()).loadImage(source, new ImageLoader.ImageLoadListener() {
				@Override
				public void onImageLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						drawable.addLevel(1, 1, new BitmapDrawable(getResources(), bitmap));
						drawable.setLevel(1);
						// Without bounds the drawable would lay out at zero size, so they are
						// taken from the bitmap's own size.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						textView.setText(textView.getText());
					}
				}
			});
			return drawable;
		}
	};
	
	public ChoiceItem getItem() {
		return item;
	}
	
	public int getOptionIndex() {
		return optionIndex;
	}
	
	public void setItem(ChoiceItem item) {
		this.item = item;
		// Only text with <img> needs the image getter; the listed inline tags get plain
		// Html.fromHtml, and text with none of them is shown as is, tags included.
		if (item.getOptionText().contains("<img"))
			textView.setText(Html.fromHtml(item.getOptionText(), imageGetter, null));
		else if (item.getOptionText().contains("<u>") ||
				item.getOptionText().contains("<b>") ||
				item.getOptionText().contains("<i>") ||
				item.getOptionText().contains("<strike>") ||
				item.getOptionText().contains("<sub>") ||
				item.getOptionText().contains("<sup>"))
			textView.setText(Html.fromHtml(item.getOptionText()));
		else
			textView.setText(item.getOptionText());
		// The icon shows the state the item holds.
		refreshIcon();
	}
	
	public void setOptionIndex(int index){
		optionIndex=index;
	}
	
	public void setOptionState(int state) {
		// Radio items move only to the requested state and skip the redraw when it is unchanged;
		// check-box items ignore the argument and flip between 0 and 1.
		if(item.getOptionType() == 0) {
			if(item.getOptionState() == state) return;
			item.setOptionState(state);
		}
		else
			item.setOptionState(item.getOptionState() == 1 ? 0 : 1);
		refreshIcon();
	}
}
