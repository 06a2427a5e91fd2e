/*
 * Fills a ListView with the comments of one resource. loadData first shows a loading row, then
 * runs an API task in the background that fetches page one of comments for the resource id under
 * the category "resource". On success the list gets an adapter over the returned list, or an
 * empty-list row when there are no comments. showComment puts a newly posted comment at the top of
 * that same list, creating the list and adapter if they do not exist yet. Each row shows the
 * avatar, text, author and relative time of a comment.
 */
package net.privirex.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.net.request.ApiRequestTask;
import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import net.privirex.AppConfig;
import net.privirex.EmptyListAdapter;
import net.privirex.ExamApi;
import net.privirex.LoadingListAdapter;
import net.privirex.UserSession;
import net.privirex.res.AppResources;
import net.privirex.model.Comment;
import net.privirex.model.Resource;
import net.privirex.utils.DateUtil;

/**
 * 评论列表.
 */
public class ResCommentList {
    private Activity activity;
    private ListView listView;
    private Resource resource;
    private List<Comment> comments;
    private CommentAdapter commentAdapter;
    /**
     * Page number sent to the API. loadData sets it to 1.
     */
    private int pageNumber;

    public ResCommentList(Activity activity, Resource resource,
                          ListView listView) {
        this.activity = activity;
        this.listView = listView;
        this.resource = resource;
    }

    /**
     * Each call starts again from page one and replaces whatever adapter the list had.
     */
    public void loadData() {
        pageNumber = 1;
        //Loading..
        listView.setAdapter(new LoadingListAdapter(activity, "读取评论..."));
        //Request
        CommentLoadTask commentLoadTask = new CommentLoadTask();
        commentLoadTask.setup(activity, new ApiRequestTask.ResponseListener<Comment>() {
            @Override
            public void onResponse(ApiResponse<Comment> response) {
                // Only code 0 counts as success. For any other code the loading row stays in
                // place.
                if (response.getCode() == 0) {
                    if (response.getCode() == 0) {
                        // The adapter wraps this same list object, so comments that showComment
                        // inserts appear in the rows.
                        comments = response.getList();
                        if (comments == null || comments.size() == 0) {
                            listView.setAdapter(new EmptyListAdapter(activity, "暂无评论."));
                        } else {
                            commentAdapter = new CommentAdapter(activity, android.R.layout.simple_list_item_1, comments);
                            listView.setAdapter(commentAdapter);
                        }
                    }
                }
            }
        });
        // The parameters are the resource id as a string followed by the category name;
        // queryComments reads them in that order.
        commentLoadTask.execute(new String[]{resource.getId() + "", "resource"});
    }

    /**
     * 将留言追加到列表顶部.
     *
     * @param comment
     */
    public void showComment(Comment comment) {
        // The nickname comes from the current session, because the comment was just posted by this
        // user.
        comment.setNickname(UserSession.getInstance().getNickname());
        // comments is null before loadData completes and after an empty (null) result; the comment
        // then starts a list of its own.
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        // Inserting at index 0 puts the newest comment first.
        comments.add(0, comment);
        // The adapter is still null before any non-empty load, including after a load that found
        // no comments and showed the empty row.
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter(activity, android.R.layout.simple_list_item_1, comments);
            listView.setAdapter(commentAdapter);
        } else {
            // The adapter already holds this list, so a change notice is enough to redraw the
            // rows.
            commentAdapter.notifyDataSetChanged();
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    private class CommentLoadTask extends ApiRequestTask {
        /**
         * Runs on the worker thread. The cast expects execute to have been given a String array,
         * as loadData does.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return queryComments((String[]) params);
        }

        protected ApiResponse<Comment> queryComments(String... params) {
            String id = params[0];
            String category = params[1];
            // Reads pageNumber from the enclosing instance at the moment the request is made.
            return ExamApi.getInstance().getComments(id, category, pageNumber);
        }

    }

    //////////////////////////////////////////////////////////////////////////////
    private class CommentAdapter extends ArrayAdapter<Comment> {
        public CommentAdapter(Context context, int textViewResourceId, List<Comment> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Comment comment = getItem(position);
            ViewHolder holder;
            // A freshly inflated row stores a holder of its child views in its tag, so recycled
            // rows skip the repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(AppResources.Layout.listview_comment_item, null);
                holder = new ViewHolder();
                holder.avatar = (AvatarImageView) convertView.findViewById(AppResources.Id.avatarImage);
                holder.contentText = (TextView) convertView.findViewById(AppResources.Id.contentText);
                holder.userText = (TextView) convertView.findViewById(AppResources.Id.userText);
                holder.timeText = (TextView) convertView.findViewById(AppResources.Id.timeText);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppConfig cfg = AppConfig.getInstance();
            holder.avatar.setAvatarUrl(cfg.getUserAvatarUrl(comment.getUserId()));
            // A new listener with an empty body is set on every bind, so tapping an avatar has no
            // effect.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.contentText.setText(comment.getContent());
            // A user id of 0 or less marks an anonymous author, shown with a fixed label instead
            // of a nickname.
            holder.userText.setText(comment.getUserId() > 0 ? comment.getNickname() : "匿名");
            holder.timeText.setText(DateUtil.formatRelativeTime(comment.getAddTime()));
            return convertView;
        }

        private class ViewHolder {
            private TextView contentText;
            private TextView timeText;
            private AvatarImageView avatar;
            private TextView userText;
        }
    }
}
