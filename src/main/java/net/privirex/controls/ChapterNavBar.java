/*
 * Tab bar for a chapter screen with three tabs inflated from a layout: index 0 for the article
 * group, 1 for qlib and 2 for note. A tap greys the previous tab and highlights the tapped one,
 * reports both indices to the listener, then records the new selection. init stores the chapter
 * and shows the qlib tab when the chapter's question flag is 1.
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
import net.privirex.model.Chapter;

public class ChapterNavBar extends LinearLayout {

    private ImageView articleImage;
    private TextView articleText;
    private View qlibGroup;
    private ImageView qlibImage;
    private TextView qlibText;
    private ImageView noteImage;
    private TextView noteText;

    private OnTabClickListener tabClickListener;
    /**
     * Starts at 0, so the first tap restyles the article tab as the one being left.
     */
    private int selectedTab = 0;

    private Chapter chapter;


    public ChapterNavBar(Context context) {
        this(context, null);
    }

    public ChapterNavBar(Context context, AttributeSet attrs){
        super(context, attrs);

        // Inflating with this view as root attaches the layout's children directly to the bar, so
        // v is the bar itself.
        View v = LayoutInflater.from(context).inflate(AppResources.Layout.view_chapternavbar, this);

        articleImage = (ImageView) v.findViewById(AppResources.Id.articleImage);
        articleText = (TextView) v.findViewById(AppResources.Id.articleText);
        v.findViewById(AppResources.Id.articleGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These indices must match the cases in changeStyle: article is 0, qlib is 1 and
                // note is 2.
                onTabSelected(v, 0);
            }
        });

        qlibImage = (ImageView) v.findViewById(AppResources.Id.qlibImage);
        qlibText = (TextView) v.findViewById(AppResources.Id.qlibText);
        qlibGroup = v.findViewById(AppResources.Id.qlibGroup);
        qlibGroup.setOnClickListener(new View.OnClickListener() {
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
                onTabSelected(v, 2);
            }
        });
    }

    /**
     * Order matters. The listener gets the old index before selectedTab is overwritten, so moving
     * from article to note reports (v, 0, 2). Tapping the tab that is already selected still
     * restyles it and reports equal indices, for example (v, 1, 1).
     */
    private void onTabSelected(View v, int index){
        changeStyle(selectedTab, index);

        if(tabClickListener != null)
            tabClickListener.onClick(v, selectedTab, index);

        selectedTab = index;
    }

    /**
     * Two independent switches: the first greys the last tab with #999999 and the second tints the
     * new tab #0173AD. An index outside 0 to 2 simply skips its switch. Calling this directly does
     * not update selectedTab.
     */
    public void changeStyle(int last, int index){
        switch(last){
            case 0:
                articleImage.setImageResource(AppResources.Drawable.tab_course1);
                articleText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                break;
            case 1:
                qlibImage.setImageResource(AppResources.Drawable.tab_qlib1);
                qlibText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                break;
            case 2:
                noteImage.setImageResource(AppResources.Drawable.tab_note1);
                noteText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                break;
        }

        switch(index){
            case 0:
                articleImage.setImageResource(AppResources.Drawable.tab_course2);
                articleText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
                break;

            case 1:
                qlibImage.setImageResource(AppResources.Drawable.tab_qlib2);
                qlibText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
                break;

            case 2:
                noteImage.setImageResource(AppResources.Drawable.tab_note2);
                noteText.setTextColor(Color.rgb(0x01, 0x73, 0xAD));
                break;
        }
    }


    public void init(Chapter chapter){
        this.chapter = chapter;

        // This only ever makes the qlib tab visible. Any other flag value leaves its visibility as
        // the layout or an earlier call left it, so reusing the bar for a chapter without
        // questions keeps the tab shown.
        if(chapter.getHasQstn() == 1){
            qlibGroup.setVisibility(View.VISIBLE);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener){
        tabClickListener = listener;
    }

}
