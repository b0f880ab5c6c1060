/*
 * Dispatches messages from CommentActivity's background work onto the handler's Looper and calls
 * back into that activity. The what code picks the outcome: SUCCESS is split again by the
 * FromThread int in the data Bundle (init, post a comment or forward, load comments, no comments),
 * and DOWNIMAGE delivers a downloaded image path. NETWORK and FAIL close the progress dialog and
 * then report the problem. Any other code goes to the base Handler, whose default handleMessage
 * does nothing.
 */
package com.torralor.guke.handler;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.torralor.common.network.ReturnInfo;
import com.torralor.common.util.Utils;
import com.torralor.guke.CommentActivity;
import com.torralor.guke.bean.CommentBean;
import com.torralor.guke.bean.WeiBoBean;

import org.apache.commons.lang.StringUtils;

/**
 * <b>类标题：</b><br/>
 * <b>类功能描述：</b>CommentActivity对应的Handler
 */
public final class CommentActivityHandler extends BaseHandler<CommentActivity> {
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>WeiBoBean对应的View初始化
     */
    public static final int FROM_INIT = 0;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>发布评论或转贴
     */
    public static final int FROM_COMMENT = 1;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>请求评论数据
     */
    public static final int FROM_GOCOMMENT = 3;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>请求数据为空
     */
    public static final int FROM_NOCOMMENT = 4;
    
    /**
     * <b>枚举</b><br/>
     * <b>功能描述：</b>评论类型
     */
    public enum CommentType {
        /**
         * <b>变量</b><br/>
         * <b>功能描述：</b>评论
         */
        COMMENT,
        /**
         * <b>变量</b><br/>
         * <b>功能描述：</b>转发
         */
        FORWARD,
        /**
         * <b>变量</b><br/>
         * <b>功能描述：</b>转发并评论
         */
        ALL
    }

    /**
     * 构造函数的简要说明
     * @param activity Activity对象
     * @param loop Looper对象
     */
    public CommentActivityHandler(CommentActivity activity, Looper loop) {
        super(activity, loop);
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // getInt yields 0 for a missing key, so such a message is treated as FROM_INIT.
        final int fromThread = bundle.getInt("FromThread");
        if (msg.what == Utils.SUCCESS) {
            if (fromThread == FROM_INIT) {
                activity.initMainUI(bundle);
            } else if (fromThread == FROM_COMMENT) {
                ReturnInfo returnInfo = (ReturnInfo)bundle.getSerializable("result");
                if (returnInfo != null) {
                    // The server message is shown only when it has non-whitespace text, so a blank
                    // or null message produces no dialog.
                    if (StringUtils.isNotBlank(returnInfo.getErrormsg())) {
                        activity.promptDialogBox(returnInfo.getErrormsg());
                    }
                }
                // The panel is hidden and the whole view refreshed even when the result is null,
                // so a post always ends with an updated screen.
                activity.hidePanel();
                activity.updateAll();
              //请求评论数据
            } else if (fromThread == FROM_GOCOMMENT) {
                activity.goComment(bundle);
              //无评论
            } else if (fromThread == FROM_NOCOMMENT) {
                // The dialog is closed before noComment so the empty state is not left under a
                // spinner; the FROM_GOCOMMENT branch above leaves dialog handling to goComment.
                activity.stopDialog();
                activity.noComment(bundle);
            }
        } else if (msg.what == Utils.DOWNIMAGE) {
            Parcelable parcelableBean = bundle.getParcelable("fromBean");
            String downPath = bundle.getString("down_path");
            // instanceof is false for null, so a missing bean or one of another type leaves every
            // icon as it is.
            if (parcelableBean instanceof WeiBoBean) {
                activity.updateMicroBlogIcon(downPath);
            } else if (parcelableBean instanceof CommentBean) {
                // A CommentBean is passed on together with the path, while the WeiBoBean case
                // hands over only the path.
                activity.updateUserIcon((CommentBean)parcelableBean, downPath);
            }
        } else if (msg.what == Utils.NETWORK) {
            activity.stopDialog();
            activity.networkExption();
        } else if (msg.what == Utils.FAIL) {
            activity.stopDialog();
            activity.promptDialogBox("执行出错");
        } else {
            super.handleMessage(msg);
        }
    }

}
