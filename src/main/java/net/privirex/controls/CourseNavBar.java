/*
 * Tab bar for a course screen with four tabs built from an inflated layout. The indices do not
 * follow the order the groups are wired: test is 0, qlib 1, cht 2 and note 3. A tap greys the
 * previous tab, highlights the new one, reports old and new indices to the listener, then stores
 * the new one as selected. init shows or hides the cht tab according to the course's chapter flag.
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
import net.privirex.model.Course;

public class CourseNavBar extends LinearLayout {

    private ImageView testImage;
    private TextView testText;
    private ImageView qlibImage;
    private TextView qlibText;
    private ImageView noteImage;
    private TextView noteText;
    private ImageView chtImage;
    private TextView chtText;
    private View chtGroup;

    private OnTabClickListener tabClickListener;
    /**
     * Starts at 0, so the first tap greys the test tab as the one being left.
     */
    private int selectedTab = 0;

    private Course course;


    public CourseNavBar(Context context) {
        this(context, null);
    }

    public CourseNavBar(Context context, AttributeSet attrs){
        super(context, attrs);

        // With this view as root, inflate attaches the children to the bar and returns the bar
        // itself.
        View v = LayoutInflater.from(context).inflate(AppResources.Layout.view_coursenavbar, this);

        testImage = (ImageView) v.findViewById(AppResources.Id.testImage);
        testText = (TextView) v.findViewById(AppResources.Id.testText);
        v.findViewById(AppResources.Id.testGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(v, 0);
            }
        });

        qlibImage = (ImageView) v.findViewById(AppResources.Id.qlibImage);
        qlibText = (TextView) v.findViewById(AppResources.Id.qlibText);
        v.findViewById(AppResources.Id.qlibGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(v, 1);
            }
        });

        noteImage = (ImageView) v.findViewById(AppResources.Id.noteImage);
        noteText = (TextView) v.findViewById(AppResources.Id.noteText);
        v.findViewById(AppResources.Id.noteGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Note is index 3 and the cht group below is 2, matching the cases in changeStyle.
                // Keep these click indices and both switches in step when adding or reordering
                // tabs.
                onTabSelected(v, 3);
            }
        });

        chtImage = (ImageView) v.findViewById(AppResources.Id.chtImage);
        chtText = (TextView) v.findViewById(AppResources.Id.chtText);
        chtGroup = v.findViewById(AppResources.Id.chtGroup);
        chtGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelected(v, 2);
            }
        });
    }

    /**
     * The listener sees the previous index before selectedTab changes, so going from test to cht
     * reports (v, 0, 2). A repeat tap reports equal indices and restyles the same tab twice.
     */
    private void onTabSelected(View v, int index){
        changeStyle(selectedTab, index);

        if(tabClickListener != null)
            tabClickListener.onClick(v, selectedTab, index);

        selectedTab = index;
    }

    /**
     * The first switch greys the last tab with #999999 and the second tints the new one #0173AD.
     * Values outside 0 to 3 fall through both switches untouched. This does not update selectedTab
     * when called directly.
     */
    public void changeStyle(int last, int index){
        switch(last){
            case 0:
                testImage.setImageResource(AppResources.Drawable.tab_test1);
                testText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                break;
            case 1:
                qlibImage.setImageResource(AppResources.Drawable.tab_qlib1);
                qlibText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                break;
            case 2:
                chtImage.setImageResource(AppResources.Drawable.tab_chapter1);
                chtText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                break;
            case 3:
                noteImage.setImageResource(AppResources.Drawable.tab_note1);
                noteText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                break;
        }

        switch(index){
            case 0:
                testImage.setImageResource(AppResources.Drawable.tab_test2);
                testText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
                break;

            case 1:
                qlibImage.setImageResource(AppResources.Drawable.tab_qlib2);
                qlibText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
                break;

            case 2:
                chtImage.setImageResource(AppResources.Drawable.tab_chapter2);
                chtText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
                break;

            case 3:
                noteImage.setImageResource(AppResources.Drawable.tab_note2);
                noteText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
                break;
        }
    }

    public void init(Course course){
        this.course = course;

        // Both branches set visibility, so the cht tab follows each course passed in. Hiding it
        // leaves selectedTab alone, so if 2 was selected, the next tap greys the hidden tab.
        if(course.getHasChapter() == 1){
            chtGroup.setVisibility(View.VISIBLE);
        }else{
            chtGroup.setVisibility(View.GONE);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener){
        tabClickListener = listener;
    }

}
