/*
 * Lists the notes of the current chapter inside a chapter host, with pull-to-refresh and paging
 * handled by a NoteListController. The controller gets the chapter, course and both listeners
 * before the first page is loaded. Its model callbacks map refresh to page 1 and load-more to page
 * 2, and a successful load makes the content layout visible and hides the hint layer. Tapping a
 * note opens the profile's note detail screen for a result, and a result code of 1 removes that
 * note from the list by the index sent out with it.
 */
package net.privirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.privirex.answer.Holder;
import net.privirex.res.AppResources;
import net.privirex.controllers.NoteListController;
import net.privirex.controllers.NoteListController.NoteModelListener;
import net.privirex.controllers.NoteListController.NoteViewListener;
import net.privirex.controls.HintLayerView;
import net.privirex.controls.HintLayerView.OnActionListener;
import net.privirex.AppConfig;
import net.privirex.model.Note;
import net.privirex.views.ViewHelper;

public class ChNoteListFragment extends ChapterFragment {

	private View rootView;
	private LinearLayout contentLayout;
	private HintLayerView hintLayer;
	private PullToRefreshListView listView;
	private NoteListController controller;
	
	/**
	 * Style code passed to ViewHelper for every note row; nothing in this class changes it from 0.
	 */
	private int noteItemStyle = 0;
	
	private NoteModelListener noteModelListener = new NoteModelListener() {
		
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
	
	private NoteViewListener noteViewListener = new NoteViewListener() {
		
		@Override
		public void onClick(Holder<Note> holder, int index) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AppConfig.getInstance().getProfile().noteInfoActivityClass());
			// The index goes out with the note and is read back from the result data in
			// onActivityResult to remove the matching row.
			intent.putExtra("note", holder.getValue());
			intent.putExtra("index", index);
			startActivityForResult(intent, 0);
		}
		
		@Override
		public View onGetView(Holder<Note> holder, View view, ViewGroup parent) {
			return ViewHelper.getNoteItemView(getActivity(), view, parent, holder, noteItemStyle);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			this.course = savedInstanceState.getParcelable("course");
			this.chapter = savedInstanceState.getParcelable("chapter");
		}
		if (this.rootView != null) {
			return this.rootView;
		}
		
		this.rootView = inflater.inflate(AppResources.Layout.fragment_note_list, container, false);
		
		this.contentLayout = (LinearLayout) this.rootView.findViewById(AppResources.Id.contentLayout);
		this.hintLayer = (HintLayerView) this.rootView.findViewById(AppResources.Id.hintLayer);
		this.hintLayer.setOnActionListener(new OnActionListener() {
			
			@Override
			public void onRefresh() {
				loadNotes(1, true);
			}
		});
		this.listView = (PullToRefreshListView) this.rootView.findViewById(AppResources.Id.listView);
		
		// Chapter and course are set before setListeners and the first loadPage call, so the
		// controller has both when the first page is requested.
		this.controller = new NoteListController(this.getActivity(), 1);
		this.controller.setChapter(this.chapter);
		this.controller.setCourse(this.course);
		this.controller.setListeners(this.listView, this.noteModelListener, this.noteViewListener);
		
		loadNotes(1, true);
		return this.rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled; data must then carry the index that was sent out. For
		// example, a returned index of 3 passes 3 to removeItem.
		if (resultCode == 1) {
			int index = data.getExtras().getInt("index");
			controller.removeItem(index);
		}
	}
	
	private void loadNotes(int page, boolean showProgress) {	
		controller.loadPage(getActivity(), page);
	}
}
