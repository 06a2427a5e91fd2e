/*
 * Like-and-share bar for a resource. Each tap is forwarded to the hosting context when it
 * implements SnsSupport: the like button calls toggleLike, and the two share buttons call doShare
 * with the platform key "wxfriend" or "wxgroup". With any other context, taps are ignored. The
 * resource passed to setResource is only stored.
 */
package net.privirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.privirex.SnsSupport;
import net.privirex.res.AppResources;
import net.privirex.model.Resource;

/**
 * 社交支持视图.
 */
public class ResLikeAndShare extends LinearLayout {

    /**
     * Stored by setResource; nothing in this class reads it.
     */
    private Resource resource;

    public ResLikeAndShare(Context context) {
        this(context, null);
    }

    public ResLikeAndShare(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(AppResources.Layout.view_res_likeandshare, this, true);

        //likeView
        View likeView = view.findViewById(AppResources.Id.likeView);
        // Every tap is forwarded, so the like on-or-off state is kept by the SnsSupport side, not
        // here.
        likeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof SnsSupport) {
                    ((SnsSupport) context).toggleLike();
                }
            }
        });
        //wxFriendView
        View wxFriendView = view.findViewById(AppResources.Id.wxFriendView);
        wxFriendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePlatform("wxfriend");
            }
        });
        //wxGroupView
        View wxGroupView = view.findViewById(AppResources.Id.wxGroupView);
        wxGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePlatform("wxgroup");
            }
        });
    }

    /**
     * The key is passed on unchanged; it is up to the SnsSupport implementation what each key
     * means.
     */
    private void sharePlatform(final String platform) {
        //上下文接口(Activity)SnsSupport
        Context context = getContext();
        if (context instanceof SnsSupport) {
            ((SnsSupport) context).doShare(platform);
        }
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }


}
