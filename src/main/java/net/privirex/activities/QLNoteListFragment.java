/*
 * Lists the user's notes for a course in a pull-to-refresh list run by NoteListController. Refresh
 * and load-more come back through modelListener as flags 1 and 2 for loadPage. When data arrives,
 * contentLayout is revealed and the hint layer hidden; errors are shown in the hint layer. Tapping
 * a note opens the profile's note-detail screen for a result, passing the note and its index. When
 * that screen returns code 1, the returned index removes the row locally without reloading.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.AppConfig;
import net.privirex.answer.Holder;
import net.privirex.controllers.NoteListController;
import net.privirex.controls.HintLayerView;
import net.privirex.model.Course;
import net.privirex.model.Note;
import net.privirex.res.AppResources;
import net.privirex.views.ViewHelper;

public class QLNoteListFragment extends CourseFragment {	
	private View contentView;
	private LinearLayout contentLayout;
	private HintLayerView hintLayer;	
	
	private PullToRefreshListView refreshListView;
	
	/**
	 * Passed to every row builder and never changed in this fragment.
	 */
	private int sortType = 0;

	private NoteListController noteController;
	
	private NoteListController.NoteModelListener modelListener = new NoteListController.NoteModelListener() {
		@Override
		public void onRefresh() {
			loadNotes(1, false);
		}
		
		@Override
		public void onLoadMore() {
			loadNotes(2, false);
		}
		
		@Override
		public void onError(int code, int errCode, String errMsg) {
			hintLayer.showError(code, errCode, errMsg);
		}
		
		@Override
		public void onDataLoaded() {
			contentLayout.setVisibility(View.VISIBLE);
			hintLayer.setVisibility(View.GONE);
		}
	};
	
	private NoteListController.NoteViewListener viewListener = new NoteListController.NoteViewListener() {
		@Override
		public View onGetView(Holder<Note> holder, View resultView, ViewGroup parent) {
			return ViewHelper.getNoteItemView(
					getActivity(), resultView, parent, holder, sortType);		
		}

		@Override
		public void onClick(Holder<Note> holder, int index) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AppConfig.getInstance().getProfile().noteInfoActivityClass());
			intent.putExtra("note", holder.getValue());
			intent.putExtra("index", index);
			// Request code 0 is not checked in onActivityResult; only the result code matters.
			startActivityForResult(intent, 0);
		}		
	};
	
	private void loadNotes(int flag, boolean reload) {
		noteController.loadPage(getActivity(), flag); 
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is what the note-detail screen sends after deleting, together with its launching
		// intent, which still carries the index given to onClick. Other result codes leave the
		// list unchanged.
		if (resultCode == 1) {
			int noteIndex = data.getExtras().getInt("index");
			noteController.removeItem(noteIndex);
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
		// course is restored before the cached-view check, so it is updated even when the existing
		// view is returned.
		if (savedInstanceState != null) {
			course = (Course)savedInstanceState.getParcelable("course");
		}
		
		if (contentView != null) {
			return contentView;
		}
		
		contentView = inflater.inflate(AppResources.Layout.fragment_note_list, container, false);
		contentLayout = (LinearLayout)contentView.findViewById(AppResources.Id.contentLayout);
		hintLayer = (HintLayerView)contentView.findViewById(AppResources.Id.hintLayer);
		hintLayer.setOnActionListener(new HintLayerView.OnActionListener() {		
			@Override
			public void onRefresh() {
				loadNotes(1, true);
			}
		});
		
		refreshListView = (PullToRefreshListView)contentView.findViewById(
				AppResources.Id.listView);
		
		noteController = new NoteListController(getActivity(), 1);
		// The course is set before listeners are attached and the first page is requested.
		noteController.setCourse(course);
		noteController.setListeners(refreshListView, modelListener, viewListener);
		
		loadNotes(1, true);
		
		return contentView;
	}
}
