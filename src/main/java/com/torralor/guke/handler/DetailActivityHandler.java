/*
 * Routes messages from DetailActivity's background work to UI updates on that activity through the
 * handler's Looper. For SUCCESS, the FromThread int in the data Bundle picks the step: building
 * the screen, showing a vote result, confirming a publish, opening the comment page, offering a
 * delete, or refreshing after a delete. DOWNIMAGE carries a downloaded image path for a post
 * author's icon or a collected item's picture. NETWORK and FAIL close the progress dialog before
 * reporting, and other codes fall through to the base Handler.
 */
package com.torralor.guke.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.torralor.common.network.ReturnInfo;
import com.torralor.common.util.Utils;
import com.torralor.guke.CommentActivity;
import com.torralor.guke.DetailActivity;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.WeiBoBean;

import org.apache.commons.lang.StringUtils;

/**
 * <b>类标题：</b><br/>
 * <b>类功能描述：</b>DetailActivity对应的Handler
 */
public final class DetailActivityHandler extends BaseHandler<DetailActivity> {
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>初始化界面
     */
    public static final int FROM_INIT = 0;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>从投票发过来
     */
    public static final int FROM_VOTE = 1;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>发布消息成功
     */
    public static final int FROM_PUBLISH = 2;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>进入评论页
     */
    public static final int FROM_COMMENT = 3;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>弹出删除框
     */
    public static final int FROM_NOCOMMENT = 4;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>删除成功
     */
    public static final int FROM_DELETE = 5;
    
    /**
     * <b>枚举</b><br/>
     * <b>功能描述：</b>投票类型
     */
    public enum VOTETYPE {
        /**
         * <b>变量</b><br/>
         * <b>功能描述：</b>涨
         */
        UP, 
        /**
         * <b>变量</b><br/>
         * <b>功能描述：</b>走平
         */
        FLAT, 
        /**
         * <b>变量</b><br/>
         * <b>功能描述：</b>跌
         */
        DOWN, 
        /**
         * <b>变量</b><br/>
         * <b>功能描述：</b>全部
         */
        ALL
    }
    /**
     * 构造函数的简要说明
     * @param detailActivity DetailActivity对象
     * @param loop Looper对象
     */
    public DetailActivityHandler(DetailActivity detailActivity, Looper loop) {
        super(detailActivity, loop);
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // A missing FromThread reads as 0 and therefore runs the FROM_INIT branch.
        final int fromThread = bundle.getInt("FromThread");
        if (msg.what == Utils.SUCCESS) {
            if (fromThread == FROM_INIT) {
                activity.initMainUI(bundle);
            } else if (fromThread == FROM_VOTE) {
                ReturnInfo returnInfo = (ReturnInfo)bundle.getSerializable("result");
                // Both values are passed on exactly as read; getSerializable returns null for an
                // absent key, and the cast to VOTETYPE accepts null.
                VOTETYPE type = (VOTETYPE) bundle.getSerializable("type");
                activity.stopDialog();
                activity.updateButtonText(returnInfo, type);
            } else if (fromThread == FROM_PUBLISH) {
                ReturnInfo returnInfo = (ReturnInfo)bundle.getSerializable("result");
                // A non-blank server message is shown, but the view is refreshed whether or not a
                // result arrived; this branch does not call stopDialog.
                if (returnInfo != null) {
                    if (StringUtils.isNotBlank(returnInfo.getErrormsg())) {
                        activity.promptDialogBox(returnInfo.getErrormsg());
                    }
                }
                activity.updateAll();
                //进入评论页实现
            } else if (fromThread == FROM_COMMENT) {
                activity.stopDialog();
                // The whole incoming bundle is nested under the "parameter" extra and started with
                // request code 0, so DetailActivity's result callback runs when the comment page
                // returns.
                Intent commentIntent = new Intent(activity, CommentActivity.class);
                commentIntent.putExtra("parameter", bundle);
                activity.startActivityForResult(commentIntent, 0);
                //弹出删除评论框
            } else if (fromThread == FROM_NOCOMMENT) {
                // The post to delete travels under the "weibo" key and goes to toDelete only after
                // the dialog is closed.
                WeiBoBean weiBoBean = bundle.getParcelable("weibo");
                activity.stopDialog();
                activity.toDelete(weiBoBean);
            } else if (fromThread == FROM_DELETE) {
                activity.updateAll();
            }
        } else if (msg.what == Utils.DOWNIMAGE) {
            Parcelable parcelableBean = bundle.getParcelable("fromBean");
            //下载后的图片路径
            String path = bundle.getString("down_path");
            // The type string is only used on the CollectBean branch, where it goes to
            // updateCollectBeanImage together with the bean and path.
            String type = bundle.getString("type");
            if (parcelableBean instanceof WeiBoBean) {
                // Beans of any other type, or a null bean, match neither branch and are ignored.
                activity.updateUserIcon((WeiBoBean)parcelableBean, path);
            } else if (parcelableBean instanceof CollectBean) {
                activity.updateCollectBeanImage((CollectBean)parcelableBean, type, path);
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
