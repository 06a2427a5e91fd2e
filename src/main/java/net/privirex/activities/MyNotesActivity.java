/*
 * Lists the user's notes in a pull-to-refresh list and lets a note be opened and removed. A
 * NoteListController, built with the value 2, loads the pages. The model listener maps refresh to
 * mode 1 and load-more to mode 2 and updates the hint layer. A row tap opens the note info screen
 * with the note and its list index. A result code of 1 from any started screen removes the item at
 * the returned index.
 */
package net.privirex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.answer.Holder;
import net.privirex.res.AppResources;
import net.privirex.controllers.NoteListController;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.TitleBar;
import net.privirex.model.Note;
import net.privirex.views.ViewHelper;

public class MyNotesActivity extends Activity 
{
	private HintLayerView hintLayer;
    private PullToRefreshListView listView;
    private NoteListController noteController;
    private int viewMode = 0;
    
    /**
     * Pulls and the hint-layer retry all reach the controller's loadPage through here.
     */
    private void loadNotes(int mode, boolean forceFetch)
    {
    	noteController.loadPage(this, mode);
    }
    
    private NoteListController.NoteModelListener modelListener = new NoteListController.NoteModelListener() 
    {
		@Override
		public void onRefresh() 
		{
			loadNotes(1, false);
		}
		
		@Override
		public void onLoadMore() 
		{
			loadNotes(2, false);
		}

		@Override
		public void onDataLoaded() 
		{
			hintLayer.setVisibility(View.GONE);
		}

		@Override
		public void onError(int code, int errCode, String errMsg) 
		{
			hintLayer.showError(code, errCode, errMsg);
		}
    };
    
    private NoteListController.NoteViewListener viewListener = new NoteListController.NoteViewListener() 
    {
		@Override
		public View onGetView(final Holder<Note> noteHolder, View convertView, ViewGroup parent) 
		{
			// Row building is left to ViewHelper, with viewMode passed as the display mode.
			return ViewHelper.getNoteItemView(MyNotesActivity.this, convertView, parent, noteHolder, viewMode);
		}

		@Override
		public void onClick(Holder<Note> noteHolder, int index) 
		{
			Intent intent = new Intent();
			intent.setClass(MyNotesActivity.this, AppConfig.getInstance().getProfile().noteInfoActivityClass());
			// The index is sent out and read back in onActivityResult, so it must still point at
			// the same row when that screen returns.
			intent.putExtra("note", noteHolder.getValue());
			intent.putExtra("index", index);
			startActivityForResult(intent, 0);
		}
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// The request code is not checked: any screen that returns 1 triggers removal, and data
    	// must then carry an "index" extra. Result code 1 differs from RESULT_OK, which is -1.
    	if(resultCode == 1)
    	{
    		Bundle bundle = data.getExtras();
    		int index = bundle.getInt("index");
    		noteController.removeItem(index);
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layout.activity_my_notes);

		TitleBar titleBar = (TitleBar)findViewById(AppResources.Id.titleBar);
    	titleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyNotesActivity.this.finish();
			}
		});
    	
		hintLayer = (HintLayerView)findViewById(AppResources.Id.hintLayer);
        hintLayer.setOnActionListener(new HintLayerView.OnActionListener() 
        {
			@Override
			public void onRefresh() 
			{
				loadNotes(1, true);
			}
		});
        
        listView = (PullToRefreshListView)findViewById(AppResources.Id.listView);
        // Assigned before the first loadNotes call, which uses it.
        noteController = new NoteListController(this, 2);
        noteController.setListeners(listView, modelListener, viewListener);
        
        loadNotes(1, true);
	}
}
