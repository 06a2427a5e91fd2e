/*
 * Shares text, a link and an optional bitmap through the Weibo SDK when the Weibo app is
 * installed; otherwise it shows a dialog saying the client is missing. The app is registered with
 * the given key before the multi-message request is built and sent.
 */
package com.net.request.weibo.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.net.request.DialogUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiboShare {

    public static void shareToWeibo(Activity activity, String title, String appKey, String content, String linkUrl, Bitmap img) {

        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, appKey);

        if (mWeiboShareAPI.isWeiboAppInstalled()) {

            mWeiboShareAPI.registerApp();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();    //初始化微博的分享消息
            TextObject textObject = new TextObject();
            // Title and content are joined with two spaces into one text entry, and its actionUrl
            // points at the link.
            textObject.text = title + "  " + content;
            textObject.actionUrl = linkUrl;

            weiboMessage.textObject = textObject;

            // A null bitmap sends a text-only message; otherwise the image carries the same link.
            if (img != null) {
                // 附加需要分享的图片
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(img);
                imageObject.actionUrl = linkUrl;
                weiboMessage.imageObject = imageObject;
            }

            //用transaction唯一标识一个请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id, so two requests made
            // in the same millisecond would share it.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(activity, request);
        } else {
            DialogUtils.showMessage(activity, "没有安装新浪微博客户端。");
        }
    }
}
