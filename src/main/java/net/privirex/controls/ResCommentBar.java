/*
 * Comment bar for a resource. Its comment, favorite and share buttons forward taps to the hosting
 * context when that context implements SnsSupport, and do nothing otherwise. A separate frame
 * flips a 0/1 display state and reports it to the show-comment listener. setResource fills in the
 * comment-count badge.
 */
package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privirex.SnsSupport;
import net.privirex.res.AppResources;
import net.privirex.model.Resource;

/**
 * 文章评论栏.
 */
public class ResCommentBar extends LinearLayout {


    /**
     * 评论信息.
     */
    private TextView commentNumText;


    /**
     * 留言显示状态. 0:隐藏. 1:显示.
     */
    private int commentFrameState;

    /**
     * Stored by setResource; within this class only its comment count is read.
     */
    private Resource resource;
    private OnShowCommentListener showCommentListener;

    public ResCommentBar(Context context) {
        this(context, null);
    }

    public ResCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.Layout.view_res_commentbar, this, true);

        //评论键
        TextView commentText = (TextView) view.findViewById(AppResources.Id.commentText);
        commentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The view's context is usually its activity. A context that does not implement
                // SnsSupport silently ignores the tap.
                if (context instanceof SnsSupport) {
                    ((SnsSupport) context).doComment();
                }
            }
        });

        //留言板显示切换键
        View commentFrame = view.findViewById(AppResources.Id.commentFrame);
        commentFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a listener the state does not flip. So once a listener is set, its first
                // tap always reports 1.
                if (showCommentListener != null) {
                    // Alternates between 0 and 1. Starting from 0, successive taps report 1, 0, 1.
                    commentFrameState = (commentFrameState == 0 ? 1 : 0);
                    showCommentListener.onShowComment(commentFrameState);
                }
            }
        });
       //评论浮标
        commentNumText = (TextView) view.findViewById(AppResources.Id.commentNumText);
        //favoriteImage
        View favoriteImage = view.findViewById(AppResources.Id.favoriteImage);
        favoriteImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof SnsSupport) {
                    ((SnsSupport) context).toggleFavorite();
                }
            }
        });
        //shareto
        View sharetoImage = view.findViewById(AppResources.Id.sharetoImage);
        sharetoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context= getContext();
                if(context instanceof SnsSupport) {
                    ((SnsSupport) context).shareTo();
                }
            }
        });
    }

    public void setOnShowCommentListener(OnShowCommentListener listener) {
        this.showCommentListener = listener;
    }

    public void setResource(Resource resource) {
        this.resource = resource;

        // For a count of zero or less, the badge's text and visibility are left as they already
        // were.
        if (resource.getCommentNum() > 0) {
            // Concatenating with the empty string turns the int into its decimal text; for
            // example, 5 becomes "5".
            commentNumText.setText("" + resource.getCommentNum());
            commentNumText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * state follows the field's convention: 1 means the comment panel should show, 0 means hide
     * it.
     */
    public interface OnShowCommentListener {
        public void onShowComment(int state);
    }
}
