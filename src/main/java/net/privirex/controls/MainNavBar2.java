/*
 * A five-tab navigation bar whose tab groups call onTabSelected with the fixed indices 0 through
 * 4, in layout order course, test, qlib, res and my. Each tap restyles the previous tab as
 * unselected and the tapped tab as selected, then notifies the listener with the old and new
 * indices, and only then records the new index. The constructor applies no style itself, so the
 * starting look comes from the inflated layout.
 */
package net.privirex.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.res.AppResources;

public class MainNavBar2 extends LinearLayout {

	private OnTabClickListener tabClickListener;

	/**
	 * The index of the tab last styled as selected. It starts at 0, the course tab.
	 */
	private int selectedIndex = 0;

	private ImageView courseImage;
	private TextView courseText;

	private ImageView testImage;
	private TextView testText;

	private ImageView qlibImage;
	private TextView qlibText;

	private ImageView resImage;
	private TextView resText;

	private ImageView myImage;
	private TextView myText;

	public MainNavBar2(Context context) {
		this(context, null);
	}

	public MainNavBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated into this bar, so the returned view is the bar itself.
		View view = inflater.inflate(AppResources.Layout.view_mainnavbar2, this);

		courseImage = (ImageView) view.findViewById(AppResources.Id.courseImage);
		courseText = (TextView) view.findViewById(AppResources.Id.courseText);
		// Each group's click handler passes its own fixed index. Adding a tab needs a new index
		// here and a matching case in both switches of changeStyle.
		view.findViewById(AppResources.Id.courseGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabSelected(v, 0);
			}
		});

		testImage = (ImageView) view.findViewById(AppResources.Id.testImage);
		testText = (TextView) view.findViewById(AppResources.Id.testText);
		view.findViewById(AppResources.Id.testGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabSelected(v, 1);
			}
		});

		qlibImage = (ImageView) view.findViewById(AppResources.Id.qlibImage);
		qlibText = (TextView) view.findViewById(AppResources.Id.qlibText);
		view.findViewById(AppResources.Id.qlibGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabSelected(v, 2);
			}
		});

		resImage = (ImageView) view.findViewById(AppResources.Id.resImage);
		resText = (TextView) view.findViewById(AppResources.Id.resText);
		view.findViewById(AppResources.Id.resGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabSelected(v, 3);
			}
		});

		myImage = (ImageView) view.findViewById(AppResources.Id.myImage);
		myText = (TextView) view.findViewById(AppResources.Id.myText);
		view.findViewById(AppResources.Id.myGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabSelected(v, 4);
			}
		});

	}

	/**
	 * The restyle happens first, and the listener runs while the field still holds the previous
	 * tab. For example, with tab 1 selected and tab 4 tapped, the test tab turns gray, the my tab
	 * turns blue, the listener gets (view, 1, 4), and selectedIndex becomes 4. Tapping the
	 * selected tab again passes equal indices and leaves it selected.
	 */
	private void onTabSelected(View view, int tabIndex) {
		changeStyle(selectedIndex, tabIndex);
		if (tabClickListener != null) {
			tabClickListener.onClick(view, selectedIndex, tabIndex);
		}
		this.selectedIndex = tabIndex;
	}

	/**
	 * Can be called directly, but it does not change the field that tracks the selection. The
	 * parameter selectedIndex shadows that field. An index outside 0 to 4 matches no case, so that
	 * half of the restyle does nothing.
	 */
	public void changeStyle(int oldIndex, int selectedIndex) {
		switch (oldIndex) {
		case 0:
			courseImage.setImageResource(AppResources.Drawable.tab_course1);
			// Unselected tabs show their first icon and gray text (153, 153, 153).
			courseText.setTextColor(Color.rgb(153, 153, 153));
			break;
		case 1:
			testImage.setImageResource(AppResources.Drawable.tab_test1);
			testText.setTextColor(Color.rgb(153, 153, 153));
			break;
		case 2:
			qlibImage.setImageResource(AppResources.Drawable.tab_qlib1);
			qlibText.setTextColor(Color.rgb(153, 153, 153));
			break;
		case 3:
			resImage.setImageResource(AppResources.Drawable.tab_res1);
			resText.setTextColor(Color.rgb(153, 153, 153));
			break;
		case 4:
			myImage.setImageResource(AppResources.Drawable.tab_my1);
			myText.setTextColor(Color.rgb(153, 153, 153));
			break;
		}

		switch (selectedIndex) {
		case 0:
			courseImage.setImageResource(AppResources.Drawable.tab_course2);
			// The selected tab shows its second icon and blue text (0x01, 0x73, 0xAD).
			courseText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
			break;
		case 1:
			testImage.setImageResource(AppResources.Drawable.tab_test2);
			testText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
			break;
		case 2:
			qlibImage.setImageResource(AppResources.Drawable.tab_qlib2);
			qlibText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
			break;
		case 3:
			resImage.setImageResource(AppResources.Drawable.tab_res2);
			resText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
			break;
		case 4:
			myImage.setImageResource(AppResources.Drawable.tab_my2);
			myText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
			break;
		}
	}

	/**
	 * A null listener is allowed; taps then only restyle the tabs.
	 */
	public void setOnTabClickListener(OnTabClickListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

}
