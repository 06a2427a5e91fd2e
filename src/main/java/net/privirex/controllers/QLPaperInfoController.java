/*
 * Loads one test paper in the background and presents it as a flat list mixing section headers and
 * questions. loadPaper builds the first section's rows on the main thread, then chains
 * loadNextSection, which appends the remaining sections one at a time through SectionLoadTask. All
 * sections share the controller's questionIndex counter, so each question row carries a paper-wide
 * running number that is handed to the view listener on click. bindViews must be called before
 * loadPaper, because the load callback uses the list view and both listeners.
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
import com.net.request.ApiResponse;
import com.net.request.SdkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.privirex.ExamDataRepository;
import net.privirex.model.TestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;

public class QLPaperInfoController {

    /**
     * One row of the paper list: type 0 rows carry a section title, type 1 rows carry a question
     * and its running index.
     */
    public static class PaperItem {
        private int type;
        private String title;
        private TestPaperQuestion question;
        /**
         * Zero-based position of the question across the whole paper, not within its section; left
         * at 0 for header rows.
         */
        private int index;

        public PaperItem(int type, TestPaperQuestion question){
            this.type = type;
            this.question = question;
        }

        public PaperItem(int type, String title){
            this.type = type;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setIndex(int seq) {
            index = seq;
        }

        public TestPaperQuestion getQuestion() {
            return question;
        }

        public int getType() {
            return type;
        }
    }

    private class PaperAdapter extends ArrayAdapter<PaperItem> {

        private HashMap<String, String> tagCache;

        public PaperAdapter(Context context, int resource, List<PaperItem> items) {
            super(context, resource, items);
            tagCache = new HashMap<String, String>();
        }

        @Override
        public int getViewTypeCount () {
            // Two view types match the two PaperItem types, 0 and 1; getItemViewType returns the
            // type directly, so the type must stay within that range.
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled () {
            return false;
        }

        /**
         * Header rows (type 0) are disabled, so the list delivers clicks only for question rows.
         */
        @Override
        public boolean isEnabled(int i) {
            return getItem(i).getType() != 0;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent){
            PaperItem paperItem = getItem(position);
            // Row views come entirely from the PaperViewListener stored by bindViews.
            return viewListener.onGetView(paperItem, view, parent);
        }
    }

    /**
     * The paper first gets the modified value stored for its id, and loadTestPaper then works from
     * that paper object.
     */
    private class PaperLoadTask extends ApiRequestTask<TestPaper, Integer, TestPaper> {
        @Override
        protected ApiResponse<TestPaper> doInBackground(TestPaper... params) {
            ExamDataRepository repository = new ExamDataRepository();
            TestPaper paper = params[0];
            paper.setModified(repository.getTestPaperModified(paper.getId()));
            return repository.loadTestPaper(paper);
        }
    }

    /**
     * Builds the rows for one section off the main thread; onPostExecute hands them to the
     * listener on the main thread.
     */
    private class SectionLoadTask extends AsyncTask<Integer, Integer, List<PaperItem>> {
        private TaskListener<List<PaperItem>> listener;

        @Override
        protected List<PaperItem> doInBackground(Integer... params) {
            int sectionIdx = params[0];
            List<PaperItem> paperItems = new ArrayList<PaperItem>();
            // Reads the paper and advances the shared questionIndex from the background thread,
            // which is why loadNextSection starts a section only after the previous one has
            // finished.
            TestPaperSection sec = getPaper().getSections().get(sectionIdx);
            // Header first, then the section's questions, the same layout loadPaper builds for
            // section 0.
            paperItems.add(new PaperItem(0, sec.getTitle()));
            for (TestPaperQuestion question : sec.getQuestions()) {
                PaperItem item = new PaperItem(1, question);
                item.setIndex(questionIndex);
                paperItems.add(item);
                questionIndex++;
            }
            return paperItems;
        }

        @Override
        protected void onPostExecute(List<PaperItem> items) {
            deliverItems(items);
        }

        protected void deliverItems(List<PaperItem> items) {
            if (listener != null) {
                listener.onComplete(items);
            }
        }

        public void setListener(TaskListener<List<PaperItem>> listener) {
            this.listener = listener;
        }
    }

    /**
     * Backing list of the adapter, so rows added here appear after notifyDataSetChanged.
     */
    private List<PaperItem> items;
    private PaperAdapter adapter;
    private ListView listView;

    private TestPaper paper;
    private PaperModelListener modelListener;
    private PaperViewListener viewListener;
    /**
     * Index of the last section whose rows were requested; questionIndex is the next running
     * number to hand out.
     */
    private int sectionIndex;
    private int questionIndex;

    public QLPaperInfoController(TestPaper paper){
        this.paper = paper;
    }

    public TestPaper getPaper() {
        return paper;
    }

    public void loadPaper(final Context context){
        // Counters and rows are reset so a reload numbers questions from 0 again and builds a
        // fresh adapter.
        questionIndex = 0;
        sectionIndex = 0;
        items = new ArrayList<PaperItem>();
        adapter = null;
        PaperLoadTask task = new PaperLoadTask();
        task.setup(context, new ApiRequestTask.ResponseListener<TestPaper>() {
            @Override
            public void onResponse(ApiResponse<TestPaper> r) {
                if (r.getErrCode() == 0) {
                    // The loaded paper replaces the one held so far, and getPaper returns it from
                    // now on.
                    paper = r.getData();
                    // A paper with no sections is reported to the listener, removed from the
                    // repository and sent as error text with its id.
                    if (paper.getSections().size() == 0) {
                        modelListener.onError(0, 0, "试卷数据错误，请稍后再试。");
                        new ExamDataRepository().deleteTestPaper(paper.getId());
                        SdkClient.getInstance().reportErrorText("试卷数据错误，ID="+paper.getId());
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        // Section 0 is built here; a first section of three questions adds a
                        // header and items indexed 0, 1 and 2, leaving questionIndex at 3.
                        TestPaperSection sec = paper.getSections().get(0);
                        items.add(new PaperItem(0, sec.getTitle()));
                        for (TestPaperQuestion question : sec.getQuestions()) {
                            PaperItem item = new PaperItem(1, question);
                            item.setIndex(questionIndex);
                            items.add(item);
                            questionIndex++;
                        }
                        if (adapter == null) {
                            adapter = new PaperAdapter(context, android.R.layout.simple_list_item_1, items);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        modelListener.onDataLoaded();
                        // Further sections load in the background, started only after
                        // onDataLoaded.
                        if (paper.getSections().size() > 1) {
                            loadNextSection();
                        }
                    }
                } else {
                    modelListener.onError(r.getCode(), r.getErrCode(), r.getErrMsg());
                }
            }
        });
        task.execute(paper);
    }

    public void bindViews(ListView listView, final PaperModelListener listener, final PaperViewListener viewListener){
        this.listView = listView;
        this.modelListener = listener;
        this.viewListener = viewListener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes items directly because this list has no extra rows; header rows
                // never arrive here since isEnabled rejects them.
                PaperItem item = items.get(position);
                viewListener.onClick(paper, item.index);
            }
        });
    }

    /**
     * Loads the sections after the first strictly in order: each completion appends its rows and
     * calls this again. With three sections, sectionIndex goes 0, 1, 2 and stops once it equals
     * size minus one, so no section loads twice.
     */
    public void loadNextSection() {
        if (sectionIndex < paper.getSections().size()-1) {
            sectionIndex++;
            SectionLoadTask sectionTask = new SectionLoadTask();
            sectionTask.setListener(new TaskListener<List<PaperItem>>() {
                @Override
                public void onComplete(List<PaperItem> sectionItems) {
                    items.addAll(sectionItems);
                    adapter.notifyDataSetChanged();
                    loadNextSection();
                }
            });
            sectionTask.execute(sectionIndex);
        }
    }

    public interface PaperModelListener {
        void onDataLoaded();
        void onError(int code, int errCode, String errMsg);
    }

    public interface PaperViewListener {
        /**
         * parent is typed as View, and the adapter passes its ViewGroup here.
         */
        View onGetView(PaperItem item, View view, View parent);
        void onClick(TestPaper paper, int questionIndex);
    }

    public interface TaskListener<T> {
        void onComplete(T result);
    }
}
