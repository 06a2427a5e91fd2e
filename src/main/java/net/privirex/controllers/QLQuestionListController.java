/*
 * Manages a paged, filterable list of questions shown in a pull-to-refresh list. Course, chapter
 * and filter values collect in one Condition, which loadQuestions hands to a request task that
 * asks ExamDataRepository for one page. The response callback appends to or replaces the shared
 * questions list, switches between an empty placeholder adapter and QuestionAdapter, and then
 * tells the model listener. bindListView must run before the first load, because the callback uses
 * the views and listeners it stores. A pull from the top or bottom only calls back into the model
 * listener, which is expected to call loadQuestions.
 */
package net.privirex.controllers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import net.privirex.EmptyListAdapter;
import net.privirex.ExamDataRepository;
import net.privirex.model.Chapter;
import net.privirex.model.Course;
import net.privirex.model.Question;

public class QLQuestionListController {
    private Chapter chapter;
    private Course course;
    private QuestionViewListener viewListener;
    private QuestionModelListener modelListener;
    /**
     * Request state reused across loads; its page field holds the last page requested, starting at
     * 1.
     */
    private Condition condition;
    /**
     * One backing list for the whole controller: the adapter wraps this instance, and click
     * callbacks receive it directly.
     */
    private ArrayList<Question> questions;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Null while nothing or the empty placeholder is shown, which tells the callback to build a
     * fresh adapter for the next non-empty page.
     */
    private QuestionAdapter adapter;
    private Context context;
    private ListView listView;

    public QLQuestionListController(Context context) {
        this.context = context;
        this.questions = new ArrayList<Question>();
        this.condition = new Condition();
        condition.page = 1;
    }

    /**
     * Any page other than 1 means "next page", so the argument only chooses refresh versus load
     * more. Example: page is 3, and a call with 2 or with 5 both request page 4; if page 4 comes
     * back empty, page drops back to 3 so the next load more asks for 4 again.
     */
    public void loadQuestions(final Context context, int page) {
        if (page == 1) condition.page = 1;
        else condition.page++;
        QuestionLoadTask task = new QuestionLoadTask();
        task.setup(context, new ApiRequestTask.ResponseListener<Question>() {
            @Override
            public void onResponse(ApiResponse<Question> response) {
                if (response.getErrCode() == 0) {
                    pullToRefreshView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);

                    // Only a successful first page replaces the list, so the old rows stay visible
                    // while a refresh is loading and after a failed one.
                    if (condition.page == 1 && questions.size() > 0) questions.clear();

                    int count = 0;
                    List<Question> addedQuestions = response.getList();
                    if ((addedQuestions != null) && (!addedQuestions.isEmpty())) {
                        count = addedQuestions.size();
                        questions.addAll(addedQuestions);
                    } else if (condition.page > 1) {
                        // An empty later page means there is nothing more, so the counter steps
                        // back and the next load more asks for the same page number.
                        condition.page--;
                    }

                    // Three outcomes: a first page with no rows shows the placeholder, new rows
                    // reuse or create the adapter, and an empty later page only shows a short
                    // toast and leaves the list unchanged.
                    if (condition.page == 1 && questions.isEmpty()) {
                        listView.setAdapter(new EmptyListAdapter(context));
                        adapter = null;
                    } else if (count > 0) {
                        // The adapter wraps the questions list itself, so later addAll and clear
                        // calls appear through notifyDataSetChanged, a new adapter only after the placeholder.
                        if (adapter == null) {
                            adapter = new QuestionAdapter(context, android.R.layout.simple_list_item_1, questions);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(context, "没有数据啦。", Toast.LENGTH_SHORT).show();
                    }

                    // Called for every successful response, empty ones included; onRefreshComplete
                    // below runs after both success and error, so the pull indicator stops either
                    // way.
                    modelListener.onDataLoaded();
                } else {
                    // A failed load-more rolls the page back too, so the next one asks for it again.
                    if (condition.page > 1) condition.page--;
                    modelListener.onError(response.getCode(), response.getErrCode(), response.getErrMsg());
                }
                pullToRefreshView.onRefreshComplete();
            }
        });
        task.execute(condition);
    }

    public void bindListView(PullToRefreshListView pullToRefreshView, final QuestionModelListener modelListener, final QuestionViewListener viewListener) {
        this.pullToRefreshView = pullToRefreshView;
        this.modelListener = modelListener;
        this.viewListener = viewListener;

        // BOTH allows pulling from either end; the mode of the current pull decides between
        // refresh and load more.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Puts the current date and time, in abbreviated form, into the pull header as the
                // last-updated label.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL) ;
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    modelListener.onRefresh();
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    modelListener.onLoadMore();
                }
            }
        });

        this.listView = pullToRefreshView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one before it is passed on, so row 1
                // maps to index 0; the listener gets the whole list to pick from.
                viewListener.onClick(questions, position - 1);
            }
        });
    }

    /**
     * Only stores the filters; they take effect on the next loadQuestions call, and a call with
     * page 1 is what drops rows fetched under the old filters.
     */
    public void setFilterTexts(String keyword, String years, String types) {
        condition.keyword = keyword;
        condition.years = years;
        condition.types = types;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
        // chapter must be non-null because its id is read at once; setCourse has the same rule.
        condition.chapterId = chapter.getId();
    }

    public void setCourse(Course course) {
        this.course = course;
        condition.courseId = course.getId();
    }

    private class QuestionLoadTask extends ApiRequestTask<Condition, Integer, ApiResponse<Question>> {
        @Override
        protected ApiResponse<Question> doInBackground(Condition ... params) {
            // A new repository per request; all six Condition fields are passed in the order
            // getQuestionsByFilter takes them.
            ExamDataRepository examRep = new ExamDataRepository();
            Condition p = params[0];
            return examRep.getQuestionsByFilter(p.courseId, p.chapterId, p.keyword, p.years, p.types, p.page);
        }
    }

    /**
     * Request parameters for one page. writeToParcel and Condition(Parcel) must keep the same
     * field order: courseId, chapterId, keyword, years, types, page.
     */
    private static class Condition implements Parcelable {
        private int courseId;
        private int chapterId;
        private String keyword;
        private String years;
        private String types;
        private int page;

        /**
         * Unset filters go out as empty strings and the ids as 0; page starts at 0 here and the
         * controller sets it to 1.
         */
        public Condition() {
            courseId = 0;
            chapterId = 0;
            keyword = "";
            years = "";
            types = "";
            page = 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.courseId);
            dest.writeInt(this.chapterId);
            dest.writeString(this.keyword);
            dest.writeString(this.years);
            dest.writeString(this.types);
            dest.writeInt(this.page);
        }

        public static final Creator<Condition> CREATOR = new Creator() {
            @Override
            public Condition createFromParcel(Parcel source) {
                return new Condition(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new Condition[size];
            }
        };

        public Condition(Parcel source) {
            this();
            this.courseId = source.readInt();
            this.chapterId = source.readInt();
            this.keyword = source.readString();
            this.years = source.readString();
            this.types = source.readString();
            this.page = source.readInt();
        }
    }

    public interface QuestionViewListener {
        public void onClick(ArrayList<Question> questions, int pos);
        /**
         * Receives the recycled convertView and must return the row view for the given question.
         */
        public View onGetView(Question question, View convertView, ViewGroup parent);
    }

    public interface QuestionModelListener {
        public void onRefresh();
        public void onLoadMore();
        public void onDataLoaded();
        public void onError(int code, int errCode, String errMsg);
    }


    private class QuestionAdapter extends ArrayAdapter<Question> {
        public QuestionAdapter(Context context, int resource, List<Question> questions) {
            super(context, resource, questions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Question question = getItem(position);
            // Every row view comes from the view listener, which is handed the recycled view for
            // reuse.
            return viewListener.onGetView(question, convertView, parent);
        }
    }
}
