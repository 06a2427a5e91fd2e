/*
 * Loads one test paper in the background and shows it in a ListView, with a section title row
 * followed by that section's question rows. loadPaper fetches the paper, fills the list with the
 * first section and sets the adapter. loadNextSection then appends each later section in turn, and
 * each section's result starts the load of the next one. Questions get a running number across all
 * sections, kept in questionIndex, and the click handler passes that number back to the view
 * listener. setListeners must be called before the paper arrives, because the response handler
 * uses the list view and both listeners.
 */
package net.privirex.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.net.request.ApiRequestTask;
import com.net.request.ApiRequestTask.ResponseListener;
import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import net.privirex.ExamDataRepository;
import net.privirex.model.RTestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;

public class ResPaperController {
	/**
	 * Hands a section's rows from SectionLoadTask back to loadNextSection in onPostExecute, which
	 * AsyncTask runs on the UI thread.
	 */
	private interface DataCallback<T> {
		public void onResult(T data);
	}

	private ResPaperModelListener modelListener;
	private ResPaperViewListener viewListener;
	private RTestPaper paper;
	private int paperId;
	private List<PaperItem> items;
	private PaperItemAdapter adapter;
	/**
	 * sectionIndex is the last section whose rows were added, and questionIndex is the number the
	 * next question row will get; loadPaper resets both and each loaded section advances them.
	 */
	private int sectionIndex, questionIndex;
	private ListView listView;

	private class PaperItemAdapter extends ArrayAdapter<PaperItem> {
		public PaperItemAdapter(Context context, int resource,
				List<PaperItem> objects) {
			super(context, resource, objects);
		}

		/**
		 * Returning false makes ListView ask isEnabled for each row, so section title rows can't
		 * be selected or clicked.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			PaperItem item = getItem(position);
			return item.getType() == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The view listener builds the row views; the adapter only supplies the item.
			PaperItem item = getItem(position);
			return viewListener.onGetView(item, convertView, parent);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			PaperItem item = getItem(position);
			return item.getType() == 0 ? false : true;
		}
	}

	private class PaperLoadTask extends ApiRequestTask {
		/**
		 * Runs on the background thread and uses only the first id passed to execute.
		 */
		protected ApiResponse<RTestPaper> fetchPaper(Integer... paperId) {
			return new ExamDataRepository().loadResource(paperId[0],
					RTestPaper.class);
		}

		@Override
		protected Object doInBackground(Object[] paperId) {
			return fetchPaper((Integer[]) paperId);
		}
	}

	/**
	 * One list row: either a section title (type 0, title set) or a question (type 1, question
	 * set, numbered by the controller); title rows keep number 0.
	 */
	public static class PaperItem {
		private int type;
		private TestPaperQuestion question;
		private String title;
		private int number;

		public PaperItem(int type, String title) {
			this.type = type;
			this.title = title;
		}

		public PaperItem(int type, TestPaperQuestion question) {
			this.type = type;
			this.question = question;
		}

		public String getTitle() {
			return title;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public TestPaperQuestion getQuestion() {
			return question;
		}

		public int getType() {
			return type;
		}
	}

	public interface ResPaperViewListener {
		public View onGetView(PaperItem item, View convertView, View parent);

		public void onClick(RTestPaper paper, int section);
	}

	public interface ResPaperModelListener {
		public void onDataLoaded(int section);

		public void onError(int code, int errCode, String errMsg);
	}

	public RTestPaper getPaper() {
		return paper;
	}

	/**
	 * Restarts the numbering and the row list, then starts the fetch; rows appear only in the
	 * response handler, and only when errCode is 0.
	 */
	public void loadPaper(final Context context, int resId) {
		questionIndex = 0;
		sectionIndex = 0;
		this.items = new ArrayList<ResPaperController.PaperItem>();
		PaperLoadTask loadTask = new PaperLoadTask();
		loadTask.setup(context, new ResponseListener<RTestPaper>() {
			@Override
			public void onResponse(ApiResponse<RTestPaper> response) {
				if (response.getErrCode() == 0) {
					paper = response.getData();
					// The stored paper id is taken from the response's extra value, not from
					// resId.
					paperId = (Integer) response.getExtra();
					TestPaperSection section = paper.getSections().get(0);
					items.add(new PaperItem(0, section.getTitle()));
					// Numbering starts at 0, so a first section with three questions gives a title
					// row plus questions 0, 1 and 2, and questionIndex is left at 3 for the next
					// section.
					for (TestPaperQuestion question : section.getQuestions()) {
						PaperItem item = new PaperItem(1, question);
						item.setNumber(questionIndex);
						items.add(item);
						questionIndex++;
					}
					listView.setVisibility(View.VISIBLE);
					adapter = new PaperItemAdapter(context,
							android.R.layout.simple_list_item_1, items);
					listView.setAdapter(adapter);
					// 1 signals that the first section is on screen; loadNextSection reports 2 for
					// each later section.
					modelListener.onDataLoaded(1);
					if (paper.getSections().size() > 1) {
						loadNextSection();
					}
				} else {
					modelListener.onError(response.getCode(),
							response.getErrCode(), response.getErrMsg());
				}
			}
		});
		loadTask.execute(new Integer[] { resId });
	}

	public void setListeners(ListView listView,
			ResPaperModelListener modelListener,
			final ResPaperViewListener viewListener) {
		this.listView = listView;
		this.modelListener = modelListener;
		this.viewListener = viewListener;
		// Disabled title rows don't raise clicks, and no header views are added here, so position
		// indexes items directly.
		this.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The question's own index, counted across sections without the header rows.
						viewListener.onClick(paper, items.get(position).number);
					}
				});
	}

	public int getPaperId() {
		return paperId;
	}

	/**
	 * Each finished section calls this again until sectionIndex reaches the last section, so
	 * sections load strictly one after another. It needs paper and adapter, which exist only after
	 * loadPaper has succeeded.
	 */
	public void loadNextSection() {
		if (sectionIndex < paper.getSections().size() - 1) {
			sectionIndex++;
			SectionLoadTask sectionTask = new SectionLoadTask();
			sectionTask.setCallback(new DataCallback<List<PaperItem>>() {
				@Override
				public void onResult(List<PaperItem> data) {
					// The new rows go into the same list the adapter holds, so
					// notifyDataSetChanged is enough to show them.
					items.addAll(data);
					adapter.notifyDataSetChanged();
					modelListener.onDataLoaded(2);
					loadNextSection();
				}
			});
			sectionTask.execute(new Integer[] { sectionIndex });
		}
	}

	private class SectionLoadTask extends AsyncTask {
		private DataCallback<List<PaperItem>> callback;

		/**
		 * Builds the rows on the background thread and continues questionIndex from the previous
		 * section: after questions 0 to 2, a second section with two questions gets 3 and 4.
		 */
		protected List<PaperItem> loadSection(Integer... section) {
			List<PaperItem> sectionItems = new ArrayList<PaperItem>();
			TestPaperSection paperSection = paper.getSections().get(
					section[0].intValue());
			sectionItems.add(new PaperItem(0, paperSection.getTitle()));
			for (TestPaperQuestion question : paperSection.getQuestions()) {
				PaperItem item = new PaperItem(1, question);
				item.setNumber(questionIndex);
				sectionItems.add(item);
				questionIndex++;
			}
			return sectionItems;
		}

		protected void deliverResult(List<PaperItem> result) {
			if (callback != null)
				callback.onResult(result);
		}

		public void setCallback(DataCallback<List<PaperItem>> callback) {
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object[] section) {
			return loadSection((Integer[]) section);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((List<PaperItem>) result);
		}
	}
}
